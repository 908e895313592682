/*
 * Builds a settings row by inflating its own layout into this RelativeLayout. It keeps references
 * to the title, status, toggle, badge and extra-text children, and forwards later calls straight
 * to them. Every constructor runs initViews, which applies XML attributes once when an attribute
 * set is given. Resource text goes through setFormattedText, except in the layout editor.
 */
package com.ixbeto.teamstuff.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.FontIconView;
import com.ixbeto.teamstuff.ui.TRSwitch;
import com.ixbeto.teamstuff.ui.TRTextView;

public class SettingsItemView
  extends RelativeLayout
{
  private TRSwitch toggleSwitch;
  private TRTextView titleView;
  private TRTextView subTextView;
  private FontIconView proBadgeView;
  private TRTextView extraTextView;
  
  public SettingsItemView(Context context)
  {
    super(context);
    initViews(context, null);
  }
  
  public SettingsItemView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initViews(context, attrs);
  }
  
  public SettingsItemView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    initViews(context, attrs);
  }
  
  /**
   * This four-argument RelativeLayout constructor exists only from API level 21.
   */
  @TargetApi(21)
  public SettingsItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
    initViews(context, attrs);
  }
  
  private void initViews(Context context, AttributeSet attrs) {
    // The children are attached to this view, so the lookups below find them inside the row.
    inflate(context, R.layout.item_settings_view, this);
    titleView = ((TRTextView)this.findViewById(R.id.setting_title));
    subTextView = ((TRTextView)this.findViewById(R.id.setting_status));
    toggleSwitch = ((TRSwitch)this.findViewById(R.id.setting_toggle));
    proBadgeView = ((FontIconView)this.findViewById(R.id.pro_badge));
    extraTextView = ((TRTextView)this.findViewById(R.id.setting_extra_text));
    if (attrs != null) {
      TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.SettingsItemView);
      try {
        // -1 marks a missing resource, and the layout's text is then left as it is; the two flags
        // default to true when absent.
        int titleTextId = styledAttributes.getResourceId(3, -1);
        int subtextId = styledAttributes.getResourceId(1, -1);
        boolean isChecked = styledAttributes.getBoolean(0, true);
        boolean isSubtextLink = styledAttributes.getBoolean(2, true);
        // In the layout editor, plain setText is used instead of setFormattedText.
        if (this.isInEditMode()) {
          if (titleTextId != -1) {
            titleView.setText(titleTextId);
          }
          if (subtextId != -1) {
            subTextView.setText(subtextId);
          }
        }
        else {
          if (titleTextId != -1) {
            titleView.setFormattedText(titleTextId);
          }
          if (subtextId != -1) {
            subTextView.setFormattedText(subtextId);
          }
        }
        // This flag controls whether the toggle is shown, not whether it is checked; INVISIBLE
        // keeps the switch's space in the layout.
        toggleSwitch.setVisibility((isChecked ? View.VISIBLE : View.INVISIBLE));
        // Link mode is expressed as the enabled state of the status text.
        subTextView.setEnabled(isSubtextLink);
      }
      finally {
        // Recycled in finally so the TypedArray is returned even if a text lookup throws.
        styledAttributes.recycle();
      }
    }
  }
  
  /**
   * Reads and writes go straight to the switch, even while the attribute keeps it hidden.
   */
  public boolean isChecked() {
    return this.toggleSwitch.isChecked();
  }
  
  public void setChecked(boolean isChecked) {
    this.toggleSwitch.setChecked(isChecked);
  }
  
  public void setTitleText(String text) {
    this.titleView.setText(text);
  }
  
  public void setTitleText(int resId) {
    this.titleView.setFormattedText(resId);
  }
  
  public void setSubText(String text) {
    this.subTextView.setText(text);
  }
  
  public void setSubText(int resId) {
    this.subTextView.setFormattedText(resId);
  }
  
  public void setSubTextAsLink(boolean subTextAsLink) {
    this.subTextView.setEnabled(subTextAsLink);
  }
  
  public void setSubTextVisibility(int visibility) {
    this.subTextView.setVisibility(visibility);
  }
  
  /**
   * Null or empty text only clears the content; visibility is never set back to hidden here, so an
   * extra text already shown stays in place.
   */
  public void setExtraText(String text) {
    this.extraTextView.setText(text);
    if (!TextUtils.isEmpty(text)) {
      this.extraTextView.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * Passing null removes the listener, as CompoundButton allows.
   */
  public void setCheckedChangedListener(CompoundButton.OnCheckedChangeListener listener) {
    toggleSwitch.setOnCheckedChangeListener(listener);
  }
  
  /**
   * Returns the badge child found in initViews; no other method here touches it.
   */
  public FontIconView getProBadgeView() {
    return this.proBadgeView;
  }
}

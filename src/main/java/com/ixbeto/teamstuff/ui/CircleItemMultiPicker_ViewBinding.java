/*
 * Assigns the picker's section, label and list fields from the inflated layout and clears them
 * again on unbind. Each lookup fails if its id is missing or refers to a view of a different type.
 */
package com.ixbeto.teamstuff.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixbeto.teamstuff.R;

public class CircleItemMultiPicker_ViewBinding implements Unbinder {
  private CircleItemMultiPicker target;

  public CircleItemMultiPicker_ViewBinding(CircleItemMultiPicker target, View source) {
    this.target = target;

    target.pickerSection = Utils.findRequiredViewAsType(source, R.id.picker_section, "field 'pickerSection'", LinearLayout.class);
    target.pickerText = Utils.findRequiredViewAsType(source, R.id.picker_text, "field 'pickerText'", TRTextView.class);
    target.pickerList = Utils.findRequiredViewAsType(source, R.id.picker, "field 'pickerList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CircleItemMultiPicker target = this.target;
    // Unbind works only once: target is nulled here, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pickerSection = null;
    target.pickerText = null;
    target.pickerList = null;
  }
}

/*
 * Implements Butter Knife's Unbinder for CircleItemPicker. The constructor finds the six views
 * named by the picker's @BindView ids inside the inflated content and assigns them to its fields.
 * It fails, naming the field, when a view is missing or has the wrong type. unbind clears those
 * fields and may be called only once: a second call throws because the stored target was already
 * set to null.
 */
package com.ixbeto.teamstuff.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.image.ProfileDrawee;

public class CircleItemPicker_ViewBinding implements Unbinder {
  private CircleItemPicker target;

  public CircleItemPicker_ViewBinding(CircleItemPicker target, View source) {
    this.target = target;

    target.revealLayoutView = Utils.findRequiredViewAsType(source, R.id.reveal_layout_view, "field 'revealLayoutView'", RevealLayoutView.class);
    target.pickerSection = Utils.findRequiredViewAsType(source, R.id.picker_section, "field 'pickerSection'", LinearLayout.class);
    target.pickerText = Utils.findRequiredViewAsType(source, R.id.picker_text, "field 'pickerText'", TRTextView.class);
    target.pickerList = Utils.findRequiredViewAsType(source, R.id.picker, "field 'pickerList'", RecyclerView.class);
    target.selectedItemPhoto = Utils.findRequiredViewAsType(source, R.id.photo, "field 'selectedItemPhoto'", ProfileDrawee.class);
    target.selectedItemText = Utils.findRequiredViewAsType(source, R.id.name, "field 'selectedItemText'", TextView.class);
  }

  @Override
  public void unbind() {
    CircleItemPicker target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.revealLayoutView = null;
    target.pickerSection = null;
    target.pickerText = null;
    target.pickerList = null;
    target.selectedItemPhoto = null;
    target.selectedItemText = null;
  }
}

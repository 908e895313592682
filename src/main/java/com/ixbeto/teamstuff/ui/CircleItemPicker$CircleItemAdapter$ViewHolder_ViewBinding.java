/*
 * Implements Butter Knife's Unbinder for the picker's grid cell holder. The constructor finds the
 * photo and caption views by id inside the item view and stores them in the holder's fields. It
 * fails if either view is missing or has the wrong type, and unbind later sets both fields to
 * null.
 */
package com.ixbeto.teamstuff.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.image.ProfileDrawee;

public class CircleItemPicker$CircleItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CircleItemPicker.CircleItemAdapter.ViewHolder target;

  public CircleItemPicker$CircleItemAdapter$ViewHolder_ViewBinding(
      CircleItemPicker.CircleItemAdapter.ViewHolder target, View source) {
    this.target = target;

    target.photoView = Utils.findRequiredViewAsType(source, R.id.photo_view, "field 'photoView'", ProfileDrawee.class);
    target.photoText = Utils.findRequiredViewAsType(source, R.id.photo_text, "field 'photoText'", TextView.class);
  }

  @Override
  public void unbind() {
    CircleItemPicker.CircleItemAdapter.ViewHolder target = this.target;
    // Unbinding twice throws, because the first call clears the stored target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photoView = null;
    target.photoText = null;
  }
}

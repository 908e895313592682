/*
 * Fills in and clears the two views of a picker row holder. The constructor finds photo_view and
 * photo_text in the row view and stores them on the holder; unbind nulls them again.
 */
package com.ixbeto.teamstuff.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.view.MemberSelectionView;

public class CircleItemMultiPicker$CircleItemMultiAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CircleItemMultiPicker.CircleItemMultiAdapter.ViewHolder target;

  public CircleItemMultiPicker$CircleItemMultiAdapter$ViewHolder_ViewBinding(CircleItemMultiPicker.CircleItemMultiAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.photoView = Utils.findRequiredViewAsType(source, R.id.photo_view, "field 'photoView'", MemberSelectionView.class);
    target.photoText = Utils.findRequiredViewAsType(source, R.id.photo_text, "field 'photoText'", TextView.class);
  }

  @Override
  public void unbind() {
    CircleItemMultiPicker.CircleItemMultiAdapter.ViewHolder target = this.target;
    // Unbind works only once: target is cleared on the first call, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photoView = null;
    target.photoText = null;
  }
}

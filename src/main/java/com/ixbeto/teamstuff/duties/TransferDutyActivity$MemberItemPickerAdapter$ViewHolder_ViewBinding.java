/*
 * Binds the three views of a member picker item's view holder and releases them again. The
 * constructor looks up each id in the item view, checks its type and assigns it to the matching
 * holder field; the field name is passed along for the error message. unbind clears those fields.
 */
package com.ixbeto.teamstuff.duties;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.image.ProfileDrawee;

public class TransferDutyActivity$MemberItemPickerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TransferDutyActivity.MemberItemPickerAdapter.ViewHolder target;

  public TransferDutyActivity$MemberItemPickerAdapter$ViewHolder_ViewBinding(
      TransferDutyActivity.MemberItemPickerAdapter.ViewHolder target, View source) {
    this.target = target;

    target.photoView = Utils.findRequiredViewAsType(source, R.id.photo_view, "field 'photoView'", ProfileDrawee.class);
    target.photoSubtext = Utils.findRequiredViewAsType(source, R.id.photo_text, "field 'photoSubtext'", TextView.class);
    target.photoExtraSubtext = Utils.findRequiredViewAsType(source, R.id.profile_value, "field 'photoExtraSubtext'", TextView.class);
  }

  @Override
  public void unbind() {
    TransferDutyActivity.MemberItemPickerAdapter.ViewHolder target = this.target;
    // A second unbind call throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photoView = null;
    target.photoSubtext = null;
    target.photoExtraSubtext = null;
  }
}

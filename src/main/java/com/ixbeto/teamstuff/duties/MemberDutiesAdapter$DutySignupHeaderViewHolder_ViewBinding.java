/*
 * Fills the signup header holder's single button field from the inflated view and clears it on
 * unbind, throwing if unbind runs a second time.
 */
package com.ixbeto.teamstuff.duties;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.TRTextView;

public class MemberDutiesAdapter$DutySignupHeaderViewHolder_ViewBinding implements Unbinder {
  private MemberDutiesAdapter.DutySignupHeaderViewHolder target;

  public MemberDutiesAdapter$DutySignupHeaderViewHolder_ViewBinding(
      MemberDutiesAdapter.DutySignupHeaderViewHolder target, View source) {
    this.target = target;

    // Throws at construction if the layout has no btn view or that view is not a TRTextView.
    target.btn = Utils.findRequiredViewAsType(source, R.id.btn, "field 'btn'", TRTextView.class);
  }

  @Override
  public void unbind() {
    MemberDutiesAdapter.DutySignupHeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn = null;
  }
}

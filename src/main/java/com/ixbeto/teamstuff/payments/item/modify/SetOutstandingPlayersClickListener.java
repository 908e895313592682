/*
 * Applies the amount typed into the fragment's assign field as the outstanding payment of players
 * only, passing PLAYER as the single member type to the fragment's assignCallback.
 */
package com.ixbeto.teamstuff.payments.item.modify;

import android.view.View;

import com.ixbeto.teamstuff.model.ui.TeamMemberProfile;

class SetOutstandingPlayersClickListener implements View.OnClickListener {

    final ModifyPaymentItemFragment fragment;

    SetOutstandingPlayersClickListener(ModifyPaymentItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            // Empty or non-numeric text is ignored. A parsed value, e.g. "20" giving 20.0, clears
            // the field and is applied to players only.
            double payment = Double.parseDouble(this.fragment.holder.paymentAssignValueInput.getText().toString());
            this.fragment.holder.paymentAssignValueInput.setText("");
            // The field is cleared before this check, so with no callback the parsed amount goes
            // nowhere.
            if (this.fragment.assignCallback != null) {
                this.fragment.assignCallback.setOutstanding(payment, TeamMemberProfile.MemberType.PLAYER);
            }
        } catch (NumberFormatException e) {
        }
    }
}

/*
 * Applies the amount typed into the fragment's assign field as the outstanding payment for coaches
 * and managers, by passing both member types to the fragment's assignCallback.
 */
package com.ixbeto.teamstuff.payments.item.modify;

import android.view.View;

import com.ixbeto.teamstuff.model.ui.TeamMemberProfile;

class SetOutstandingAdminsClickListener implements View.OnClickListener {

    final ModifyPaymentItemFragment fragment;

    SetOutstandingAdminsClickListener(ModifyPaymentItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            // Empty or non-numeric text is ignored. A parsed value clears the field and is applied
            // to both coaches and managers in one call.
            double payment = Double.parseDouble(this.fragment.holder.paymentAssignValueInput.getText().toString());
            this.fragment.holder.paymentAssignValueInput.setText("");
            // The field is already cleared at this point, so when no callback is set the parsed
            // amount is dropped without effect.
            if (this.fragment.assignCallback != null) {
                this.fragment.assignCallback.setOutstanding(payment, TeamMemberProfile.MemberType.COACH, TeamMemberProfile.MemberType.MANAGER);
            }
        } catch (NumberFormatException e) {
        }
    }
}

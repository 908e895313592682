/*
 * Applies the amount typed into the fragment's assign field as the outstanding payment of every
 * member: assignCallback.setOutstanding gets no member types, whereas the player and admin
 * listeners name theirs.
 */
package com.ixbeto.teamstuff.payments.item.modify;

import android.view.View;

class SetOutstandingEveryoneClickListener implements View.OnClickListener {

    final ModifyPaymentItemFragment fragment;

    SetOutstandingEveryoneClickListener(ModifyPaymentItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            // Empty or non-numeric text throws NumberFormatException and is ignored. The field is
            // cleared only after a successful parse, e.g. "12.5" gives 12.5.
            double payment = Double.parseDouble(this.fragment.holder.paymentAssignValueInput.getText().toString());
            this.fragment.holder.paymentAssignValueInput.setText("");
            // The field is cleared before this check, so with no callback the amount is lost.
            if (this.fragment.assignCallback != null) {
                this.fragment.assignCallback.setOutstanding(payment);
            }
        } catch (NumberFormatException e) {
        }
    }
}

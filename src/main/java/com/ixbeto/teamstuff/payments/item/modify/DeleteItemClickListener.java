/*
 * Handles clicks on the delete control of the payment item edit fragment. It shows a confirmation
 * dialog only when the fragment's assigned total is zero. The Delete and Cancel buttons pass this
 * listener, and through it the fragment, to their own listeners.
 */
package com.ixbeto.teamstuff.payments.item.modify;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.ixbeto.teamstuff.R;

class DeleteItemClickListener implements View.OnClickListener {

    final ModifyPaymentItemFragment fragment;

    DeleteItemClickListener(ModifyPaymentItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The comparison with 0.0d is exact, so any other total, such as 0.01, makes the click do
        // nothing and shows no message.
        if (this.fragment.assignCallback.getTotal() == 0.0d) {
            new AlertDialog.Builder(this.fragment.getActivity()).setMessage(this.fragment.lang.getString(R.string.payment_item_delete_confirm_message, new Object[0])).setPositiveButton(this.fragment.lang.getString(R.string.delete, new Object[0]), new DeleteItemConfirmListener(this)).setNegativeButton(this.fragment.lang.getString(R.string.cancel, new Object[0]), new DeleteItemCancelListener(this)).show();
        }
    }
}

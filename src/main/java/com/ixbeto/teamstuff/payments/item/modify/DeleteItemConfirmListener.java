/*
 * Positive-button handler for the delete confirmation dialog. It reaches the form through the
 * DeleteItemClickListener that built the dialog and passes the item being edited to the form's
 * delete callback.
 */
package com.ixbeto.teamstuff.payments.item.modify;

import android.content.DialogInterface;

class DeleteItemConfirmListener implements DialogInterface.OnClickListener {

    final DeleteItemClickListener outer;

    DeleteItemConfirmListener(DeleteItemClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // A confirmed delete hands the current item to the delete callback. Nothing happens when
        // no callback is set.
        if (this.outer.fragment.deleteCallback != null) {
            // In ModifyPaymentItemFragment this callback is set in onCreate to forward the item to
            // the host's Listener.onClose.
            this.outer.fragment.deleteCallback.onDelete(this.outer.fragment.item);
        }
    }
}

/*
 * Handles the negative button of the delete confirmation dialog that
 * DeleteItemClickListener.onClick builds, which passes itself in as outer.
 */
package com.ixbeto.teamstuff.payments.item.modify;

import android.content.DialogInterface;

class DeleteItemCancelListener implements DialogInterface.OnClickListener {

    final DeleteItemClickListener outer;

    DeleteItemCancelListener(DeleteItemClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative button only closes the dialog and leaves the item untouched.
        dialog.dismiss();
    }
}

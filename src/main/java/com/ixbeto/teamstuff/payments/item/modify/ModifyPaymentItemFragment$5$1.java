package com.ixbeto.teamstuff.payments.item.modify;

import android.content.DialogInterface;

class ModifyPaymentItemFragment$5$1 implements DialogInterface.OnClickListener {

    final ModifyPaymentItemFragment$5 outer;

    ModifyPaymentItemFragment$5$1(ModifyPaymentItemFragment$5 outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative button only closes the dialog and leaves the item untouched.
        dialog.dismiss();
    }
}

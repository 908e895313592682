package com.ixbeto.teamstuff.payments.item.modify;

import android.content.DialogInterface;

class ModifyPaymentItemFragment$5$2 implements DialogInterface.OnClickListener {

    final ModifyPaymentItemFragment$5 outer;

    ModifyPaymentItemFragment$5$2(ModifyPaymentItemFragment$5 outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // A confirmed delete hands the current item to the delete callback. Nothing happens when
        // no callback is set.
        if (this.outer.fragment.deleteCallback != null) {
            this.outer.fragment.deleteCallback.onDelete(this.outer.fragment.item);
        }
    }
}

/*
 * Opens a date picker dialog for the payment item's due date. The fragment, as
 * DateSelectedListener, receives the chosen day in onDateSelected, which stores it on the item,
 * redraws the date field and reports the change.
 */
package com.ixbeto.teamstuff.payments.item.modify;

import android.view.View;

import com.ixbeto.teamstuff.dialogs.DatePickerFragment;

import java.util.Date;

class DueDateClickListener implements View.OnClickListener {

    final ModifyPaymentItemFragment fragment;

    DueDateClickListener(ModifyPaymentItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The picker opens on the item's current due date, so item must be non-null here. The
        // chosen date comes back through the fragment as listener.
        DatePickerFragment dialogFragment = DatePickerFragment.newInstance(1, this.fragment.item.getDueAt(), new Date());
        dialogFragment.setListener(this.fragment);
        // Needs an attached fragment, since the dialog is shown through its activity's support
        // fragment manager.
        dialogFragment.show(this.fragment.getActivity().getSupportFragmentManager(), "DatePicker");
    }

}

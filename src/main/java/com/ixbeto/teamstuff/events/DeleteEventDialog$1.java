package com.ixbeto.teamstuff.events;

import android.widget.CompoundButton;

/**
 * Checkbox listener for the delete dialog; it decides whether a cancellation reason is sent.
 */
class DeleteEventDialog$1 implements CompoundButton.OnCheckedChangeListener {
    final DeleteEventDialog this$0;

    DeleteEventDialog$1(DeleteEventDialog this$0) {
        this.this$0 = this$0;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The confirm click reads withReason, so it must track the checkbox state here.
        this.this$0.withReason = isChecked;
        this.this$0.updateReasonVisibility();
    }
}

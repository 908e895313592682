package com.ixbeto.teamstuff.events;

import android.view.View;

class DeleteEventDialog$2 implements View.OnClickListener {
    final DeleteEventDialog this$0;

    DeleteEventDialog$2(DeleteEventDialog this$0) {
        this.this$0 = this$0;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Reason stays null unless the checkbox is on, even if text was typed.
        String cancellationReason = null;
        if (this.this$0.withReason) {
            cancellationReason = this.this$0.reasonInput.getText().toString();
        }
        // The listener gets true and the reason or null before the dialog closes.
        this.this$0.listener.invoke(true, cancellationReason);
        this.this$0.dismiss();
    }
}

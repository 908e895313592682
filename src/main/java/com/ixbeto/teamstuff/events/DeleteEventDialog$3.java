package com.ixbeto.teamstuff.events;

import android.view.View;

class DeleteEventDialog$3 implements View.OnClickListener {
    final DeleteEventDialog this$0;

    DeleteEventDialog$3(DeleteEventDialog this$0) {
        this.this$0 = this$0;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Cancel only closes the dialog; the listener is not invoked here.
        this.this$0.dismiss();
    }
}

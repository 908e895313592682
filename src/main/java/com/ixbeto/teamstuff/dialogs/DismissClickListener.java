package com.ixbeto.teamstuff.dialogs;

import android.view.View;

/**
 * Dismisses the owning dialog fragment, whichever view was clicked.
 */
final class DismissClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        this.dialogFragment.dismiss();
    }

    DismissClickListener(DismissibleDialogFragment owner) {
        this.dialogFragment = owner;
    }

    final DismissibleDialogFragment dialogFragment;
}

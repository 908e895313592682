/*
 * Runs the owning marketing card dialog's action runnable when clicked. The runnable is read at
 * click time and skipped if it is not set.
 */
package com.ixbeto.teamstuff.dialogs;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View it) {
        final Runnable runnable = MarketingCardDialog.getActionRunnable(this.owner);
        if (runnable != null) runnable.run();
    }

    ActionClickListener(MarketingCardDialog owner) {
        this.owner = owner;
    }

    final MarketingCardDialog owner;
}

/*
 * Fires on the timer's thread. It posts a ShowCloseButtonRunnable to the activity's UI thread,
 * then makes the owning dialog cancelable by back press and by touches outside it.
 */
package com.ixbeto.teamstuff.dialogs;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;

import java.util.TimerTask;

public final class CloseButtonTimerTask extends TimerTask {
    @Override
    public void run() {
        final FragmentActivity fragmentActivity = this.owner.getActivity();
        // The activity is null once the fragment is detached; the close button is then not shown.
        if (fragmentActivity != null) {
            fragmentActivity.runOnUiThread((Runnable) (new ShowCloseButtonRunnable(this)));
        }

        owner.setCancelable(true);

        final Dialog dialog = this.owner.getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
        }

    }

    CloseButtonTimerTask(MarketingCardDialog owner) {
        super();
        this.owner = owner;
    }

    final MarketingCardDialog owner;
}

/*
 * Makes the marketing card close button visible. It reaches the dialog through its timer task's
 * owner and does nothing if the fragment has no view or the button is missing.
 */
package com.ixbeto.teamstuff.dialogs;

import com.ixbeto.teamstuff.R;
import android.view.View;

import com.ixbeto.teamstuff.ui.FontIconView;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

final class ShowCloseButtonRunnable implements Runnable {
    @Override
    public final void run() {
        final View view = this.timerTask.owner.getView();
        if (view != null) {
            final FontIconView closeButton = (FontIconView) view.findViewById(R.id.marketingCardCloseBtn);
            if (closeButton != null) {
                // Views must change on the UI thread, which CloseButtonTimerTask ensures by
                // posting this runnable through runOnUiThread.
                ViewExtensionsKt.setVisibleOrGone((View) closeButton, true);
            }
        }
    }

    ShowCloseButtonRunnable(CloseButtonTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    final CloseButtonTimerTask timerTask;
}

/*
 * Delays each show by 250 ms by default, so short tasks can finish first. Every call restarts the
 * delay, and when it runs the dialog is shown once per queued call, adding one count each.
 */
package com.ixbeto.teamstuff.ui.dialog;

import android.content.Context;
import android.os.Handler;

public class DelayedProgressDialog extends AsyncProgressDialog {
  private static Handler handler = new Handler();

  private Runnable pendingShow;

  private int queuedShows;

  public DelayedProgressDialog(Context context) {
    super(context);
  }

  @Override
  public void dismiss() {
    // With no count yet, no delayed show has run, so the queued shows are cancelled outright.
    if (pendingCount <= 0 ) {
      handler.removeCallbacks(pendingShow);
      queuedShows = 0;
    }
    super.dismiss();
  }

  @Override
  public void show() {
    showDelayed(250);
  }

  public void showDelayed(int delay) {
    if (handler != null) handler.removeCallbacks(pendingShow);
    queuedShows++;

    pendingShow = new Runnable() {
      @Override
      public void run() {
        while (queuedShows > 0) {
          queuedShows--;
          DelayedProgressDialog.super.show();
        }
      }
    };

    handler.postDelayed(pendingShow, delay);

  }
}

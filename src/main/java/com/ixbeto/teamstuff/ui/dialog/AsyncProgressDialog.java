/*
 * Serves one progress dialog to several overlapping tasks. Each show adds to pendingCount and each
 * dismiss takes one away, and the window closes only once the count reaches zero. Showing and
 * closing are skipped while the activity is finishing. An IllegalArgumentException from the window
 * is logged instead of thrown.
 */
package com.ixbeto.teamstuff.ui.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

public class AsyncProgressDialog extends ProgressDialog {
  protected int pendingCount = 0;
  private Activity activity;

  public AsyncProgressDialog(Context context) {
    super(context);
    // The context must be an Activity, or this cast throws.
    activity = (Activity) context;
  }

  public void dismiss() {
    if (pendingCount > 0) pendingCount--;
    try {
      if (pendingCount == 0 && isShowing()) {
        if (activity != null && !activity.isFinishing()) {
          super.dismiss();
        } else if (activity == null) {
          super.dismiss();
        }
      }
    } catch (IllegalArgumentException iae) {
      Log.e("AsyncProgressDialog", iae.getMessage());
    }
  }

  public void showWithCount(int startingCount) {
    if (!activity.isFinishing()) {
      try {
        super.show();
        pendingCount += startingCount;
      } catch (IllegalArgumentException e) {
        Log.e("AsyncProgressDialog", e.toString());
      }
    }
  }

  public void show() {
    if (!activity.isFinishing()) {
      try {
        super.show();
        pendingCount++;
      } catch (IllegalArgumentException e) {
        Log.e("AsyncProgressDialog", e.toString());
      }
    }
  }
}

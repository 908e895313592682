/*
 * Click listener that calls dismiss on the BaseDialogFragment passed to its constructor each time
 * its view is clicked.
 */
package com.ixbeto.teamstuff.dialogs;

import android.view.View;

final class BaseDismissClickListener implements View.OnClickListener {
  final BaseDialogFragment baseDialogFragment;

  @Override public final void onClick(View v) {
    baseDialogFragment.dismiss();
  }

  BaseDismissClickListener(BaseDialogFragment baseDialogFragment) {
    this.baseDialogFragment = baseDialogFragment;
  }
}

/*
 * Lets the Pro dialog's close button end it through dismiss(), so onDismiss reports the cancelled
 * result unless one was already reported.
 */
package com.ixbeto.teamstuff.dialogs;

import android.view.View;

/**
 * Closes the wrapped ProDialogs on any click; the clicked view is ignored.
 */
final class ProDismissClickListener implements View.OnClickListener {
  final ProDialogs proDialogs;

  @Override public final void onClick(View it) {
    proDialogs.dismiss();
  }

  ProDismissClickListener(ProDialogs proDialogs) {
    this.proDialogs = proDialogs;
  }
}

package com.ixbeto.teamstuff.payments.settings;

import android.view.View;

/**
 * Forwards the confirmation click, with the fragment and its payment account, to the fragment's
 * listener.
 */
class DisconnectDialogFragment$1 implements View.OnClickListener {
  final DisconnectDialogFragment dialogFragment;

  DisconnectDialogFragment$1(DisconnectDialogFragment dialogFragment) {
    this.dialogFragment = dialogFragment;
  }

  @Override
  public void onClick(View view) {
    dialogFragment.listener.onDisconnectConfirmed(dialogFragment, dialogFragment.paymentAccount);
  }
}

/*
 * Dismisses the owning marketing card dialog whenever the view it is attached to is clicked.
 */
package com.ixbeto.teamstuff.dialogs;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View it) {
        this.owner.dismiss();
    }

    CloseClickListener(MarketingCardDialog owner) {
        this.owner = owner;
    }

    final MarketingCardDialog owner;
}

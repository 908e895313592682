package com.ixbeto.teamstuff.playercard;

import android.view.View;

import com.ixbeto.teamstuff.ui.RevealLayoutView;

/**
 * Forwards clicks to the fragment's toggleReveal, passing no reveal view and true as the second
 * argument.
 */
class PlayerCardFragment$1 implements View.OnClickListener {
    final PlayerCardFragment this$0;

    PlayerCardFragment$1(PlayerCardFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this.this$0.toggleReveal((RevealLayoutView) null, true);
    }
}

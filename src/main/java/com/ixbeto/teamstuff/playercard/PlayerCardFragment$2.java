package com.ixbeto.teamstuff.playercard;

import android.view.View;

/**
 * Forwards clicks to the fragment's handleActionClick; the clicked view is ignored.
 */
class PlayerCardFragment$2 implements View.OnClickListener {
    final PlayerCardFragment this$0;

    PlayerCardFragment$2(PlayerCardFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this.this$0.handleActionClick();
    }
}

package com.ixbeto.teamstuff.playercard;

import android.os.Build;
import android.view.ViewTreeObserver;

/**
 * Runs the fragment's access$1800 step on the card holder after the card content first lays out.
 */
class PlayerCardFragment$3 implements ViewTreeObserver.OnGlobalLayoutListener {
    private boolean firstLayoutDone = false;
    final PlayerCardFragment this$0;

    PlayerCardFragment$3(PlayerCardFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onGlobalLayout() {
        // Below API 16 the listener is never removed, so this flag keeps the step from running
        // again on later layouts.
        if (!this.firstLayoutDone) {
            PlayerCardFragment.access$1800(this.this$0, this.this$0.cardHolder);
        }
        this.firstLayoutDone = true;
        if (Build.VERSION.SDK_INT >= 16) {
            this.this$0.cardHolder.cardContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}

package com.ixbeto.teamstuff.events;

import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * Adapts a no-argument Kotlin action to a click listener. The clicked view is ignored.
 */
final class TeamInfoAdapter$TeamInfoViewHolder$bind$1 implements View.OnClickListener {
    final Function0 action;

    @Override
    public final void onClick(View view) {
        this.action.invoke();
    }

    TeamInfoAdapter$TeamInfoViewHolder$bind$1(Function0 action) {
        this.action = action;
    }
}

package com.ixbeto.teamstuff.events;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Click action for the contact row. The listener is read when clicked, and the action returns
 * Unit.
 */
final class TeamInfoAdapter$onBindViewHolder$8 extends Lambda implements Function0 {
    final TeamInfoAdapter adapter;

    TeamInfoAdapter$onBindViewHolder$8(TeamInfoAdapter adapter) {
        super(0);
        this.adapter = adapter;
    }

    @Override
    public Object invoke() {
        notifyListener();
        return Unit.INSTANCE;
    }

    public final void notifyListener() {
        this.adapter.getListener().onContactClicked();
    }
}

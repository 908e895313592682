package com.ixbeto.teamstuff.events;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Click action for the photos row. The listener is read when clicked, and the action returns Unit.
 */
final class TeamInfoAdapter$onBindViewHolder$2 extends Lambda implements Function0 {
    final TeamInfoAdapter adapter;

    TeamInfoAdapter$onBindViewHolder$2(TeamInfoAdapter adapter) {
        super(0);
        this.adapter = adapter;
    }

    @Override
    public Object invoke() {
        notifyListener();
        return Unit.INSTANCE;
    }

    public final void notifyListener() {
        this.adapter.getListener().onPhotosClicked();
    }
}

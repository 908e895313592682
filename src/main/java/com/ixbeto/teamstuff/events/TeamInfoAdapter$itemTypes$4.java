package com.ixbeto.teamstuff.events;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Appends the resources code to the list that the TeamInfoAdapter constructor is building; the
 * result of add is returned.
 */
final class TeamInfoAdapter$itemTypes$4 extends Lambda implements Function0 {
    final List<Integer> types;
    final TeamInfoAdapter adapter;

    TeamInfoAdapter$itemTypes$4(List<Integer> types, TeamInfoAdapter adapter) {
        super(0);
        this.types = types;
        this.adapter = adapter;
    }

    @Override
    public Object invoke() {
        return addType();
    }

    public final boolean addType() {
        return this.types.add(Integer.valueOf(this.adapter.getResourcesType()));
    }
}

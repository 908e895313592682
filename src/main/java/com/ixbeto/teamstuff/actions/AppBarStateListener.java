/*
 * Turns the app bar's vertical offset into one of three states and calls onStateChanged only when
 * the new state differs from the last one stored. An offset of zero means expanded, and an offset
 * whose size reaches the total scroll range means collapsed. Anything in between is IDLE.
 */
package com.ixbeto.teamstuff.actions;

import android.support.design.widget.AppBarLayout;

/**
 * An implementation of {@link AppBarLayout.OnOffsetChangedListener} that signals its {@link State} changes.
 */
public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Starts as IDLE, so a first offset partway through the scroll range triggers no callback.
     */
    private State currentState = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if (i == 0) {
            if (currentState != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            currentState = State.EXPANDED;
        }
        else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
            if (currentState != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            currentState = State.COLLAPSED;
        }
        else {
            if (currentState != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE);
            }
            currentState = State.IDLE;
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }
}

/*
 * Gives each ExpandableView.ExpandedState a small case number, indexed by the constant's ordinal
 * and filled once when the class loads.
 */
package com.ixbeto.teamstuff.events;

import com.ixbeto.teamstuff.expandable.ExpandableView;

public final class ExpandStateSwitchMap {
    /**
     * COLLAPSED maps to 1 and EXPANDED to 2; any other constant keeps 0.
     */
    public static final int[] $SwitchMap$com$ixbeto$teamstuff$expandable$ExpandableView$ExpandedState = new int[ExpandableView.ExpandedState.values().length];

    static {
        $SwitchMap$com$ixbeto$teamstuff$expandable$ExpandableView$ExpandedState[ExpandableView.ExpandedState.COLLAPSED.ordinal()] = 1;
        $SwitchMap$com$ixbeto$teamstuff$expandable$ExpandableView$ExpandedState[ExpandableView.ExpandedState.EXPANDED.ordinal()] = 2;
    }
}

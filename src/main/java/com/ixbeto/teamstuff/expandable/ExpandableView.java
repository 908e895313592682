/*
 * Declares the two states an expandable view can be in: collapsed and expanded.
 */
package com.ixbeto.teamstuff.expandable;

/**
 * A view that opens and closes; its state.
 */
public interface ExpandableView {
    enum ExpandedState {
        COLLAPSED,
        EXPANDED
    }
}

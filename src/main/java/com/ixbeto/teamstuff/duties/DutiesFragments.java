/*
 * A static factory for the duty screens' fragments; the private constructor keeps the class from
 * being instantiated, and each call returns a new fragment.
 */
package com.ixbeto.teamstuff.duties;

import android.support.v4.app.Fragment;

/**
 * Creates the duty list fragments that the duty screens host.
 */
public final class DutiesFragments {

    private DutiesFragments() {
    }

    /**
     * The member's own duties: current ones with their transfer requests, the history, and a
     * row that leads to volunteering when the member's teams have open duties.
     */
    public static Fragment newMyDutiesFragment() {
        return new MyDutiesFragment();
    }
}

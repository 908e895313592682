/*
 * Maps a stored start-of-week day value to its position in the options list, so the picker can
 * preselect the matching row.
 */
package com.ixbeto.teamstuff.settings.schedule;

import android.support.v4.util.Pair;

import java.util.ArrayList;

public final class StartOfWeekIndexFinder {
    public static final StartOfWeekIndexFinder INSTANCE = new StartOfWeekIndexFinder();

    private StartOfWeekIndexFinder() {
    }

    // Returns the index of the last option whose first value equals day, or 0 if none does.
    public final int indexOfValue(int day, ArrayList<Pair<Integer, Integer>> defaultCalendarStartOfWeekDisplayStrings) {
        int index = 0;
        int foundIndex = 0;
        for (Object next : defaultCalendarStartOfWeekDisplayStrings) {
            int nextIndex = index + 1;
            Integer value = (Integer) ((Pair) next).first;
            // Options whose first value is null are skipped, and the scan goes on past a match.
            // Example: with first values [1,2,1] and day 1, the result is 2.
            foundIndex = value == null ? foundIndex : value.intValue() == day ? index : foundIndex;
            index = nextIndex;
        }
        return foundIndex;
    }
}

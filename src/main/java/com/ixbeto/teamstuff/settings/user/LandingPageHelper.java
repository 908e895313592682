/*
 * Finds the position of a stored landing-page setting in a list of (setting key, display string
 * resource) pairs so that a picker can preselect it. Both arguments must be non-null.
 */
package com.ixbeto.teamstuff.settings.user;

import android.support.v4.util.Pair;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class LandingPageHelper {
    public static final LandingPageHelper instance = new LandingPageHelper();

    private LandingPageHelper() {
    }

    public final int findPreselectedIndex(String preselectedItem, ArrayList<Pair<String, Integer>> defaultLandingPageSettingsAndDisplayStrings) {
        Intrinsics.checkParameterIsNotNull(preselectedItem, "preselectedItem");
        Intrinsics.checkParameterIsNotNull(defaultLandingPageSettingsAndDisplayStrings, "defaultLandingPageSettingsAndDisplayStrings");
        int index = 0;
        int preselectedIndex = 0;
        // the last matching entry wins; 0 when nothing matches
        for (Object item : defaultLandingPageSettingsAndDisplayStrings) {
            int nextIndex = index + 1;
            // Example: for keys [a, b, a] and preselected "a", the index becomes 0 and then 2; for
            // "z", nothing matches and the result is 0, the first entry.
            preselectedIndex = ((String) ((Pair) item).first).equals(preselectedItem) ? index : preselectedIndex;
            index = nextIndex;
        }
        return preselectedIndex;
    }
}

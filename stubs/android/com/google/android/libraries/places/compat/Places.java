/*
 * Stand-in for Google Places compat (com.google.android.libraries.places:places-compat), which no
 * registry serves: the entry point. Only the member the app calls.
 */
package com.google.android.libraries.places.compat;

import android.content.Context;

public final class Places {
    private Places() {
    }

    /**
     * options: the real PlacesOptions; unused here (the app passes null).
     */
    public static GeoDataClient getGeoDataClient(Context context, Object options) {
        return new GeoDataClient(context);
    }
}

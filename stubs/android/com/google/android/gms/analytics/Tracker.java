// Stand-in for Google Analytics' Tracker (play-services-analytics-impl is not served): sent hits
// are kept in memory and written to the log instead of being sent to the analytics service.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final List<Map<String, String>> sentHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Adds the tracking id and the current screen name to the hit, as the real tracker does. */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        // The keys trackingId and screen stand where Google Analytics' Tracker uses its &tid and
        // &cd parameters.
        hit.put("trackingId", trackingId);
        if (screenName != null) {
            hit.put("screen", screenName);
        }
        sentHits.add(hit);
        Log.d("Tracker", "hit " + hit);
    }

    /** The hits sent so far, oldest first. */
    public List<Map<String, String>> getSentHits() {
        synchronized (sentHits) {
            return new ArrayList<>(sentHits);
        }
    }
}

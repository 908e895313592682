package com.ixbeto.teamstuff.util;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

public final class AnalyticsExtensionsKt {
    public static final void sendHitInContext(com.google.android.gms.analytics.e_2.a_2 $receiver, Context context) {
        AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
        // The tracker is always looked up with the application context, never with the passed
        // context itself.
        Context applicationContext = context.getApplicationContext();
        analytics.getTracker(applicationContext).send($receiver.a());
    }

    public static final void sendHit(com.google.android.gms.analytics.e_2.a_2 $receiver) {
        // Without a context, a hit is sent only if a tracker is already cached. Otherwise it is
        // dropped without any error.
        Tracker tracker = AnalyticsTracker.INSTANCE.getCachedTracker();
        if (tracker != null) {
            tracker.send($receiver.a());
        }
    }

    public static final void sendHitInContext(com.google.android.gms.analytics.e_2.e_3 $receiver, Context context) {
        AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
        Context applicationContext = context.getApplicationContext();
        analytics.getTracker(applicationContext).send($receiver.a());
    }

    public static final void sendHitInContext(com.google.android.gms.analytics.e_2.b_2 $receiver, Context context) {
        AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
        Context applicationContext = context.getApplicationContext();
        analytics.getTracker(applicationContext).send($receiver.a());
    }

    public static final void sendHit(com.google.android.gms.analytics.e_2.b_2 $receiver) {
        Tracker tracker = AnalyticsTracker.INSTANCE.getCachedTracker();
        if (tracker != null) {
            tracker.send($receiver.a());
        }
    }
}

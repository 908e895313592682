package com.ixbeto.teamstuff.util;

import android.content.Context;

import com.ixbeto.teamstuff.R;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public final class AnalyticsTracker {

    private static Tracker tracker;

    public static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    private AnalyticsTracker() { }


    public final synchronized Tracker getTracker(Context context) {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);
            installExceptionHandler(context, tracker);
        }

        return tracker;

    }

    public final synchronized Tracker getCachedTracker() {
        return tracker;
    }


    private final void installExceptionHandler(Context context, Tracker tracker) {
        ExceptionReporter handler = new ExceptionReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), context);
        handler.setExceptionParser(StackTraceParser.INSTANCE);

        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    public final void trackScreen(String screenName, Context context) {
        Context appContext = context.getApplicationContext();
        Tracker ourTracker = getTracker(appContext);

        ourTracker.setScreenName(screenName);
        ourTracker.send(new com.google.android.gms.analytics.e_2.d_2().a());
    }

    public final com.google.android.gms.analytics.e_2.a_2 newEventBuilder() {
        return new com.google.android.gms.analytics.e_2.a_2();

    }

    public final com.google.android.gms.analytics.e_2.b_2 newTimingBuilder() {
        return new com.google.android.gms.analytics.e_2.b_2();
    }

    public final com.google.android.gms.analytics.e_2.e_3 newExceptionBuilder() {
        return new com.google.android.gms.analytics.e_2.e_3();
    }
}

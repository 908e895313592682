/*
 * Lazily creates one shared Google Analytics Tracker from the app's tracker configuration. On
 * first creation it puts an ExceptionReporter in front of the current default uncaught-exception
 * handler, so crashes are reported with StackTraceParser's text. Static helpers send screen views
 * and hand out hit builders, and getCachedTracker returns null until something has created the
 * tracker.
 */
package com.ixbeto.teamstuff.util;

import android.content.Context;

import com.ixbeto.teamstuff.R;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public final class AnalyticsTracker {

    private static Tracker tracker;

    public static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    private AnalyticsTracker() { }


    /**
     * Synchronized so that concurrent first callers create one tracker and install the handler
     * once; a second install would wrap the reporter in another reporter.
     */
    public static synchronized Tracker getTracker(Context context) {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);
            installExceptionHandler(context, tracker);
        }

        return tracker;

    }

    public static synchronized Tracker getCachedTracker() {
        return tracker;
    }


    private static void installExceptionHandler(Context context, Tracker tracker) {
        // The previous default handler is passed in so the reporter can hand the crash on to it
        // after recording it.
        ExceptionReporter handler = new ExceptionReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), context);
        handler.setExceptionParser(StackTraceParser.INSTANCE);

        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    public static void trackScreen(String screenName, Context context) {
        // The application context is used so that the long-lived tracker never holds on to an
        // activity.
        Context appContext = context.getApplicationContext();
        Tracker ourTracker = getTracker(appContext);

        ourTracker.setScreenName(screenName);
        ourTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static HitBuilders.EventBuilder newEventBuilder() {
        return new HitBuilders.EventBuilder();

    }

    public static HitBuilders.TimingBuilder newTimingBuilder() {
        return new HitBuilders.TimingBuilder();
    }

    public static HitBuilders.ExceptionBuilder newExceptionBuilder() {
        return new HitBuilders.ExceptionBuilder();
    }
}

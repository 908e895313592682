/*
 * Replaces Filter.filter so that each call runs performFiltering on a new thread and then posts
 * the results to the main looper, where publishResults runs first and the listener second. Both
 * protected methods are reached by reflection on the real Filter. The nested FilterResults class
 * is loaded by name so the reflective call can state its parameter type.
 */
package com.ixbeto.teamstuff.testing;

import android.os.Handler;
import android.os.Looper;
import android.widget.Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric runs a Filter's performFiltering on the main thread, where the app's blocking
 * backend calls (answered through the main looper) would wait forever. This one runs it on a
 * worker thread, as Android does, and publishes the results on the main looper (registered for
 * every test in robolectric.properties).
 */
@Implements(Filter.class)
public class ShadowWorkerFilter {

    /**
     * Loaded once, when the class loads; callInstanceMethod needs this exact class to find the
     * publishResults signature.
     */
    private static final Class<?> RESULTS = ReflectionHelpers.loadClass(
            Filter.class.getClassLoader(), "android.widget.Filter$FilterResults");

    @RealObject
    private Filter filter;

    @Implementation
    protected void filter(CharSequence constraint, Filter.FilterListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Object results = ReflectionHelpers.callInstanceMethod(Filter.class, filter, "performFiltering",
                    ClassParameter.from(CharSequence.class, constraint));
            main.post(() -> {
                ReflectionHelpers.callInstanceMethod(Filter.class, filter, "publishResults",
                        ClassParameter.from(CharSequence.class, constraint),
                        ClassParameter.from(RESULTS, results));
                if (listener != null) {
                    // A null result reports a count of 0 to the listener instead of reading a
                    // field that isn't there.
                    listener.onFilterComplete(results == null ? 0 : ReflectionHelpers.getField(results, "count"));
                }
            });
        }).start();
    }
}

/*
 * Keeps two refresh layouts in step: attach wires both to the activity's listener, and
 * setRefreshing or a finished load updates both together.
 */
package com.ixbeto.teamstuff.util;

import android.app.Activity;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Drives a list's pull-to-refresh layout together with the one around its empty view: a pull on
 * either goes to the activity (when it is a SwipeRefreshLayout.OnRefreshListener), and both stop
 * spinning when the load they wait for completes (as a Loader.OnLoadCompleteListener).
 */
public final class SwipeRefreshHelper implements Loader.OnLoadCompleteListener<Object> {

    /**
     * Always the list layout first and then the empty-view layout, in the order attach passes
     * them.
     */
    private final SwipeRefreshLayout[] layouts;

    private SwipeRefreshHelper(SwipeRefreshLayout... layouts) {
        this.layouts = layouts;
    }

    public static SwipeRefreshHelper attach(Activity activity, SwipeRefreshLayout listLayout, SwipeRefreshLayout emptyLayout) {
        SwipeRefreshHelper helper = new SwipeRefreshHelper(listLayout, emptyLayout);
        // An activity that is not a listener gets no wiring, and pulls then reach no listener.
        if (activity instanceof SwipeRefreshLayout.OnRefreshListener) {
            for (SwipeRefreshLayout layout : helper.layouts) {
                layout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) activity);
            }
        }
        return helper;
    }

    public void setRefreshing(boolean refreshing) {
        for (SwipeRefreshLayout layout : layouts) {
            layout.setRefreshing(refreshing);
        }
    }

    @Override
    public void onLoadComplete(Loader<Object> loader, Object data) {
        setRefreshing(false);
    }
}

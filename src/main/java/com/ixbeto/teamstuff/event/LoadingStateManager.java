/*
 * Keeps one State per loader id, created on first use, and makes each id's progress dialogs and
 * swipe spinners follow its loading flag. Listeners, dialogs and layouts attach through
 * addListener and addTarget, and a target added late picks up the current state at once. Every
 * delivery first clears the id's loading flag and then calls the listeners. For results that come
 * from elsewhere, loaderFor finds or builds a Loader carrying the id. Nothing here removes a
 * listener or target, so they stay for the manager's lifetime.
 */
package com.ixbeto.teamstuff.event;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseArray;
import android.view.View;

import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Per loader id: whether that load is running, the progress dialogs and swipe-refresh layouts
 * that show it, and the listeners that get its results. A screen marks a load with
 * setLoadingState(id, true) and hands every result to notifyLoadComplete from its
 * LoaderCallbacks.
 */
public class LoadingStateManager {

    /**
     * Everything known about one loader id; the lists keep insertion order and allow duplicates.
     */
    private static final class State {
        boolean loading;
        final List<Loader.OnLoadCompleteListener> listeners = new ArrayList<>();
        final List<AsyncProgressDialog> dialogs = new ArrayList<>();
        final List<SwipeRefreshLayout> refreshLayouts = new ArrayList<>();
    }

    private final SparseArray<State> states = new SparseArray<>();
    /**
     * The last loader seen per id, handed to listeners of results that come from elsewhere
     * (listeners take a non-null loader).
     */
    private final SparseArray<Loader> loaders = new SparseArray<>();

    /**
     * Creates the entry on first use, so even isLoading on an unknown id adds one and returns
     * false.
     */
    private State state(int loaderId) {
        State state = states.get(loaderId);
        if (state == null) {
            state = new State();
            states.put(loaderId, state);
        }
        return state;
    }

    /**
     * The same listener added twice gets each result twice.
     */
    public <T> void addListener(int loaderId, Loader.OnLoadCompleteListener<T> listener) {
        state(loaderId).listeners.add(listener);
    }

    /**
     * The dialog is shown while the load runs; one dialog may serve several ids (its show count
     * keeps it up until the last one finishes).
     */
    public void addTarget(int loaderId, AsyncProgressDialog dialog) {
        if (dialog != null) {
            State state = state(loaderId);
            state.dialogs.add(dialog);
            if (state.loading) {
                // A dialog attached mid-load is shown at once, as setLoadingState would have done.
                dialog.show();
            }
        }
    }

    /**
     * The layout's spinner runs while the load runs. A null layout is ignored.
     */
    public void addTarget(int loaderId, SwipeRefreshLayout refreshLayout) {
        if (refreshLayout != null) {
            State state = state(loaderId);
            state.refreshLayouts.add(refreshLayout);
            // A layout added late picks up the id's current state, on or off.
            refreshLayout.setRefreshing(state.loading);
        }
    }

    public void setLoadingState(int loaderId, boolean loading) {
        State state = state(loaderId);
        // A repeated value is ignored, so each dialog gets one show per load and one matching
        // dismiss; for example true, true, false gives a single show and a single dismiss.
        if (state.loading == loading) {
            return;
        }
        state.loading = loading;
        for (AsyncProgressDialog dialog : state.dialogs) {
            if (loading) {
                dialog.show();
            } else {
                dialog.dismiss();
            }
        }
        for (SwipeRefreshLayout refreshLayout : state.refreshLayouts) {
            refreshLayout.setRefreshing(loading);
        }
    }

    public boolean isLoading(int loaderId) {
        return state(loaderId).loading;
    }

    /**
     * Ends the loading state of loader.getId() and hands the result to each of its listeners.
     */
    public <T> void notifyLoadComplete(Loader<T> loader, T data) {
        // A null loader does nothing: no listener is called and the loading flag stays as it was.
        if (loader != null) {
            // Remembered so that a later notifyLoadCompleteExcept for this id can hand over the
            // same loader.
            loaders.put(loader.getId(), loader);
            deliver(loader.getId(), loader, data);
        }
    }

    /**
     * Hands a result of loader id to every listener but the given ones (those that produced it),
     * e.g. after a change made on one screen part.
     */
    public <T> void notifyLoadCompleteExcept(int loaderId, T data, Loader.OnLoadCompleteListener... except) {
        // Exclusion goes through List.contains, that is equals, so the listener objects themselves
        // must be passed.
        deliver(loaderId, loaderFor(loaderId, except), data, except);
    }

    /**
     * The last loader of that id, else a plain one with that id, made with a context from the
     * id's targets or the given listeners.
     */
    private Loader loaderFor(int loaderId, Object[] others) {
        // The first candidate that yields a non-null context wins, searched in the order dialogs,
        // layouts, listeners, then the given objects; a detached fragment gives null and the
        // search goes on. If none yields a context, null is returned and the listeners get a null
        // loader.
        Loader loader = loaders.get(loaderId);
        if (loader == null) {
            State state = state(loaderId);
            List<Object> candidates = new ArrayList<>();
            candidates.addAll(state.dialogs);
            candidates.addAll(state.refreshLayouts);
            candidates.addAll(state.listeners);
            candidates.addAll(Arrays.asList(others));
            Context context = null;
            for (Object candidate : candidates) {
                if (candidate instanceof Context) {
                    context = (Context) candidate;
                } else if (candidate instanceof Dialog) {
                    context = ((Dialog) candidate).getContext();
                } else if (candidate instanceof View) {
                    context = ((View) candidate).getContext();
                } else if (candidate instanceof Fragment) {
                    context = ((Fragment) candidate).getContext();
                }
                if (context != null) {
                    break;
                }
            }
            if (context != null) {
                // Registering a listener is what gives a plain Loader its id, so getId() on it
                // returns loaderId; the loader is stored and reused by later calls.
                loader = new Loader<>(context);
                loader.registerListener(loaderId, new Loader.OnLoadCompleteListener<Object>() {
                    @Override
                    public void onLoadComplete(Loader<Object> ignored, Object data) {
                    }
                });
                loaders.put(loaderId, loader);
            }
        }
        return loader;
    }

    @SuppressWarnings("unchecked")
    private void deliver(int loaderId, Loader loader, Object data, Loader.OnLoadCompleteListener... except) {
        // The flag is cleared before any listener runs, so a listener that starts the next load
        // with setLoadingState(id, true) is not undone afterwards.
        setLoadingState(loaderId, false);
        List<Loader.OnLoadCompleteListener> excluded = Arrays.asList(except);
        // Iterates over a copy so a listener may add listeners during delivery without a
        // ConcurrentModificationException; listeners added then get the next result, not this one.
        for (Loader.OnLoadCompleteListener listener : new ArrayList<>(state(loaderId).listeners)) {
            if (!excluded.contains(listener)) {
                listener.onLoadComplete(loader, data);
            }
        }
    }
}

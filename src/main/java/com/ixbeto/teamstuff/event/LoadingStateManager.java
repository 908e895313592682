package com.ixbeto.teamstuff.event;

import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseArray;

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

    private static final class State {
        boolean loading;
        final List<Loader.OnLoadCompleteListener> listeners = new ArrayList<>();
        final List<AsyncProgressDialog> dialogs = new ArrayList<>();
        final List<SwipeRefreshLayout> refreshLayouts = new ArrayList<>();
    }

    private final SparseArray<State> states = new SparseArray<>();

    private State state(int loaderId) {
        State state = states.get(loaderId);
        if (state == null) {
            state = new State();
            states.put(loaderId, state);
        }
        return state;
    }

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
            refreshLayout.setRefreshing(state.loading);
        }
    }

    public void setLoadingState(int loaderId, boolean loading) {
        State state = state(loaderId);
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
        if (loader != null) {
            deliver(loader.getId(), loader, data);
        }
    }

    /**
     * Hands a result of loader id to every listener but the given ones (those that produced it),
     * e.g. after a change made on one screen part.
     */
    public <T> void notifyLoadCompleteExcept(int loaderId, T data, Loader.OnLoadCompleteListener... except) {
        deliver(loaderId, null, data, except);
    }

    @SuppressWarnings("unchecked")
    private void deliver(int loaderId, Loader loader, Object data, Loader.OnLoadCompleteListener... except) {
        setLoadingState(loaderId, false);
        List<Loader.OnLoadCompleteListener> excluded = Arrays.asList(except);
        for (Loader.OnLoadCompleteListener listener : new ArrayList<>(state(loaderId).listeners)) {
            if (!excluded.contains(listener)) {
                listener.onLoadComplete(loader, data);
            }
        }
    }
}

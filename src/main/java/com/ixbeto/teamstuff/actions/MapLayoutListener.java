/*
 * Waits for two separate events, the map fragment's view getting a size and the GoogleMap becoming
 * available, and passes the map to the callback once both have happened. Either can arrive first;
 * each one sets its flag and then checks both. If there is no view, or the view already has a
 * width and height, the layout side counts as done at once. A null fragment never requests a map,
 * so the callback is not reached.
 */
package com.ixbeto.teamstuff.actions;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

public final class MapLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener,
        OnMapReadyCallback {

    private boolean layoutReady;
    private boolean mapReady;

    private final SupportMapFragment fragment;
    private final View view;
    private final OnMapAvailableListener callback;

    private GoogleMap map;

    public MapLayoutListener(SupportMapFragment fragment, OnMapAvailableListener callback) {
        this.fragment = fragment;
        this.callback = callback;

        this.view = fragment != null ? fragment.getView() : null;

        registerLayoutListener();
    }

    private void registerLayoutListener() {
        // A zero width or height is taken to mean layout hasn't run yet, so the listener waits for
        // the next global layout pass.
        if (view != null && (view.getWidth() == 0 || view.getHeight() == 0)) {
            // if layout dimensions aren't known, register as listener and process async
            view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        else {
            // otherwise there is no layout pass to wait for
            layoutReady = true;
        }
        if (fragment != null) {
            fragment.getMapAsync(this);
        }
    }

    /**
     * A null map is ignored and leaves mapReady false, so the callback is not called for it.
     */
    @Override public void onMapReady(GoogleMap googleMap) {
        if (googleMap != null) {
            this.map = googleMap;
            this.mapReady = true;
            notifyIfReady();
        }
    }

    @SuppressLint("NewApi")
    @Override public void onGlobalLayout() {
        // The listener removes itself on the first layout so that it fires only once; below API 16
        // only the older removal method exists.
        if (Build.VERSION.SDK_INT < 16) {
            // noinspection deprecation
            if (view != null) {
                ViewTreeObserver obs = view.getViewTreeObserver();
                if (obs != null) {
                    obs.removeGlobalOnLayoutListener(this);
                }
            }
        }
        else {
            if (view != null) {
                ViewTreeObserver obs = view.getViewTreeObserver();
                if (obs != null) {
                    obs.removeOnGlobalLayoutListener(this);
                }
            }
        }
        layoutReady = true;

        notifyIfReady();
    }

    private void notifyIfReady() {
        // Reached from both callbacks, and passes the map only after both flags are true.
        if (layoutReady && mapReady) {
            callback.onMapAvailable(map);
        }
    }


    public interface OnMapAvailableListener {

        void onMapAvailable(GoogleMap googleMap);

    }

}

/*
 * Stand-in for play-services-maps' SupportMapFragment. The served 17.0.0 class extends AndroidX's
 * Fragment, which the app's support-library FragmentManager can't host; this one is a support-v4
 * Fragment around the served MapView, handing it the fragment's lifecycle. Without Play services
 * (as under Robolectric) the MapView shows its own "unavailable" note and getMapAsync never calls
 * back. Only the members the app calls.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private MapView mapView;
    private OnMapReadyCallback pendingCallback;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    /**
     * The callback gets the map once it is ready; asked before the view exists, it waits for it.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        // This stub has no main-thread check. The Maps SDK's getMapAsync throws
        // IllegalStateException when called off the main thread.
        if (mapView != null) {
            mapView.getMapAsync(callback);
        } else {
            pendingCallback = callback;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(inflater.getContext());
        mapView.onCreate(savedInstanceState);
        if (pendingCallback != null) {
            mapView.getMapAsync(pendingCallback);
            pendingCallback = null;
        }
        return mapView;
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        mapView = null;
        super.onDestroyView();
    }
}

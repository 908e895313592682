/*
 * Stand-in for Google Places compat GeoDataClient (places-compat is served by no registry). The
 * Places web service can't be had here, so predictions and places come from the platform's
 * android.location.Geocoder: each address found for the query is a prediction whose place id
 * maps back to that address; bounds only move the addresses inside them to the front. Only the members the app calls.
 */
package com.google.android.libraries.places.compat;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class GeoDataClient {
    private static final int MAX_RESULTS = 5;
    private static final Executor executor = Executors.newCachedThreadPool();
    /** Addresses of the predictions handed out so far, by place id. */
    private static final Map<String, Address> places = new ConcurrentHashMap<>();

    private final Geocoder geocoder;

    GeoDataClient(Context context) {
        geocoder = new Geocoder(context);
    }

    /**
     * Addresses matching the query, those inside bounds first. filter: the real
     * AutocompleteFilter, unused here.
     */
    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(final String query, final LatLngBounds bounds, Object filter) {
        return Tasks.call(executor, new Callable<AutocompletePredictionBufferResponse>() {
            @Override
            public AutocompletePredictionBufferResponse call() throws Exception {
                List<AutocompletePrediction> predictions = new ArrayList<>();
                if (query != null && !query.trim().isEmpty()) {
                    for (Address address : biased(find(query), bounds)) {
                        // Place ids here are built from the coordinates and address lines, so the
                        // same address always gets the same id. They are kept in a static map that
                        // is never cleared. getPlaceById therefore finds only ids that some
                        // prediction has handed out in this process. The Places API's ids, by
                        // contrast, are opaque and can be looked up without a prior prediction.
                        String placeId = placeIdOf(address);
                        places.put(placeId, address);
                        predictions.add(new AutocompletePrediction(placeId, address));
                    }
                }
                return new AutocompletePredictionBufferResponse(predictions);
            }
        });
    }

    /**
     * The places of ids handed out by getAutocompletePredictions; unknown ids are left out.
     */
    public Task<PlaceBufferResponse> getPlaceById(final String... placeIds) {
        return Tasks.call(executor, new Callable<PlaceBufferResponse>() {
            @Override
            public PlaceBufferResponse call() {
                List<Place> found = new ArrayList<>();
                for (String placeId : placeIds) {
                    Address address = places.get(placeId);
                    if (address != null) {
                        found.add(new Place(placeId, address));
                    }
                }
                return new PlaceBufferResponse(found);
            }
        });
    }

    /**
     * Addresses for the name: through the listener call from API 33 on (the blocking call is
     * deprecated there), else the blocking call. Runs on the executor, so waiting is fine.
     */
    private List<Address> find(String query) throws Exception {
        if (Build.VERSION.SDK_INT < 33) {
            return geocoder.getFromLocationName(query, MAX_RESULTS);
        }
        final List<Address> found = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        geocoder.getFromLocationName(query, MAX_RESULTS, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                found.addAll(addresses);
                done.countDown();
            }

            @Override
            public void onError(String errorMessage) {
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);
        return found;
    }

    /**
     * Bounds bias the results as in the Places API: addresses inside them come first.
     */
    private static List<Address> biased(List<Address> found, LatLngBounds bounds) {
        if (bounds == null) {
            return found;
        }
        List<Address> inside = new ArrayList<>();
        List<Address> outside = new ArrayList<>();
        for (Address address : found) {
            boolean in = address.hasLatitude() && address.hasLongitude()
                    && bounds.contains(new com.google.android.gms.maps.model.LatLng(address.getLatitude(), address.getLongitude()));
            (in ? inside : outside).add(address);
        }
        inside.addAll(outside);
        return inside;
    }

    private static String placeIdOf(Address address) {
        return address.getLatitude() + "," + address.getLongitude() + "," + AutocompletePrediction.lines(address, 0);
    }
}

/*
 * Stand-in for Google Places compat GeoDataClient (places-compat is served by no registry). The
 * Places web service can't be had here, so predictions and places come from the platform's
 * android.location.Geocoder: each address found for the query is a prediction whose place id
 * maps back to that address. Only the members the app calls.
 */
package com.google.android.libraries.places.compat;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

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
     * Addresses matching the query, inside bounds when bounds are given. filter: the real
     * AutocompleteFilter, unused here.
     */
    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(final String query, final LatLngBounds bounds, Object filter) {
        return Tasks.call(executor, new Callable<AutocompletePredictionBufferResponse>() {
            @Override
            public AutocompletePredictionBufferResponse call() throws Exception {
                List<AutocompletePrediction> predictions = new ArrayList<>();
                if (query != null && !query.trim().isEmpty()) {
                    List<Address> found = bounds == null
                            ? geocoder.getFromLocationName(query, MAX_RESULTS)
                            : geocoder.getFromLocationName(query, MAX_RESULTS, bounds.southwest.latitude, bounds.southwest.longitude,
                            bounds.northeast.latitude, bounds.northeast.longitude);
                    for (Address address : found) {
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

    private static String placeIdOf(Address address) {
        return address.getLatitude() + "," + address.getLongitude() + "," + AutocompletePrediction.lines(address, 0);
    }
}

/*
 * Stand-in for Google Places compat Place (places-compat is served by no registry): a place made
 * from a geocoded address. Only the members the app calls.
 */
package com.google.android.libraries.places.compat;

import android.location.Address;

import com.google.android.gms.maps.model.LatLng;

public class Place {
    private final String id;
    private final Address address;

    Place(String id, Address address) {
        this.id = id;
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public CharSequence getName() {
        return address.getFeatureName() != null ? address.getFeatureName() : AutocompletePrediction.lines(address, 0, 1);
    }

    public CharSequence getAddress() {
        return AutocompletePrediction.lines(address, 0);
    }

    public LatLng getLatLng() {
        return new LatLng(address.getLatitude(), address.getLongitude());
    }
}

/*
 * Stand-in for Google Places compat PlaceBufferResponse (places-compat is served by no registry):
 * the places of a getPlaceById call. Only the members the app calls.
 */
package com.google.android.libraries.places.compat;

import java.util.Iterator;
import java.util.List;

public class PlaceBufferResponse implements Iterable<Place> {
    private final List<Place> places;

    PlaceBufferResponse(List<Place> places) {
        this.places = places;
    }

    @Override
    public Iterator<Place> iterator() {
        return places.iterator();
    }

    public int getCount() {
        return places.size();
    }

    public Place get(int index) {
        return places.get(index);
    }

    public void release() {
        places.clear();
    }
}

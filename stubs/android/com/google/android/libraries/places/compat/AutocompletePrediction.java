/*
 * Stand-in for Google Places compat AutocompletePrediction (places-compat is served by no
 * registry): one address found for a query. Primary text is the address's first line, secondary
 * text the other lines. Only the members the app calls.
 */
package com.google.android.libraries.places.compat;

import android.location.Address;
import android.text.style.CharacterStyle;

public class AutocompletePrediction {
    private final String placeId;
    private final Address address;

    AutocompletePrediction(String placeId, Address address) {
        this.placeId = placeId;
        this.address = address;
    }

    public String getPlaceId() {
        return placeId;
    }

    /**
     * matchStyle: the real API styles the matched part; unused here.
     */
    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return lines(address, 0, 1);
    }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return lines(address, 1);
    }

    public CharSequence getFullText(CharacterStyle matchStyle) {
        return lines(address, 0);
    }

    /**
     * A copy that outlives the buffer it came from.
     */
    public AutocompletePrediction freeze() {
        return new AutocompletePrediction(placeId, address);
    }

    static String lines(Address address, int from) {
        return lines(address, from, address.getMaxAddressLineIndex() + 1);
    }

    static String lines(Address address, int from, int to) {
        StringBuilder text = new StringBuilder();
        for (int i = from; i < to && i <= address.getMaxAddressLineIndex(); i++) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(address.getAddressLine(i));
        }
        if (from == 0 && text.length() == 0 && address.getFeatureName() != null) {
            text.append(address.getFeatureName());
        }
        return text.toString();
    }
}

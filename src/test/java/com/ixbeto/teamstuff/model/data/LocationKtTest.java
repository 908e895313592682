/*
 * Checks how a Location's locationData string becomes a LatLng through LocationKt.getLatLng. The
 * string is read as "latitude,longitude" in that order, empty, blank or null data gives null, and
 * a part that is not a number throws NumberFormatException.
 */
package com.ixbeto.teamstuff.model.data;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class LocationKtTest {

    /**
     * A fresh Location with only locationData set keeps the parsing apart from any other field.
     */
    private static LatLng parse(String locationData) {
        Location location = new Location();
        location.setLocationData(locationData);
        return LocationKt.getLatLng(location);
    }

    @Test
    public void parsesLatitudeThenLongitude() {
        LatLng latLng = parse("-33.8688,151.2093");

        // A tolerance of 1e-9 absorbs floating-point rounding in the parsed doubles.
        assertEquals(-33.8688, latLng.latitude, 1e-9);
        assertEquals(151.2093, latLng.longitude, 1e-9);
    }

    @Test
    public void emptyOrBlankLocationHasNoLatLng() {
        assertNull(parse(""));
        assertNull(parse("  "));
        assertNull(parse(null));
    }

    @Test(expected = NumberFormatException.class)
    public void malformedLocationIsRejected() {
        parse("somewhere,151.2");
    }
}

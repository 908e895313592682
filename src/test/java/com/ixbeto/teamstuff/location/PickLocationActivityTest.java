/*
 * Runs the location picker against a geocoder that knows one address, "Oval Park", and checks what
 * the picker returns. start plants that address before the activity is set up, clickRow waits for
 * a result row to appear and clicks it, and result waits for the picker to finish and reads the
 * Location from its result intent. The tests cover four cases: a past venue from the team's games
 * returns its stored address at once; a geocoded place goes through EditLocationActivity first;
 * the team-address mode returns a geocoded place directly; and a failed place lookup leaves the
 * picker open.
 */
package com.ixbeto.teamstuff.location;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.libraries.places.compat.GeoDataClient;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.data.Location;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickLocationActivityTest {

    @Rule
    public TestApp app = new TestApp();

    /** Starts the picker with the geocoder (Places' stand-in source) knowing one address. */
    private static PickLocationActivity start(Intent intent) {
        // The controller is built but not yet set up, so the geocoder inside the GeoDataClient,
        // read from its private field by name, can be primed before the activity's first search.
        ActivityController<PickLocationActivity> controller = Robolectric.buildActivity(PickLocationActivity.class, intent);
        Geocoder geocoder = ReflectionHelpers.getField(controller.get().getGeoDataClient(), "geocoder");
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Oval Park");
        address.setAddressLine(1, "1 Main St, Springfield");
        address.setLatitude(-33.5);
        address.setLongitude(151.2);
        // From here on every geocoder query answers with this single address, whatever was typed.
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        return controller.setup().get();
    }

    /** Waits for the row titled title and clicks it. */
    private static void clickRow(PickLocationActivity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.locationRecycler);
        TestApp.idleUntil(title, () -> {
            // Idling in 100 ms steps lets the delayed search fire within a few passes of the wait
            // loop.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the search waits 300 ms for more typing
            // A forced measure and a 1080 by 1920 layout make the RecyclerView bind rows for the
            // latest results, which row then searches.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return row(list, title) != null;
        });
        row(list, title).performClick();
    }

    /**
     * Only rows currently attached as children are searched; a null result, when no locationTitle
     * matches, keeps the wait in clickRow going.
     */
    private static android.view.View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.locationTitle);
            if (text != null && title.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static Location result(Activity activity) {
        TestApp.idleUntil("the picker to finish", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Fails if the picker finished with any code other than RESULT_OK; the Location is read
        // under the key that the picker's companion gives.
        return shadowOf(activity).getResultIntent().getParcelableExtra(PickLocationActivity.Companion.getResultKey());
    }

    @Test
    public void eventFormPicksAPlaceEditedOnTheEditScreen() {
        ObjectNode member = app.signIn();
        // A stored game of team "7" with a venue name and address; the pick intent below names the
        // same team, and the search "oval" is expected to list this venue beside the geocoded
        // place.
        ObjectNode game = app.backend.object().put("team_id", "7").put("location_name", "Riverside Oval").put("address", "2 River Rd");
        app.backend.insert("games", game);
        PickLocationActivity pick = start(PickLocationActivity.Companion.createPickIntent(RuntimeEnvironment.getApplication(), member.get("id").asText(), "7"));

        ((SearchView) pick.findViewById(R.id.locationSearchView)).setQuery("oval", false);
        clickRow(pick, "Riverside Oval");
        // Choosing a past venue returns its stored address without going through an edit screen.
        assertEquals("2 River Rd", result(pick).getAddress());

        // A fresh picker is needed because the first one has finished.
        pick = start(PickLocationActivity.Companion.createPickIntent(RuntimeEnvironment.getApplication(), member.get("id").asText(), "7"));
        ((SearchView) pick.findViewById(R.id.locationSearchView)).setQuery("oval", false);
        clickRow(pick, "Oval Park");
        // Choosing the geocoded place opens the edit screen instead of finishing.
        Intent editIntent = TestApp.nextActivity();
        EditLocationActivity edit = Robolectric.buildActivity(EditLocationActivity.class, editIntent).setup().get();
        TestApp.idleUntil("the place", () -> "Oval Park".contentEquals(((TextView) edit.findViewById(R.id.venueNameInput)).getText()));
        TestApp.type(edit, R.id.venueNameInput, "Oval Park North");
        shadowOf(edit).clickMenuItem(R.id.action_complete);
        // The edited venue is handed back by hand; the picker then finishes with the new name and
        // the geocoder's coordinates as "latitude,longitude".
        shadowOf(pick).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        Location picked = result(pick);
        assertEquals("Oval Park North", picked.getLocationName());
        assertEquals("-33.5,151.2", picked.getLocationData());
    }

    @Test
    public void teamAddressPickReturnsThePlaceAtOnce() {
        app.signIn();
        // The edit intent's "Oval" seeds the search, so no query is typed in this test.
        PickLocationActivity pick = start(PickLocationActivity.Companion.createEditIntent(RuntimeEnvironment.getApplication(), "Oval"));

        clickRow(pick, "Oval Park");

        Location picked = result(pick);
        // The address is the geocoder's two address lines joined with ", ".
        assertEquals("Oval Park, 1 Main St, Springfield", picked.getAddress());
        assertEquals("-33.5,151.2", picked.getLocationData());
    }

    @Test
    public void teamAddressPickStaysOpenWhenThePlaceLookupFails() {
        app.signIn();
        PickLocationActivity pick = start(PickLocationActivity.Companion.createEditIntent(RuntimeEnvironment.getApplication(), "Oval"));
        // The wait is on the adapter's data rather than on a row, so the lookup table is cleared
        // only after a prediction for "Oval Park" exists.
        TestApp.idleUntil("the search", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !pick.getResultsAdapter().getLocations().isEmpty();
        });
        // Places no longer knows the place id of the prediction shown
        ReflectionHelpers.<Map<?, ?>>getStaticField(GeoDataClient.class, "places").clear();

        clickRow(pick, "Oval Park");

        // Half a second gives a lookup that did complete time to finish the picker; the assertion
        // expects the picker to be still open.
        TestApp.idleFor(500);
        assertFalse(pick.isFinishing());
    }
}

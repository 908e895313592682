/*
 * Drives the event form as a manager under Robolectric and checks what reaches the backend when a
 * new training is saved. trainingForm has to run first, in a fixed order: it seeds a manager,
 * opens the add-training action on today's schedule row, keeps the proposed time, names the
 * session and returns a picked place as an activity result. pick then works the duration or
 * arrival picker, and saved taps complete and reads the single stored training. JUnit builds a new
 * instance for each test, so each test gets its own TestApp rule.
 */
package com.ixbeto.teamstuff.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.events.CreateOrEditEventActivity;
import com.ixbeto.teamstuff.events.EventData;
import com.ixbeto.teamstuff.location.PickLocationActivity;
import com.ixbeto.teamstuff.model.data.Location;
import com.ixbeto.teamstuff.schedule.ScheduleActivity;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventFormPickersTest {

    @Rule
    public TestApp app = new TestApp();

    /** Opens the picker behind the form's field, sets hours and the minute step, and confirms. */
    private static void pick(CreateOrEditEventActivity form, int fieldId, int hours, int minuteStep) {
        form.findViewById(fieldId).performClick();
        // The click opens the dialog asynchronously, so the wait needs an AlertDialog that is
        // showing and holds hour_picker. Otherwise a stale dialog, such as the earlier time
        // picker, could be taken as the latest one.
        TestApp.idleUntil("the duration picker", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.hour_picker) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.hour_picker)).setValue(hours);
        ((NumberPicker) picker.findViewById(R.id.minute_picker)).setValue(minuteStep);
        ((AlertDialog) picker).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Gives the confirm handler time to write the picked value back into the form before the
        // next pick or the save.
        TestApp.idleFor(100);
    }

    /** A manager's new training from today's schedule row, its time and place set. */
    private CreateOrEditEventActivity trainingForm(Location place) {
        // Only the constructor's effect on the backend is wanted; the object itself is discarded.
        new EventData(app.backend, app.signIn(), "manager");
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        // The add button sits inside a row of scheduleList, so it can only be found once the list
        // has loaded that row.
        TestApp.idleUntil("today's empty row", () -> schedule.findViewById(R.id.scheduleList).findViewById(R.id.addTraining) != null);
        schedule.findViewById(R.id.scheduleList).findViewById(R.id.addTraining).performClick();
        CreateOrEditEventActivity form = TestApp.startNext(CreateOrEditEventActivity.class);
        // An enabled session-name field is the sign that the form has loaded; the fixed idle
        // afterwards lets the remaining async work settle.
        TestApp.idleUntil("the form", () -> form.findViewById(R.id.event_edit_sessionname).isEnabled());
        TestApp.idleFor(500);
        form.findViewById(R.id.event_edit_time).performClick();
        // Confirming the time picker unchanged keeps whatever time the form proposed.
        TestApp.idleUntil("the time picker", () -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        ((EditText) form.findViewById(R.id.event_edit_sessionname)).setText("Sprints");
        form.findViewById(R.id.event_edit_location_where_name).performClick();
        // The tap starts the location picker; instead of driving it, the test answers that pending
        // request with RESULT_OK and the place under the result key, as if the user had chosen it.
        shadowOf(form).receiveResult(TestApp.nextActivity(), Activity.RESULT_OK,
                new Intent().putExtra(PickLocationActivity.Companion.getResultKey(), place));
        TestApp.idleFor(200);
        return form;
    }

    private ObjectNode saved(CreateOrEditEventActivity form) {
        shadowOf(form).clickMenuItem(R.id.action_complete);
        // Waits for exactly one stored training, which is why index 0 is returned.
        TestApp.idleUntil("the saved training", () -> app.backend.all("trainings").size() == 1);
        return app.backend.all("trainings").get(0);
    }

    /** A coach sets a training's length (minute steps of 1) and arrival time (steps of 5): both are saved in seconds. */
    @Test
    public void durationAndArrivalPickedOnTheEventFormAreSaved() {
        // The fields that hold coordinates and a country code in the next test are empty here, so
        // no time-zone picker is awaited.
        CreateOrEditEventActivity form = trainingForm(new Location("Oval", "2 Park Rd", "", "", "", false));
        // Duration uses minute steps of 1: 1 hour plus 30 minutes is 90 minutes, stored as 5400
        // seconds.
        pick(form, R.id.event_edit_duration, 1, 30);
        // Arrival uses steps of 5 minutes: 0 hours plus 9 × 5 is 45 minutes, stored as 2700
        // seconds.
        pick(form, R.id.event_edit_arrival, 0, 9);

        ObjectNode training = saved(form);
        assertEquals(90 * 60, training.path("duration_in_seconds").asInt());
        assertEquals(45 * 60, training.path("meet_period_in_seconds").asInt());
    }

    /** A venue in another time zone: the form asks which zone the time is in (device's or venue's, at once; all, once loaded). */
    @Test
    public void aVenueInAnotherZoneAsksForTheTimeZone() {
        TimeZone device = TimeZone.getDefault();
        // Fixing the device zone to UTC makes the venue's zone differ whatever machine runs the
        // test; the finally block restores it so later tests are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            CreateOrEditEventActivity form = trainingForm(new Location("Harbour Oval", "Sydney", "", "-33.87,151.21", "AU", false));
            // The form opens this picker by itself after the place is set, so the test only waits
            // for the dialog that holds default_timezones.
            TestApp.idleUntil("the time zone picker", () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.default_timezones) != null);
            Dialog picker = ShadowDialog.getLatestDialog();
            ListView all = picker.findViewById(R.id.timezones);
            // The full zone list fills after the defaults; more than 20 entries is taken as the
            // sign it has loaded.
            TestApp.idleUntil("all zones", () -> all.getAdapter() != null && all.getAdapter().getCount() > 20);
            ListView defaults = picker.findViewById(R.id.default_timezones);
            assertEquals(View.VISIBLE, defaults.getVisibility());
            // The two defaults are the device's zone and the venue's zone.
            assertEquals(2, defaults.getAdapter().getCount());
            // The order of the two is not assumed: each item is a map, and the loop clicks
            // whichever one has the wanted "id".
            for (int i = 0; i < 2; i++) {
                if ("Etc/GMT-10".equals(((java.util.Map<?, ?>) defaults.getAdapter().getItem(i)).get("id"))) {
                    defaults.performItemClick(null, i, i);
                }
            }

            // The zone that was clicked is the one saved with the training.
            assertEquals("Etc/GMT-10", saved(form).path("timezone").asText());
        } finally {
            TimeZone.setDefault(device);
        }
    }
}

/*
 * Drives the create-and-edit event screen from end to end. Each test opens the schedule or the
 * event screen and taps through the floating action button or a schedule row to reach
 * CreateOrEditEventActivity. It then fills the form, taps the complete menu item and checks the
 * records held by the TestApp rule's backend. setUp signs in and makes the member manager of team
 * "Lions" with a current season, so saved events can be checked against that team and season.
 * Under Robolectric a started activity is only recorded, so the tests take its intent from TestApp
 * and hand results back themselves with receiveResult.
 */
package com.ixbeto.teamstuff.events;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.location.PickLocationActivity;
import com.ixbeto.teamstuff.model.data.Location;
import com.ixbeto.teamstuff.schedule.ScheduleActivity;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.ixbeto.teamstuff.events.EventData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateOrEditEventActivityTest {
    /**
     * JUnit runs this rule around every test, which supplies the backend and the signed-in member
     * the tests share.
     */
    @Rule public TestApp app = new TestApp();
    private ObjectNode me;
    private EventData data;

    @Before
    public void setUp() {
        me = app.signIn();
        // The manager role is what the tests below depend on to reach the FAB menus that create
        // and edit events.
        data = new EventData(app.backend, me, "manager");
    }

    @Test
    public void newGameFromTheScheduleIsSaved() {
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        // Waits until the fifth FAB menu item exists, so the menu is fully built before the FAB
        // and its first item are clicked.
        TestApp.idleUntil("the admin menu", () -> schedule.findViewById(R.id.fab_menu_5) != null);
        schedule.findViewById(R.id.fab).performClick();
        schedule.findViewById(R.id.fab_menu_1).performClick();
        // nextActivity hands over the intent that the schedule started, and the create screen is
        // then built from it so the schedule's extras reach the form.
        Intent intent = TestApp.nextActivity();
        CreateOrEditEventActivity create = Robolectric.buildActivity(CreateOrEditEventActivity.class, intent).setup().get();
        // The team label reading "Lions", the team from setUp, shows that the form has loaded its
        // team.
        TestApp.idleUntil("the team", () -> "Lions".equals(((android.widget.TextView) create.findViewById(R.id.event_edit_team_text)).getText().toString()));
        // Lets a further second of queued work run before the form is touched.
        TestApp.idleFor(1000);
        create.findViewById(R.id.event_edit_time).performClick();
        TestApp.idleUntil("the time picker", () -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker is set to 18:30, and the positive button then applies that time to the form.
        picker.updateTime(18, 30);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        ((EditText) create.findViewById(R.id.event_edit_opposition)).setText("Tigers");
        create.findViewById(R.id.event_edit_location_where_name).performClick();
        // Tapping the location name starts the location picker for a result, so its intent is
        // taken here and checked against PickLocationActivity.
        Intent pick = TestApp.nextActivity();
        assertEquals(PickLocationActivity.class.getName(), pick.getComponent().getClassName());
        Location park = new Location("Central Park", "1 Park Rd", "", "", "", false);
        // Delivers a picked Location under the picker's result key, as if the user had chosen it.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(PickLocationActivity.Companion.getResultKey(), park));
        TestApp.idleFor(500);
        shadowOf(create).clickMenuItem(R.id.action_complete);
        // Saving is asynchronous, so the test polls until the games collection holds exactly one
        // record.
        TestApp.idleUntil("the saved game", () -> app.backend.all("games").size() == 1);
        ObjectNode game = app.backend.all("games").get(0);
        assertEquals("Tigers", game.path("opposition").asText());
        assertEquals("Central Park", game.path("location_name").asText());
        // A new game from the schedule is tied to the team's current season that setUp created.
        assertEquals(data.seasonId, game.path("season_id").asText());
    }

    @Test
    public void newTrainingFromTodaysEmptyRowIsSaved() {
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        // The add-training control only exists inside today's empty row, so finding it shows that
        // the schedule has loaded and has no event today.
        TestApp.idleUntil("today's empty row", () -> schedule.findViewById(R.id.scheduleList).findViewById(R.id.addTraining) != null);
        schedule.findViewById(R.id.scheduleList).findViewById(R.id.addTraining).performClick();
        CreateOrEditEventActivity create = TestApp.startNext(CreateOrEditEventActivity.class);
        // The session-name field turning enabled is taken as the sign that the form is ready for
        // input.
        TestApp.idleUntil("the form", () -> create.findViewById(R.id.event_edit_sessionname).isEnabled());
        create.findViewById(R.id.event_edit_time).performClick();
        // The positive button is tapped without setting a time, so the picker's initial time is
        // kept.
        TestApp.idleUntil("the time picker", () -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        ((EditText) create.findViewById(R.id.event_edit_sessionname)).setText("Sprints");
        create.findViewById(R.id.event_edit_location_where_name).performClick();
        // The result goes straight back to the location picker's intent, without checking which
        // screen it targets.
        shadowOf(create).receiveResult(TestApp.nextActivity(), Activity.RESULT_OK,
                new Intent().putExtra(PickLocationActivity.Companion.getResultKey(), new Location("Oval", "2 Park Rd", "", "", "", false)));
        shadowOf(create).clickMenuItem(R.id.action_complete);
        TestApp.idleUntil("the saved training", () -> app.backend.all("trainings").size() == 1);
        ObjectNode training = app.backend.all("trainings").get(0);
        assertEquals("Sprints", training.path("name").asText());
        // A new training is tied to the team from setUp.
        assertEquals(data.teamId, training.path("team_id").asText());
    }

    /** The manager opens the game and the edit form from the event screen's FAB. */
    private CreateOrEditEventActivity editFromTheEventScreen(EventActivity event) {
        // The event screen fills its FAB menu after it loads, so the first item must exist before
        // the FAB is opened.
        TestApp.idleUntil("the manager's menu", () -> event.findViewById(R.id.fab_menu_1) != null);
        event.findViewById(R.id.fab).performClick();
        event.findViewById(R.id.fab_menu_1).performClick();
        CreateOrEditEventActivity edit = TestApp.startNext(CreateOrEditEventActivity.class);
        // The opposition field turns enabled only once the game has been loaded into the form.
        TestApp.idleUntil("the form", () -> edit.findViewById(R.id.event_edit_opposition).isEnabled());
        return edit;
    }

    @Test
    public void editedOppositionIsSaved() {
        // soon() places the game a few minutes ahead, so the schedule's first load lists it.
        ObjectNode game = data.game("Tigers", EventData.soon());
        EventActivity event = EventData.openFromSchedule();
        CreateOrEditEventActivity edit = editFromTheEventScreen(event);
        ((EditText) edit.findViewById(R.id.event_edit_opposition)).setText("Bears");
        shadowOf(edit).clickMenuItem(R.id.action_complete);
        // The edit screen finishes only after the save, and the result code it sets is checked
        // next.
        TestApp.idleUntil("the saved change", edit::isFinishing);
        assertEquals("Bears", game.path("opposition").asText());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    @Test
    public void deletedGameLeavesTheEventScreen() {
        ObjectNode game = data.game("Tigers", EventData.soon());
        EventActivity event = EventData.openFromSchedule();
        Intent editIntent = shadowOf(event).peekNextStartedActivity();
        CreateOrEditEventActivity edit = editFromTheEventScreen(event);
        edit.findViewById(R.id.delete_button_label).performClick();
        // The delete dialog is a child of the fragment tagged "CreateOrEditEventFragment", so it
        // is looked up in that fragment's child manager, not the activity's.
        android.support.v4.app.FragmentManager fragments = edit.getSupportFragmentManager().findFragmentByTag("CreateOrEditEventFragment").getChildFragmentManager();
        TestApp.idleUntil("the dialog", () -> fragments.findFragmentByTag("DeleteDialog") != null);
        android.support.v4.app.Fragment dialog = fragments.findFragmentByTag("DeleteDialog");
        // The confirm button inside the dialog's own view carries out the delete.
        dialog.getView().findViewById(R.id.deleteEventConfirm).performClick();
        TestApp.idleUntil("the delete", edit::isFinishing);
        // backend.get returns null for an id that was removed.
        assertNull(app.backend.get("games", game.get("id").asText()));
        // The event screen started the edit for a result, so the test takes that intent and passes
        // back the edit screen's result code and data, as the system does on finish.
        Intent started = shadowOf(event).getNextStartedActivityForResult().intent;
        shadowOf(event).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        TestApp.idleUntil("the event screen to close", event::isFinishing);
        // The event screen closes with EXTRA_IS_DELETED set, which tells its own caller that the
        // game is gone.
        assertTrue(shadowOf(event).getResultIntent().getBooleanExtra(EventActivity.EXTRA_IS_DELETED, false));
    }
}

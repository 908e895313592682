/*
 * Tests club events for a member of club "Rovers". setUp stores the club with the member inside
 * its embedded membership list, along with a two-hour dinner that has a friends-and-family
 * invitation and one no_response roster entry for the member. The tests reach the dinner three
 * ways: from a schedule row, by building ClubEventActivity straight from an intent, and through
 * RsvpClubEventActivity. Each then checks the roster entry's status or the extra_people record
 * that the screen saved.
 */
package com.ixbeto.teamstuff.events.clubs;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.util.StdDateFormat;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.events.EventData;
import com.ixbeto.teamstuff.schedule.ScheduleActivity;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Date;

import static com.ixbeto.teamstuff.events.EventData.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClubEventActivityTest {
    @Rule public TestApp app = new TestApp();
    private ObjectNode me;
    private ObjectNode club;
    private ObjectNode dinner;

    /** A club the member belongs to, with its dinner (friends and family invited) on the member's roster. */
    @Before
    public void setUp() {
        me = app.signIn();
        club = app.backend.insert("clubs", app.backend.object().put("name", "Rovers"));
        // Club membership is stored as an array inside the club record, not in a separate
        // collection.
        club.putArray("club_memberships").addObject().put("member_id", me.get("id").asText()).put("member_type", "member");
        dinner = app.backend.object().put("club_id", club.get("id").asText()).put("type", "ClubEvent").put("name", "Dinner")
                .put("event_description", "Season dinner").put("duration_in_seconds", 7200)
                .put("date_and_time", new StdDateFormat().format(new Date(EventData.soon())));
        // The guest tests below expect an invitation that lets family and friends come.
        dinner.putArray("invitations").addObject().put("family_and_friends_invited", true);
        // insert returns the stored record with its id, which replaces the draft.
        dinner = app.backend.insert("club_events", dinner);
        // Club events do not go through EventData.event, so the member's roster entry is inserted
        // here by hand.
        app.backend.insert("roster_entries", app.backend.object().put("event_id", dinner.get("id").asText())
                .put("member_id", me.get("id").asText()).put("status", "no_response"));
    }

    private ObjectNode entry() {
        // setUp creates just one roster entry for the dinner, so the first entry is the member's.
        return app.backend.where("roster_entries", "event_id", dinner.get("id").asText()).get(0);
    }

    @Test
    public void scheduleRowOpensTheClubEventAndATapSavesAttendance() {
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        // The dinner's row shows the club name and the event name joined by " - ".
        TestApp.idleUntil("the dinner row", () -> text(schedule.findViewById(R.id.scheduleList), "Rovers - Dinner") != null);
        schedule.findViewById(R.id.scheduleList).findViewById(R.id.contentGroup).performClick();
        ClubEventActivity event = TestApp.startNext(ClubEventActivity.class);
        TestApp.idleUntil("the dinner", () -> "Dinner".equals(((android.widget.TextView) event.findViewById(R.id.eventName)).getText().toString()));
        // Waits until the roster has bound a profile photo, which is the one tapped next.
        TestApp.idleUntil("the roster", () -> event.findViewById(R.id.recycler).findViewById(R.id.profilePhoto) != null);
        // Tapping the member's photo records an answer for that member.
        event.findViewById(R.id.recycler).findViewById(R.id.profilePhoto).performClick();
        // Runs the main looper's tasks that are due within the next three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestApp.idleUntil("the saved answer", () -> "attending".equals(entry().path("status").asText()));
    }

    @Test
    public void guestsAreSavedFromTheExtraPeopleRow() {
        // The screen is opened straight from an intent that carries the club id and event id
        // extras, skipping the schedule.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ClubEventActivity.class)
                .putExtra(ClubEventActivity.ClubEventExtras.getClubIdKey(), club.get("id").asText())
                .putExtra(ClubEventActivity.ClubEventExtras.getEventIdKey(), dinner.get("id").asText());
        ClubEventActivity event = Robolectric.buildActivity(ClubEventActivity.class, intent).setup().get();
        android.support.v7.widget.RecyclerView list = event.findViewById(R.id.recycler);
        // The adapter is null until the data loads, and each poll scrolls to the last position so
        // the rows near the end get laid out and can be found.
        TestApp.idleUntil("the guests row", () -> {
            if (list.getAdapter() == null) return false;
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return text(list, "Extra people") != null;
        });
        View row = text(list, "Extra people");
        // Climbs from the matched TextView up to the list's direct child, which is the row that
        // takes the click.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();
        TestApp.idleUntil("the guests dialog", () -> event.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ExtraMembersDialogFragment));
        View dialog = event.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ExtraMembersDialogFragment).findFirst().get().getView();
        // One tap on the adult plus button and two on the child plus button should store 1 adult
        // and 2 children.
        dialog.findViewById(R.id.adultStepper).findViewById(R.id.stepperPlus).performClick();
        dialog.findViewById(R.id.childStepper).findViewById(R.id.stepperPlus).performClick();
        dialog.findViewById(R.id.childStepper).findViewById(R.id.stepperPlus).performClick();
        dialog.findViewById(R.id.save).performClick();
        // The guests are saved as a single extra_people record.
        TestApp.idleUntil("the saved guests", () -> app.backend.all("extra_people").size() == 1);
        ObjectNode guests = app.backend.all("extra_people").get(0);
        assertEquals(1, guests.path("adults").asInt());
        assertEquals(2, guests.path("children").asInt());
    }

    @Test
    public void rsvpFromTheAlertSavesAttendanceAndGuests() {
        // The RSVP screen takes the same club and event extras under its own keys.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RsvpClubEventActivity.class)
                .putExtra(RsvpClubEventActivity.RsvpClubEventExtras.getClubIdKey(), club.get("id").asText())
                .putExtra(RsvpClubEventActivity.RsvpClubEventExtras.getEventIdKey(), dinner.get("id").asText());
        RsvpClubEventActivity rsvp = Robolectric.buildActivity(RsvpClubEventActivity.class, intent).setup().get();
        TestApp.idleUntil("the member grid", () -> rsvp.findViewById(R.id.gridLayout).findViewById(R.id.profilePhoto) != null);
        ((android.view.ViewGroup) rsvp.findViewById(R.id.gridLayout)).getChildAt(0).performClick();
        rsvp.findViewById(R.id.adultStepper).findViewById(R.id.stepperPlus).performClick();
        shadowOf(rsvp).clickMenuItem(R.id.action_complete);
        // The RSVP screen finishes once its answer and guest count are saved.
        TestApp.idleUntil("the saved answer", rsvp::isFinishing);
        assertEquals("attending", entry().path("status").asText());
        assertEquals(1, app.backend.all("extra_people").get(0).path("adults").asInt());
    }
}

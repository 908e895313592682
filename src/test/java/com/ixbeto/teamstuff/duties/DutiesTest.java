/*
 * Tests the duties screens against the backend: accepting one offered duty while declining
 * another, offering my duty to a teammate, and volunteering for an open duty. team() must run
 * first, because it fills the me, coach and game fields that duty and offer build on. open waits
 * until named rows are listed, and row climbs from a row's text to the row view so that its
 * buttons can be clicked.
 */
package com.ixbeto.teamstuff.duties;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.fasterxml.jackson.databind.util.StdDateFormat;
import com.ixbeto.teamstuff.teams.TeamData;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static com.ixbeto.teamstuff.testing.TestApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DutiesTest {
    @Rule
    public TestApp app = new TestApp();

    /**
     * Set by team(); null until it has run.
     */
    private ObjectNode me;
    private ObjectNode coach;
    private ObjectNode game;

    /** Sam plays for the Lions, whose coach runs a game next week. */
    private void team() {
        me = app.signIn();
        coach = app.backend.addMember("coach@teamstuff.test", TestApp.PASSWORD, "Coach");
        ObjectNode team = TeamData.team(app.backend, "Lions", coach, "coach");
        TeamData.join(app.backend, team.get("id").asText(), me, "player");
        // The game starts 7 × 86,400,000 ms (a week) from now, lasts 3600 seconds and is in UTC,
        // so it shows as upcoming.
        game = app.backend.insert("games", app.backend.object().put("team_id", team.get("id").asText())
                .put("season_id", team.get("current_season_id").asText()).put("type", "Game").put("opposition", "Hawks")
                .put("duration_in_seconds", 3600).put("timezone", "UTC")
                .put("date_and_time", new StdDateFormat().format(new Date(System.currentTimeMillis() + 7 * 86400000L))));
    }

    private ObjectNode duty(String name, ObjectNode holder) {
        ObjectNode duty = app.backend.object().put("event_id", game.get("id").asText()).put("name", name);
        // With a null holder no member_id is written, which leaves the duty open.
        return app.backend.insert("duties", holder == null ? duty : duty.put("member_id", holder.get("id").asText()));
    }

    private ObjectNode offer(ObjectNode duty, ObjectNode from, ObjectNode to) {
        // Each offer starts pending; the test only reads the status field back.
        return app.backend.insert("duty_transfers", app.backend.object().put("duty_id", duty.get("id").asText())
                .put("from_member_id", from.get("id").asText()).put("to_member_id", to.get("id").asText())
                .put("status", "pending").put("created_at", "2026-01-05T10:00:00.000+0000"));
    }

    private MyDutiesActivity open(String... names) {
        MyDutiesActivity screen = Robolectric.buildActivity(MyDutiesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyDutiesActivity.class)).setup().get();
        // The wait needs every given name to be listed; with no names it is met at once.
        idleUntil("the duties", () -> {
            for (String name : names) {
                if (TestApp.findText(screen.findViewById(R.id.list), name) == null) {
                    return false;
                }
            }
            return true;
        });
        return screen;
    }

    /** The list row showing the text. */
    private static View row(MyDutiesActivity screen, String text) {
        View view = TestApp.findText(screen.findViewById(R.id.list), text);
        // Walks up to the direct child of the RecyclerView, which is the row. The text must be on
        // screen, because the walk starts from the found view.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void acceptsOneOfferedDutyAndDeclinesAnother() {
        team();
        ObjectNode oranges = duty("Oranges", coach);
        ObjectNode drinks = duty("Drinks", coach);
        ObjectNode first = offer(oranges, coach, me);
        ObjectNode second = offer(drinks, coach, me);
        MyDutiesActivity screen = open("Oranges", "Drinks");
        row(screen, "Oranges").findViewById(R.id.success_btn).performClick();
        // The wait reads the node that insert returned, so it relies on the backend updating that
        // same node.
        idleUntil("the acceptance", () -> "accepted".equals(first.get("status").asText()));
        // Accepting reloads the list, so the old Drinks row may be gone; the test waits for Drinks
        // to show again before looking up its row.
        idleUntil("the list again", () -> TestApp.findText(screen.findViewById(R.id.list), "Drinks") != null);
        row(screen, "Drinks").findViewById(R.id.cancel_btn).performClick();
        idleUntil("the refusal", () -> "declined".equals(second.get("status").asText()));
        // The accepted duty moves to me, and the declined one stays with the coach.
        assertEquals(me.get("id").asText(), oranges.get("member_id").asText());
        assertEquals(coach.get("id").asText(), drinks.get("member_id").asText());
    }

    @Test
    public void offersMyDutyToATeammate() {
        team();
        ObjectNode oranges = duty("Oranges", me);
        MyDutiesActivity screen = open("Oranges");
        row(screen, "Oranges").findViewById(R.id.container).performClick();
        TransferDutyActivity transfer = TestApp.startNext(TransferDutyActivity.class);
        // The coach is my only teammate, so once a teammate is picked and the button is enabled,
        // the offer can only go to the coach.
        idleUntil("the teammate picked", () -> transfer.findViewById(R.id.btn).isEnabled());
        transfer.findViewById(R.id.btn).performClick();
        idleUntil("the offer", () -> !app.backend.all("duty_transfers").isEmpty());
        ObjectNode offer = app.backend.all("duty_transfers").get(0);
        assertEquals(oranges.get("id").asText(), offer.get("duty_id").asText());
        assertEquals(coach.get("id").asText(), offer.get("to_member_id").asText());
        assertEquals("pending", offer.get("status").asText());
    }

    @Test
    public void volunteersForAnOpenDuty() {
        team();
        ObjectNode oranges = duty("Oranges", null);
        MyDutiesActivity screen = Robolectric.buildActivity(MyDutiesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyDutiesActivity.class)).setup().get();
        // With only an open duty, the list shows a volunteer button instead of my duty rows.
        idleUntil("the volunteer button", () -> screen.findViewById(R.id.list).findViewById(R.id.btn) != null);
        screen.findViewById(R.id.list).findViewById(R.id.btn).performClick();
        ChooseDutiesActivity choose = TestApp.startNext(ChooseDutiesActivity.class);
        idleUntil("the open duty", () -> TestApp.findText(choose.findViewById(R.id.dutyList), "Oranges") != null);
        TestApp.findText(choose.findViewById(R.id.dutyList), "Oranges").performClick();
        shadowOf(choose).clickMenuItem(R.id.action_complete);
        // path is used because member_id is absent until the duty is taken.
        idleUntil("the duty taken", () -> me.get("id").asText().equals(oranges.path("member_id").asText()));
    }
}

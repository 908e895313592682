/*
 * Robolectric tests of the team schedule tab as a manager. Each test seeds one game, a bye or a
 * real game with an upcoming or past date, then opens TeamActivity on the schedule tab. The tests
 * delete the bye, add a game through the create screen with its date, time and location pickers,
 * tap the past header, and enter a past game's score. Child activities are built from the captured
 * intent, and their result is handed back to the schedule screen so it reloads and shows the
 * change.
 */
package com.ixbeto.teamstuff.teams.schedule;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.events.CreateOrEditEventActivity;
import com.ixbeto.teamstuff.events.score.ChangeScoreActivity;
import com.ixbeto.teamstuff.location.PickLocationActivity;
import com.ixbeto.teamstuff.model.data.Location;
import com.ixbeto.teamstuff.teams.TeamActivity;
import com.ixbeto.teamstuff.teams.TeamData;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.ixbeto.teamstuff.teams.TeamData.tab;
import static com.ixbeto.teamstuff.teams.TeamData.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TeamScheduleTest {
    @Rule
    public TestApp app = new TestApp();

    private String teamId;

    /**
     * Uses the helper's default date, which these tests treat as upcoming.
     */
    private TeamActivity openScheduleAsManager(boolean bye) {
        return openScheduleAsManager(bye, "2030-03-01T09:00:00Z");
    }

    /**
     * Seeds exactly one game, against the Hawks, in the team's current season. teamId is set as a
     * side effect, and the same date is used for both the start and whistle time fields.
     */
    private TeamActivity openScheduleAsManager(boolean bye, String date) {
        ObjectNode me = app.signIn();
        ObjectNode team = TeamData.team(app.backend, "Falcons", me, "manager");
        teamId = team.get("id").asText();
        app.backend.insert("games", app.backend.object().put("team_id", teamId).put("season_id", team.get("current_season_id").asText())
                .put("type", "Game").put("bye", bye).put("opposition", "Hawks").put("date_and_time", date).put("whistle_time", date));
        return TeamData.open(teamId, TeamActivity.Companion.getScheduleTab());
    }

    @Test
    public void managerDeletesABye() {
        TeamActivity screen = openScheduleAsManager(true);
        View schedule = tab(screen, TeamScheduleFragment.class).getView();
        // Byes are found by the localized bye label, because a bye row has no opposition text to
        // match.
        TeamData.clickText(schedule, screen.getString(R.string.bye));
        TestApp.idleFor(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteBtn).performClick();
        // Waits for the backend delete first, then for the list to drop the bye, since the screen
        // updates after the delete completes.
        TestApp.idleUntil("the bye deleted", () -> app.backend.all("games").isEmpty());
        TestApp.idleUntil("the bye gone", () -> !texts(schedule).contains(screen.getString(R.string.bye)));
    }

    @Test
    public void managerAddsAGameThatTheScheduleThenLists() {
        TeamActivity screen = openScheduleAsManager(false);
        screen.findViewById(R.id.fab).performClick();
        screen.findViewById(R.id.fab_menu_2).performClick();
        Intent intent = TestApp.nextActivity();
        CreateOrEditEventActivity create = Robolectric.buildActivity(CreateOrEditEventActivity.class, intent).setup().get();
        // Gives the create screen time to finish loading before its fields are tapped.
        TestApp.idleFor(1000);
        create.findViewById(R.id.event_edit_date).performClick();
        // Each picker is confirmed with its positive button, which accepts the default date or
        // time it shows.
        TestApp.idleUntil("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        create.findViewById(R.id.event_edit_time).performClick();
        TestApp.idleUntil("the time picker", () -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        ((EditText) create.findViewById(R.id.event_edit_opposition)).setText("Tigers");
        // Picking a location launches another activity. Its result is faked with a Location built
        // here, so the real picker never runs.
        create.findViewById(R.id.event_edit_location_where_name).performClick();
        Intent pick = TestApp.nextActivity();
        Location park = new Location("Central Park", "1 Park Rd", "", "", "", false);
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(PickLocationActivity.Companion.getResultKey(), park));
        TestApp.idleFor(500);
        shadowOf(create).clickMenuItem(R.id.action_complete);
        // The seeded game makes the expected count two, and the create screen must also have
        // finished before the result is read.
        TestApp.idleUntil("the saved game", () -> app.backend.all("games").size() == 2 && create.isFinishing());
        // Index 1 assumes the backend lists games in insertion order, so this is the newly created
        // game.
        assertEquals(teamId, app.backend.all("games").get(1).get("team_id").asText());

        // The create screen's own result code and intent are passed back, so the schedule reloads
        // just as it would after a real return.
        shadowOf(screen).receiveResult(intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        TestApp.idleUntil("the new game listed", () -> texts(tab(screen, TeamScheduleFragment.class).getView()).contains("Tigers"));
    }

    /** With only a past game, the manager taps the past header; the past game stays listed. */
    @Test
    public void tappingThePastHeaderWithNothingUpcomingKeepsThePastGames() {
        // This date is treated as past, so the list has no upcoming games.
        TeamActivity screen = openScheduleAsManager(false, "2026-01-10T09:00:00Z");
        View schedule = tab(screen, TeamScheduleFragment.class).getView();
        schedule.findViewById(R.id.headerRight).performClick();
        TestApp.idleFor(200);
        assertTrue(texts(schedule).contains("Hawks"));
        // Both the Hawks game and the past events header must still be shown after the tap.
        assertTrue(texts(schedule).contains(screen.getString(R.string.past_events)));
    }

    @Test
    public void managerEntersAPastGamesScore() {
        TeamActivity screen = openScheduleAsManager(false, "2026-01-10T09:00:00Z");
        // A past game with no score shows "0 : 0", and tapping it opens the score screen.
        TeamData.clickText(tab(screen, TeamScheduleFragment.class).getView(), "0 : 0");
        Intent intent = TestApp.nextActivity();
        ChangeScoreActivity score = Robolectric.buildActivity(ChangeScoreActivity.class, intent).setup().get();
        ((EditText) score.findViewById(R.id.weScoredInput)).setText("3");
        ((EditText) score.findViewById(R.id.theyScoredInput)).setText("1");
        // Lets the score inputs settle before the menu save reads them.
        TestApp.idleFor(300);
        shadowOf(score).clickMenuItem(R.id.action_complete);
        TestApp.idleUntil("the saved score", score::isFinishing);
        // path returns a missing node instead of null, so a score that was never saved fails the
        // equality check rather than throwing.
        assertEquals("3", app.backend.all("games").get(0).path("our_score").asText());
        shadowOf(screen).receiveResult(intent, shadowOf(score).getResultCode(), shadowOf(score).getResultIntent());
        // After the result is handed back, the list must show the new score with ours first.
        TestApp.idleUntil("the new score", () -> texts(tab(screen, TeamScheduleFragment.class).getView()).contains("3 : 1"));
    }
}

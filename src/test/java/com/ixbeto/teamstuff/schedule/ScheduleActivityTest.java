/*
 * Robolectric tests of the schedule screen against the test backend. setUp signs in a manager,
 * builds EventData for that member and adds one game against Tigers at a fixed near-future time.
 * Each test then opens ScheduleActivity and polls with TestApp.idleUntil until rows appear. The
 * tests cover the attendance sheet, reloading from the drawer, mass deletion through
 * DeleteScheduleEventsActivity, a player's share-only FAB, the map sheet and deleting a bye. The
 * helpers answerComing and massDelete drive multi-step flows, and massDelete keeps the intent it
 * started in deleteIntent so a test can feed the result back to the schedule.
 */
package com.ixbeto.teamstuff.schedule;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.events.EventData;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ixbeto.teamstuff.events.EventData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {
    @Rule public TestApp app = new TestApp();
    private ObjectNode me;
    private EventData data;
    private ObjectNode game;
    /**
     * Read once per test instance, so the game, the calendar dot and later offsets such as at +
     * 60_000 all build on this same instant.
     */
    private final long at = EventData.soon();
    /**
     * Set by massDelete; adminDeletesTheMonthsGames needs this same intent to deliver the delete
     * screen's result back to the schedule.
     */
    private Intent deleteIntent;

    @Before
    public void setUp() {
        me = app.signIn();
        data = new EventData(app.backend, me, "manager");
        game = data.game("Tigers", at);
    }

    private ScheduleActivity open() {
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        // Opening waits for the Tigers row, so every test starts with the month's data loaded.
        TestApp.idleUntil("the game row", () -> text(schedule.findViewById(R.id.scheduleList), "Vs Tigers") != null);
        return schedule;
    }

    @Test
    public void monthShowsTheTeamsGames() {
        ScheduleActivity schedule = open();
        // The label's parent is the game row, so the attendance label is searched only inside that
        // row.
        View row = (View) text(schedule.findViewById(R.id.scheduleList), "Vs Tigers").getParent();
        // Before any answer is given, the row shows "Maybe".
        assertTrue(text(row, "Maybe") != null);
        // The week calendar marks the game's day with a dot.
        java.util.Calendar gameDay = java.util.Calendar.getInstance();
        gameDay.setTimeInMillis(at);
        String dayNumber = String.valueOf(gameDay.get(java.util.Calendar.DAY_OF_MONTH));
        // The day number is looked up in the calendar view, and the second child of its parent
        // cell is the dot; for example, a game on the 14th looks up the text "14".
        android.view.ViewGroup day = (android.view.ViewGroup) text(schedule.findViewById(R.id.calendarView), dayNumber).getParent();
        assertEquals(View.VISIBLE, day.getChildAt(1).getVisibility());
    }

    @Test
    public void pullingTheDrawerReloadsTheSchedule() throws Exception {
        ScheduleActivity schedule = open();
        // Hawks is added to the backend after the screen has loaded, so only a reload can show it.
        data.game("Hawks", at + 60_000);
        ((com.ixbeto.teamstuff.ui.DrawerListView) schedule.findViewById(R.id.left_drawer)).setRefreshing();
        // Refreshing the drawer must enqueue exactly one piece of background work, and running
        // that work is what fetches the new game.
        assertEquals(1, TestApp.runEnqueuedWork());
        TestApp.idleUntil("the new game", () -> text(schedule.findViewById(R.id.scheduleList), "Vs Hawks") != null);
    }

    /** Picks "coming" in the row's attendance sheet. */
    private void answerComing(ScheduleActivity schedule) {
        // Clicks the first attendance group found in the list, which in these tests is the Tigers
        // row.
        schedule.findViewById(R.id.scheduleList).findViewById(R.id.eventAttendanceGroup).performClick();
        TestApp.idleUntil("the sheet", () -> schedule.getSupportFragmentManager().findFragmentByTag(AttendanceSheet.TAG) != null);
        AttendanceSheet sheet = (AttendanceSheet) schedule.getSupportFragmentManager().findFragmentByTag(AttendanceSheet.TAG);
        // The sheet is a dialog fragment, so its buttons live in getDialog() rather than in the
        // activity's view tree.
        sheet.getDialog().findViewById(R.id.attendancePresent).performClick();
    }

    @Test
    public void attendanceSheetSavesTheAnswer() {
        ScheduleActivity schedule = open();
        answerComing(schedule);
        // Polls the backend's roster entry until its status becomes "attending", then checks the
        // row label and the "Attendance saved" note.
        TestApp.idleUntil("the saved answer", () -> "attending".equals(data.entry(game, me).path("status").asText()));
        assertTrue(text(schedule.findViewById(R.id.scheduleList), "Coming") != null);
        TestApp.idleUntil("the note", () -> TestApp.findText(schedule.findViewById(R.id.root), "Attendance saved") != null);
    }

    @Test
    public void anAnswerToADeletedGameTellsTheSaveFailed() {
        ScheduleActivity schedule = open();
        // The roster entry and then the game are removed from the backend while the screen still
        // shows the row, so saving the answer has nothing to update.
        app.backend.remove("roster_entries", data.entry(game, me).get("id").asText());
        app.backend.remove("games", game.get("id").asText());
        answerComing(schedule);
        TestApp.idleUntil("the note", () -> TestApp.findText(schedule.findViewById(R.id.root), "Save failed") != null);
    }

    /** Opens mass delete from the admin FAB's item, picks this month and waits for its events. */
    private DeleteScheduleEventsActivity massDelete(ScheduleActivity schedule, int fabItem) {
        // Waiting for fab_menu_5 to exist ensures the admin items are in place before the FAB is
        // opened.
        TestApp.idleUntil("the admin menu", () -> schedule.findViewById(R.id.fab_menu_5) != null);
        schedule.findViewById(R.id.fab).performClick();
        schedule.findViewById(fabItem).performClick();
        // The FAB item starts the delete screen; its intent is captured here and used to build
        // that activity by hand.
        deleteIntent = TestApp.nextActivity();
        DeleteScheduleEventsActivity delete = Robolectric.buildActivity(DeleteScheduleEventsActivity.class, deleteIntent).setup().get();
        TestApp.idleUntil("the team", () -> delete.getTeam() != null);
        // The start date field opens the range picker, taken as the only fragment. Applying it
        // picks this month, and the wait ends once events have loaded and the delete action is
        // visible.
        delete.findViewById(R.id.startDateInput).performClick();
        TestApp.idleUntil("the range dialog", () -> delete.getSupportFragmentManager().getFragments().size() > 0);
        DateRangePickerDialog dialog = (DateRangePickerDialog) delete.getSupportFragmentManager().getFragments().get(0);
        dialog.getView().findViewById(R.id.apply).performClick();
        TestApp.idleUntil("the delete action", () -> delete.getDeleteVisible() && !delete.getEvents().isEmpty());
        return delete;
    }

    @Test
    public void adminDeletesTheMonthsGames() {
        // The training keeps the month non-empty after the game is deleted, which gives the
        // reopened screen a row to wait for.
        data.training("Drills", EventData.soon() + 60_000);
        ScheduleActivity schedule = open();
        // fab_menu_4 deletes the month's games here, and the Drills training survives it; the
        // trainings test uses fab_menu_5 instead.
        DeleteScheduleEventsActivity delete = massDelete(schedule, R.id.fab_menu_4);
        shadowOf(delete).clickMenuItem(R.id.action_delete);
        TestApp.idleUntil("the delete", delete::isFinishing);
        assertNull(app.backend.get("games", game.get("id").asText()));
        // The delete screen's result code and intent are handed to the schedule by hand, keyed by
        // the intent that started that screen.
        shadowOf(schedule).receiveResult(deleteIntent, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
        TestApp.idleUntil("the row to go", () -> text(schedule.findViewById(R.id.scheduleList), "Vs Tigers") == null);
        // The month's cached schedule went with it: opening the schedule again doesn't bring the game back.
        ScheduleActivity again = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        TestApp.idleUntil("the month", () -> text(again.findViewById(R.id.scheduleList), "Lions - Drills") != null);
        assertNull(text(again.findViewById(R.id.scheduleList), "Vs Tigers"));
    }

    @Test
    public void trainingsTheBackendFailsToDeleteAreNotReportedDeleted() {
        ObjectNode drills = data.training("Drills", EventData.soon() + 60_000);
        ObjectNode sprints = data.training("Sprints", EventData.soon() + 120_000);
        DeleteScheduleEventsActivity delete = massDelete(open(), R.id.fab_menu_5);
        assertEquals(2, delete.getEvents().size());
        // Sprints is removed from the backend after the list has loaded, so deleting it fails
        // while deleting Drills succeeds.
        app.backend.remove("trainings", sprints.get("id").asText());
        shadowOf(delete).clickMenuItem(R.id.action_delete);
        TestApp.idleUntil("the delete", delete::isFinishing);
        assertEquals("Some changes could not be saved", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The result carries only the ids actually deleted, here just Drills, and the game is left
        // alone by this training delete.
        assertEquals(java.util.Arrays.asList(drills.get("id").asText()),
                shadowOf(delete).getResultIntent().getStringArrayListExtra(DeleteScheduleEventsActivity.getEXTRA_RESULT_EVENT_IDS()));
        assertTrue(app.backend.get("games", game.get("id").asText()) != null);
    }

    @Test
    public void aPlayersFabOnlySharesTheCalendar() {
        ObjectNode coach = app.backend.addMember("coach@teamstuff.test", "pw", "Coach");
        data.join(coach, "coach");
        // Demotes the signed-in member to player directly in the membership record before the
        // screen opens.
        app.backend.where("team_memberships", "member_id", me.get("id").asText()).get(0).put("member_type", "player");
        ScheduleActivity schedule = open();
        // Gives any admin menu time to appear, so the check that fab_menu_1 is absent means
        // something.
        TestApp.idleFor(500);
        assertNull(schedule.findViewById(R.id.fab_menu_1));
        // For a player, the FAB itself starts a share chooser whose inner text includes the
        // member's calendar_token.
        schedule.findViewById(R.id.fab).performClick();
        Intent chooser = TestApp.nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(me.get("calendar_token").asText()));
    }

    @Test
    public void mapSheetListsTheDaysGameAndGivesDirections() {
        game.put("location_data", "-33.9,151.2").put("address", "1 Oval Rd");
        java.util.Calendar otherDay = java.util.Calendar.getInstance();
        // Picks day 1, or day 2 when today is the 1st, so Bears falls on a day other than today
        // within this month.
        otherDay.set(java.util.Calendar.DAY_OF_MONTH, otherDay.get(java.util.Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        data.game("Bears", otherDay.getTimeInMillis());
        ScheduleActivity schedule = open();
        // The map toggle hides the list and fills the bottom sheet with the selected day's games
        // only, so Tigers appears and Bears doesn't.
        shadowOf(schedule).clickMenuItem(R.id.menuMapToggle);
        View sheet = schedule.findViewById(R.id.bottomSheet);
        TestApp.idleUntil("the sheet's game", () -> text(sheet, "Vs Tigers") != null);
        assertEquals(View.GONE, schedule.findViewById(R.id.scheduleList).getVisibility());
        assertNull(text(sheet, "Vs Bears"));
        sheet.findViewById(R.id.navigationIcon).performClick();
        // The directions intent is a geo URI that queries the coordinates, with the address
        // URL-encoded in parentheses, so its space becomes %20.
        assertTrue(TestApp.nextActivity().getDataString().startsWith("geo:0,0?q=-33.9,151.2(1%20Oval%20Rd)"));
        // "Show all events" lists the month's other game too.
        schedule.findViewById(R.id.mapToggle).performClick();
        TestApp.idleUntil("the other day's game", () -> text(sheet, "Vs Bears") != null);
    }

    @Test
    public void adminDeletesAByeFromItsRow() {
        game.put("bye", true);
        // open() isn't used here; the wait is instead for the bye row's content group.
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        View list = schedule.findViewById(R.id.scheduleList);
        TestApp.idleUntil("the bye row", () -> list.findViewById(R.id.byeEventContentGroup) != null);
        list.findViewById(R.id.byeEventContentGroup).performClick();
        // Tapping the bye row as an admin offers DeleteByeDialog, and its delete button removes
        // both the list row and the game in the backend.
        TestApp.idleUntil("the dialog", () -> schedule.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof com.ixbeto.teamstuff.teams.schedule.DeleteByeDialog));
        schedule.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof com.ixbeto.teamstuff.teams.schedule.DeleteByeDialog)
                .findFirst().get().getView().findViewById(R.id.deleteBtn).performClick();
        TestApp.idleUntil("the row to go", () -> list.findViewById(R.id.byeEventContentGroup) == null);
        assertNull(app.backend.get("games", game.get("id").asText()));
    }
}

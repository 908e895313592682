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
import org.robolectric.android.controller.ActivityController;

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
    private final long at = EventData.soon();

    @Before
    public void setUp() {
        me = app.signIn();
        data = new EventData(app.backend, me, "manager");
        game = data.game("Tigers", at);
    }

    private ScheduleActivity open() {
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        TestApp.idleUntil("the game row", () -> text(schedule.findViewById(R.id.scheduleList), "Vs Tigers") != null);
        return schedule;
    }

    @Test
    public void monthShowsTheTeamsGames() {
        ScheduleActivity schedule = open();
        View row = (View) text(schedule.findViewById(R.id.scheduleList), "Vs Tigers").getParent();
        assertTrue(text(row, "Maybe") != null);
        // The week calendar marks the game's day with a dot.
        java.util.Calendar gameDay = java.util.Calendar.getInstance();
        gameDay.setTimeInMillis(at);
        String dayNumber = String.valueOf(gameDay.get(java.util.Calendar.DAY_OF_MONTH));
        android.view.ViewGroup day = (android.view.ViewGroup) text(schedule.findViewById(R.id.calendarView), dayNumber).getParent();
        assertEquals(View.VISIBLE, day.getChildAt(1).getVisibility());
    }

    @Test
    public void attendanceSheetSavesTheAnswer() {
        ScheduleActivity schedule = open();
        schedule.findViewById(R.id.scheduleList).findViewById(R.id.eventAttendanceGroup).performClick();
        TestApp.idleUntil("the sheet", () -> schedule.getSupportFragmentManager().findFragmentByTag(AttendanceSheet.TAG) != null);
        AttendanceSheet sheet = (AttendanceSheet) schedule.getSupportFragmentManager().findFragmentByTag(AttendanceSheet.TAG);
        sheet.getDialog().findViewById(R.id.attendancePresent).performClick();
        TestApp.idleUntil("the saved answer", () -> "attending".equals(data.entry(game, me).path("status").asText()));
        assertTrue(text(schedule.findViewById(R.id.scheduleList), "Coming") != null);
    }

    @Test
    public void adminDeletesTheMonthsGames() {
        data.training("Drills", EventData.soon() + 60_000);
        ScheduleActivity schedule = open();
        TestApp.idleUntil("the admin menu", () -> schedule.findViewById(R.id.fab_menu_5) != null);
        schedule.findViewById(R.id.fab).performClick();
        schedule.findViewById(R.id.fab_menu_4).performClick();
        Intent intent = TestApp.nextActivity();
        ActivityController<DeleteScheduleEventsActivity> controller = Robolectric.buildActivity(DeleteScheduleEventsActivity.class, intent).setup();
        DeleteScheduleEventsActivity delete = controller.get();
        TestApp.idleUntil("the team", () -> delete.getTeam() != null);
        delete.findViewById(R.id.startDateInput).performClick();
        TestApp.idleUntil("the range dialog", () -> delete.getSupportFragmentManager().findFragmentByTag(DateRangePickerDialog.class.getName()) != null || delete.getSupportFragmentManager().getFragments().size() > 0);
        DateRangePickerDialog dialog = (DateRangePickerDialog) delete.getSupportFragmentManager().getFragments().get(0);
        dialog.getView().findViewById(R.id.apply).performClick();
        TestApp.idleUntil("the delete action", () -> delete.getDeleteVisible() && !delete.getEvents().isEmpty());
        shadowOf(delete).clickMenuItem(R.id.action_delete);
        TestApp.idleUntil("the delete", delete::isFinishing);
        assertNull(app.backend.get("games", game.get("id").asText()));
        shadowOf(schedule).receiveResult(intent, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
        TestApp.idleUntil("the row to go", () -> text(schedule.findViewById(R.id.scheduleList), "Vs Tigers") == null);
        // The month's cached schedule went with it: opening the schedule again doesn't bring the game back.
        ScheduleActivity again = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        TestApp.idleUntil("the month", () -> text(again.findViewById(R.id.scheduleList), "Lions - Drills") != null);
        assertNull(text(again.findViewById(R.id.scheduleList), "Vs Tigers"));
    }

    @Test
    public void aPlayersFabOnlySharesTheCalendar() {
        ObjectNode coach = app.backend.addMember("coach@teamstuff.test", "pw", "Coach");
        data.join(coach, "coach");
        app.backend.where("team_memberships", "member_id", me.get("id").asText()).get(0).put("member_type", "player");
        ScheduleActivity schedule = open();
        TestApp.idleFor(500);
        assertNull(schedule.findViewById(R.id.fab_menu_1));
        schedule.findViewById(R.id.fab).performClick();
        Intent chooser = TestApp.nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(me.get("calendar_token").asText()));
    }
}

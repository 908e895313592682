/*
 * Robolectric tests of the event screen for a game, run against the fake backend. setUp signs in a
 * manager, adds a second member as a player and creates a game that starts soon. Each test opens
 * the game from the schedule and then works through its info, attendance and duties tabs, the
 * attendance sheet, the remind dialog or the comment form. Saves and loads run asynchronously, so
 * the tests poll views and backend rows such as roster entries and reminded_at with idleUntil.
 */
package com.ixbeto.teamstuff.events;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.events.adapter.EventDetailAdapter;
import com.ixbeto.teamstuff.events.adapter.EventInfoFragment;
import com.ixbeto.teamstuff.events.attendance.AttendanceFragment;
import com.ixbeto.teamstuff.events.duty.EventDutiesFragment;
import com.ixbeto.teamstuff.schedule.AttendanceSheet;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.ixbeto.teamstuff.events.EventData.text;
import static com.ixbeto.teamstuff.testing.TestApp.find;
import static com.ixbeto.teamstuff.teams.TeamData.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {
    /**
     * The rule provides the in-memory backend, and setUp signs in through it.
     */
    @Rule public TestApp app = new TestApp();
    /**
     * These fields are rebuilt by setUp before each test, so no state carries over between tests.
     */
    private ObjectNode me;
    private EventData data;
    private ObjectNode game;

    @Before
    public void setUp() {
        me = app.signIn();
        data = new EventData(app.backend, me, "manager");
        data.join(app.backend.addMember("pat@teamstuff.test", "pw", "Pat"), "player");
        // The screen title combines the team's name with this opponent, as the first test asserts.
        game = data.game("Tigers", EventData.soon());
    }

    @Test
    public void scheduleRowOpensTheGameWithItsTabs() {
        EventActivity event = EventData.openFromSchedule();
        assertEquals("Lions Vs Tigers", event.getTitle().toString());
        assertNotNull(text(tab(event, EventInfoFragment.class).getView(), "Sam"));
        assertNotNull(text(tab(event, AttendanceFragment.class).getView(), "Pat"));
        assertNotNull(text(tab(event, EventDutiesFragment.class).getView(), "No duties for this game yet"));
    }

    @Test
    public void ownRowSavesTheAnswerPicked() {
        EventActivity event = EventData.openFromSchedule();
        // Tapping one's own attendance group opens AttendanceSheet as a fragment, so the test
        // finds it by its tag rather than in the activity's views.
        tab(event, EventInfoFragment.class).getView().findViewById(R.id.attendanceStatusGroup).performClick();
        TestApp.idleUntil("the sheet", () -> event.getSupportFragmentManager().findFragmentByTag(AttendanceSheet.TAG) != null);
        AttendanceSheet sheet = (AttendanceSheet) event.getSupportFragmentManager().findFragmentByTag(AttendanceSheet.TAG);
        sheet.getDialog().findViewById(R.id.attendanceAbsent).performClick();
        // The absent choice is stored as the status "not_attending" on the roster entry for this
        // game and the signed-in member.
        TestApp.idleUntil("the saved answer", () -> "not_attending".equals(data.entry(game, me).path("status").asText()));
    }

    @Test
    public void remindUnconfirmedReachesTheBackend() {
        EventActivity event = EventData.openFromSchedule();
        EventInfoFragment info = tab(event, EventInfoFragment.class);
        info.getView().findViewById(R.id.remindBtn).performClick();
        // The remind dialog is the info tab's only child fragment, so a count of one means it is
        // showing.
        TestApp.idleUntil("the dialog", () -> info.getChildFragmentManager().getFragments().size() == 1);
        View dialog = info.getChildFragmentManager().getFragments().get(0).getView();
        dialog.findViewById(R.id.remind).performClick();
        // The game's backend node gains reminded_at once the reminder request has been handled.
        TestApp.idleUntil("the reminder", () -> game.has("reminded_at"));
    }

    @Test
    public void cancelWhileTheReminderIsSentClosesTheDialog() {
        EventActivity event = EventData.openFromSchedule();
        EventInfoFragment info = tab(event, EventInfoFragment.class);
        info.getView().findViewById(R.id.remindBtn).performClick();
        TestApp.idleUntil("the dialog", () -> info.getChildFragmentManager().getFragments().size() == 1);
        View dialog = info.getChildFragmentManager().getFragments().get(0).getView();
        dialog.findViewById(R.id.remind).performClick();
        // Cancel is clicked right after remind, before the request returns; the reminder is still
        // expected to be stored.
        dialog.findViewById(R.id.cancel).performClick();
        TestApp.idleUntil("the reminder", () -> game.has("reminded_at"));
        // The wait gives the dismissal time to run after the response, after which no child
        // fragment may remain.
        TestApp.idleFor(300);
        assertEquals(0, info.getChildFragmentManager().getFragments().size());
    }

    /** Zed's and Amy's comments came in that roster order; Sam adds one on his row: the comment rows read Amy, Sam, Zed. */
    @Test
    @Config(qualifiers = "h1200dp")
    public void newCommentShowsEveryCommentInNicknameOrder() {
        // Zed is inserted before Amy, so insertion order differs from nickname order and the sort
        // has something to do.
        for (String nickname : new String[]{"Zed", "Amy"}) {
            ObjectNode member = app.backend.addMember(nickname.toLowerCase() + "@teamstuff.test", "pw", nickname);
            data.join(member, "player");
            // Each seeded member gets an attending roster entry that carries a comment.
            app.backend.insert("roster_entries", app.backend.object().put("event_id", game.get("id").asText())
                    .put("member_id", member.get("id").asText()).put("status", "attending").put("comment", nickname + " is in"));
        }
        EventActivity event = EventData.openFromSchedule();
        EventInfoFragment info = tab(event, EventInfoFragment.class);
        RecyclerView list = info.getView().findViewById(R.id.recycler);
        EventDetailAdapter rows = info.getAdapter();
        // Waiting for the second comment row means both seeded comments are bound.
        TestApp.idleUntil("the comments", () -> list.findViewHolderForAdapterPosition(rows.toCommentPosition(1)) != null);
        // The first member row belongs to the signed-in member; tapping it opens the comment form
        // as an AlertDialog.
        list.findViewHolderForAdapterPosition(rows.toMemberPosition(0)).itemView.performClick();
        TestApp.idleFor(100);
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        // find returns the dialog's EditText, into which the new comment is typed.
        find(form.getWindow().getDecorView(), EditText.class).setText("Sam is in");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idleFor(300);
        // After the save, the three comments must read in nickname order, with the new one between
        // the seeded two.
        String[] expected = {"Amy is in", "Sam is in", "Zed is in"};
        for (int i = 0; i < expected.length; i++) {
            View row = list.findViewHolderForAdapterPosition(rows.toCommentPosition(i)).itemView;
            assertEquals(expected[i], ((TextView) row.findViewById(R.id.comment)).getText().toString());
        }
    }
}

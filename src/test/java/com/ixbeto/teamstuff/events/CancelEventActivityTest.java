/*
 * Walks a Pro manager through cancelling a game and restoring a cancelled one. Both tests reach
 * CancelEventActivity through the second item of the event screen's floating menu; the screen's
 * title shows which action it performs. Completing it should finish the activity, and the game
 * node in the backend then shows the change.
 */
package com.ixbeto.teamstuff.events;

import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.events.adapter.EventInfoFragment;
import com.ixbeto.teamstuff.schedule.ScheduleActivity;
import com.ixbeto.teamstuff.testing.TestApp;
import com.ixbeto.teamstuff.ui.TSCheckBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CancelEventActivityTest {
    @Rule public TestApp app = new TestApp();

    @Test
    public void managerCancelsTheGameWithAMessage() {
        // The cancel action is used here by a manager signed in as Pro.
        ObjectNode me = EventData.signInPro(app);
        ObjectNode game = new EventData(app.backend, me, "manager").game("Tigers", EventData.soon());
        EventActivity event = EventData.openFromSchedule();
        // The menu item exists only once the event is loaded for a manager; the main button has to
        // be tapped to open the menu before the item is clicked.
        TestApp.idleUntil("the manager's menu", () -> event.findViewById(R.id.fab_menu_2) != null);
        event.findViewById(R.id.fab).performClick();
        event.findViewById(R.id.fab_menu_2).performClick();
        CancelEventActivity cancel = TestApp.startNext(CancelEventActivity.class);
        // A game that is still on opens this screen as a cancel.
        assertEquals("Cancel game", cancel.getTitle().toString());
        ((TSCheckBox) cancel.findViewById(R.id.cancelEventCheckbox)).setChecked(true);
        ((EditText) cancel.findViewById(R.id.cancelEventMessageInput)).setText("Rained out");
        shadowOf(cancel).clickMenuItem(R.id.action_complete);
        // Finishing marks the end of the save, so the backend can then be read.
        TestApp.idleUntil("the cancel", cancel::isFinishing);
        assertTrue(game.path("cancelled").asBoolean());
        // The message typed on the form becomes the text of the notification stored for this
        // event.
        assertEquals("Rained out", app.backend.where("notifications", "event_id", game.get("id").asText()).get(0).path("text").asText());
    }

    @Test
    public void managerRestoresACancelledGame() {
        ObjectNode me = EventData.signInPro(app);
        // The returned game node is marked cancelled before the schedule loads, so the schedule
        // shows it as a cancelled row.
        ObjectNode game = new EventData(app.backend, me, "manager").game("Tigers", EventData.soon()).put("cancelled", true);
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        // Cancelled games are listed in a separate group, and that group is what gets tapped.
        TestApp.idleUntil("the cancelled row", () -> schedule.findViewById(R.id.scheduleList).findViewById(R.id.cancelledContentGroup) != null);
        schedule.findViewById(R.id.scheduleList).findViewById(R.id.cancelledContentGroup).performClick();
        EventActivity event = TestApp.startNext(EventActivity.class);
        TestApp.idleUntil("the manager's menu", () -> event.findViewById(R.id.fab_menu_2) != null);
        event.findViewById(R.id.fab).performClick();
        event.findViewById(R.id.fab_menu_2).performClick();
        CancelEventActivity restore = TestApp.startNext(CancelEventActivity.class);
        // The same menu item opens the screen as a restore when the game is already cancelled.
        assertEquals("Restore game", restore.getTitle().toString());
        shadowOf(restore).clickMenuItem(R.id.action_complete);
        TestApp.idleUntil("the restore", restore::isFinishing);
        assertFalse(game.path("cancelled").asBoolean());
    }
}

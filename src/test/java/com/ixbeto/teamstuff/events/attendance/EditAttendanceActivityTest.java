/*
 * Tests the manager's drag-and-drop attendance editor. dragPatToComing builds the whole scene: it
 * signs in, creates the team, Pat and a game, opens the event screen on its attendance tab and
 * enters the editor through the FAB. It then drops Pat onto the coming group with DragEvents made
 * by drag(). The two tests then save, and either check the stored status or check that a refused
 * save shows an error and keeps the screen open.
 */
package com.ixbeto.teamstuff.events.attendance;

import android.content.ClipData;
import android.content.ClipDescription;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.events.EventActivity;
import com.ixbeto.teamstuff.events.EventData;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import static com.ixbeto.teamstuff.events.EventData.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditAttendanceActivityTest {
    @Rule public TestApp app = new TestApp();

    /** The drag event the system delivers to a view: the dragged member's id is the clip's label. */
    static DragEvent drag(int action, String memberId) throws Exception {
        // The clip declares a plain-text MIME type, and its one item also carries the member id.
        ClipData clip = new ClipData(memberId, new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, new ClipData.Item(memberId));
        // Searches through reflection for a static obtain overload with more than six parameters,
        // since the test has no public way to build a DragEvent.
        for (Method m : DragEvent.class.getDeclaredMethods()) {
            if (m.getName().equals("obtain") && m.getParameterCount() > 6) {
                Object[] args = new Object[m.getParameterCount()];
                Class<?>[] types = m.getParameterTypes();
                boolean actionSet = false;
                for (int i = 0; i < args.length; i++) {
                    // Only the first int parameter gets the action, and every later int gets 0.
                    if (types[i] == int.class) { args[i] = actionSet ? 0 : action; actionSet = true; }
                    else if (types[i] == float.class) args[i] = 0f;
                    else if (types[i] == boolean.class) args[i] = true;
                    else if (types[i] == ClipDescription.class) args[i] = clip.getDescription();
                    else if (types[i] == ClipData.class) args[i] = clip;
                }
                // setAccessible lets invoke call obtain even when that method is not public, and
                // the null receiver fits a static method.
                m.setAccessible(true);
                return (DragEvent) m.invoke(null, args);
            }
        }
        // Fails the test when no matching obtain overload exists.
        throw new AssertionError("no DragEvent.obtain");
    }

    private ObjectNode me;
    private ObjectNode pat;
    private EventData data;
    private ObjectNode game;

    /** The manager's edit screen for a game with Pat on the team; Pat is dragged to coming. */
    private EditAttendanceActivity dragPatToComing() throws Exception {
        me = app.signIn();
        data = new EventData(app.backend, me, "manager");
        pat = app.backend.addMember("pat@teamstuff.test", "pw", "Pat");
        // Pat must join before the game is created so that he gets a roster entry.
        data.join(pat, "player");
        game = data.game("Tigers", EventData.soon());
        EventActivity event = EventData.openFromSchedule();
        ((ViewPager) event.findViewById(R.id.viewpager)).setCurrentItem(EventActivity.ATTENDANCE_TAB);
        TestApp.idleUntil("the attendance menu", () -> event.findViewById(R.id.fab_menu_1) != null);
        event.findViewById(R.id.fab).performClick();
        event.findViewById(R.id.fab_menu_1).performClick();
        EditAttendanceActivity edit = TestApp.startNext(EditAttendanceActivity.class);
        // Two unconfirmed members are shown: the manager and Pat, both still at no_response.
        assertEquals("2", ((android.widget.TextView) edit.findViewById(R.id.unconfirmedCount)).getText().toString());
        View coming = edit.findViewById(R.id.comingGroup);
        String patId = pat.get("id").asText();
        // A view only receives the drop if it saw ACTION_DRAG_STARTED first, so both events are
        // dispatched in this order.
        coming.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, patId));
        coming.dispatchDragEvent(drag(DragEvent.ACTION_DROP, patId));
        assertEquals("1", ((android.widget.TextView) edit.findViewById(R.id.comingCount)).getText().toString());
        return edit;
    }

    @Test
    public void managerDragsAPlayerToComing() throws Exception {
        EditAttendanceActivity edit = dragPatToComing();
        shadowOf(edit).clickMenuItem(R.id.action_complete);
        // The save stores "attending" on Pat's roster entry.
        TestApp.idleUntil("the saved move", () -> "attending".equals(data.entry(game, pat).path("status").asText()));
        // The manager was not moved, so the manager's entry stays at no_response.
        assertEquals("no_response", data.entry(game, me).path("status").asText());
    }

    @Test
    public void aRefusedSaveKeepsTheScreenOpen() throws Exception {
        EditAttendanceActivity edit = dragPatToComing();
        // Meanwhile another manager deleted the game: the backend refuses the entries.
        app.backend.remove("games", game.get("id").asText());
        // The roster entries are removed as well, so the save has no entries to update.
        app.backend.where("roster_entries", "event_id", game.get("id").asText()).forEach(e -> app.backend.remove("roster_entries", e.get("id").asText()));
        shadowOf(edit).clickMenuItem(R.id.action_complete);
        // The expected error text is looked up through TranslationManager, as the screen itself
        // shows it.
        String error = com.ixbeto.teamstuff.TranslationManager.getInstance(edit).getString(R.string.generic_error_message);
        // Searches the whole window because the error may appear outside the content view.
        TestApp.idleUntil("the error", () -> text(edit.getWindow().getDecorView(), error) != null);
        org.junit.Assert.assertFalse(edit.isFinishing());
    }
}

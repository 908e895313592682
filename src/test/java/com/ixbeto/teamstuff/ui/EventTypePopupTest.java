/*
 * Signs in, adds a team with the member as coach straight into the backend, opens the activity
 * feed and waits for the drawer's schedule-row add icon. Clicking the icon must show a popup whose
 * second entry starts CreateOrEditEventActivity with event_type true. shownAddIcon searches the
 * decor view depth first and accepts the icon only when it is visible and its parent holds a
 * "schedule" text.
 */
package com.ixbeto.teamstuff.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.activityfeed.ActivityFeedActivity;
import com.ixbeto.teamstuff.events.CreateOrEditEventActivity;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventTypePopupTest {

    @Rule
    public TestApp app = new TestApp();

    /** The schedule row's add icon, once shown (the drawer is built before the member's teams are loaded; the teams row has one too). */
    private static View shownAddIcon(View view) {
        if (view.getId() == R.id.navGroupActionImageIcon && view.getVisibility() == View.VISIBLE
                && TestApp.findText((View) view.getParent(), "schedule") != null) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownAddIcon(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A coach adds a training from the drawer's schedule row: the popup opens the event form for a training. */
    @Test
    public void drawerAddOpensTheEventFormForTheChosenType() {
        ObjectNode me = app.signIn();
        // Inserted after sign-in and before the feed opens; the feed loads them later, which is
        // why the icon has to be waited for.
        String teamId = app.backend.insert("teams", app.backend.object().put("name", "Lions")).get("id").asText();
        app.backend.insert("team_memberships", app.backend.object().put("team_id", teamId)
                .put("member_id", me.get("id").asText()).put("member_type", "coach"));
        ActivityFeedActivity feed = Robolectric.buildActivity(ActivityFeedActivity.class).setup().get();
        TestApp.idleUntil("the schedule row's add icon", () -> shownAddIcon(feed.getWindow().getDecorView()) != null);

        shownAddIcon(feed.getWindow().getDecorView()).performClick();
        PopupWindow popup = org.robolectric.Shadows.shadowOf(feed.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView types = popup.getContentView().findViewById(R.id.popup_spinner_content);
        // Position 1 is the list's second entry, which the assertions below expect to open the
        // form with event_type true.
        types.performItemClick(null, 1, 1);

        Intent form = TestApp.nextActivity();
        assertEquals(CreateOrEditEventActivity.class.getName(), form.getComponent().getClassName());
        assertTrue(form.getBooleanExtra("event_type", false));
    }
}

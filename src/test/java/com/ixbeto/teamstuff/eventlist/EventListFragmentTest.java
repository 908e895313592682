/*
 * Checks that a training happening soon appears in the feed's today summary and opens as that
 * training. The test waits for the summary fragment to hold the one item before opening its menu.
 * It then climbs from the row's text to the first clickable ancestor, clicks it, and checks the
 * started EventActivity's id, type and loaded title.
 */
package com.ixbeto.teamstuff.eventlist;

import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.activityfeed.ActivityFeedActivity;
import com.ixbeto.teamstuff.events.EventActivity;
import com.ixbeto.teamstuff.events.EventData;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ixbeto.teamstuff.events.EventData.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventListFragmentTest {
    @Rule public TestApp app = new TestApp();

    @Test
    public void todaysTrainingOpensFromTheTodaySummary() {
        ObjectNode me = app.signIn();
        ObjectNode training = new EventData(app.backend, me, "player").training("Sprints", EventData.soon());
        ActivityFeedActivity feed = Robolectric.buildActivity(ActivityFeedActivity.class).setup().get();
        // The menu is opened only after the summary has its one item, so the list it shows is
        // already filled.
        TestApp.idleUntil("the today summary", () -> feed.getTodaySummaryFragment().getItems().size() == 1);
        shadowOf(feed).clickMenuItem(R.id.menu_today_summary);
        View list = feed.findViewById(R.id.todaySummaryList);
        // The row writes the team and session with an em dash, while the event title awaited below
        // uses a hyphen; both are matched exactly.
        TestApp.idleUntil("the event list", () -> text(list, "Lions — Sprints") != null);
        View row = text(list, "Lions — Sprints");
        // The click listener sits on an ancestor of the text view; the loop assumes there is one.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        EventActivity event = TestApp.startNext(EventActivity.class);
        assertEquals(training.get("id").asText(), event.getEventId());
        assertEquals(com.ixbeto.teamstuff.model.data.Event.TRAINING, event.getEventType());
        TestApp.idleUntil("the training", () -> "Lions - Sprints".equals(event.getTitle().toString()));
    }
}

/*
 * Drives the score-entry screen end to end under Robolectric against the test app's backend. A
 * game is created through EventData, the score screen is opened from either the schedule list or
 * the event screen, a score is typed and completed, and then both the backend game node and the
 * opener's display are checked. Robolectric does not hand activity results back to the opener, so
 * each test passes the score screen's result code and intent to the opener with receiveResult
 * before waiting for the new score to show.
 */
package com.ixbeto.teamstuff.events.score;

import android.content.Intent;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.events.EventData;
import com.ixbeto.teamstuff.schedule.ScheduleActivity;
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
public class ChangeScoreActivityTest {
    @Rule public TestApp app = new TestApp();

    @Test
    public void managerEntersTheFinalScoreOfAPastGame() {
        ObjectNode me = app.signIn();
        EventData data = new EventData(app.backend, me, "manager");
        // The game starts one minute after the start of today and lasts 60 seconds, so the
        // schedule lists it as a past game with an empty "0 : 0" score.
        ObjectNode game = data.game("Tigers", EventData.startOfToday() + 60_000).put("duration_in_seconds", 60);
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        TestApp.idleUntil("the past game", () -> text(schedule.findViewById(R.id.scheduleList), "0 : 0") != null);
        schedule.findViewById(R.id.scheduleList).findViewById(R.id.pastEventScoreGroup).performClick();
        // The click only records the intent; the test builds the score screen from that intent
        // itself.
        Intent intent = TestApp.nextActivity();
        ChangeScoreActivity score = Robolectric.buildActivity(ChangeScoreActivity.class, intent).setup().get();
        assertEquals("Tigers", ((android.widget.TextView) score.findViewById(R.id.oppositionName)).getText().toString());
        ((EditText) score.findViewById(R.id.weScoredInput)).setText("3");
        ((EditText) score.findViewById(R.id.theyScoredInput)).setText("1");
        // Moves the main looper 300 ms forward so that work posted with a delay after the typing
        // runs before the menu click.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        shadowOf(score).clickMenuItem(R.id.action_complete);
        TestApp.idleUntil("the saved score", score::isFinishing);
        // These assertions read the node that data.game returned, so the save is expected to
        // change it in place; 3 against 1 gives "win".
        assertEquals("3", game.path("our_score").asText());
        assertEquals("1", game.path("their_score").asText());
        assertEquals("win", game.path("result").asText());
        shadowOf(schedule).receiveResult(intent, shadowOf(score).getResultCode(), shadowOf(score).getResultIntent());
        TestApp.idleUntil("the new score", () -> text(schedule.findViewById(R.id.scheduleList), "3 : 1") != null);
    }

    @Test
    public void aPlayerUpdatesTheScoreFromTheEventScreen() {
        ObjectNode me = app.signIn();
        EventData data = new EventData(app.backend, app.backend.addMember("coach@teamstuff.test", "pw", "Coach"), "coach");
        data.join(me, "player");
        ObjectNode game = data.game("Tigers", EventData.soon());
        com.ixbeto.teamstuff.events.EventActivity event = EventData.openFromSchedule();
        android.view.View header = event.findViewById(R.id.scoreLabel);
        // The click handler may sit on a container rather than on the label, so the loop climbs to
        // the first ancestor that has one.
        while (!header.hasOnClickListeners()) {
            header = (android.view.View) header.getParent();
        }
        header.performClick();
        ChangeScoreActivity score = TestApp.startNext(ChangeScoreActivity.class);
        ((EditText) score.findViewById(R.id.weScoredInput)).setText("2");
        ((EditText) score.findViewById(R.id.theyScoredInput)).setText("2");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        shadowOf(score).clickMenuItem(R.id.action_complete);
        TestApp.idleUntil("the saved score", score::isFinishing);
        // 2 against 2 gives "draw".
        assertEquals("draw", game.path("result").asText());
        // The intent the event screen started for a result is needed to route the score screen's
        // result back to it.
        Intent started = shadowOf(event).getNextStartedActivityForResult().intent;
        shadowOf(event).receiveResult(started, shadowOf(score).getResultCode(), shadowOf(score).getResultIntent());
        TestApp.idleUntil("the new score", () -> "2 : 2".equals(((android.widget.TextView) event.findViewById(R.id.scoreLabel)).getText().toString()));
    }
}

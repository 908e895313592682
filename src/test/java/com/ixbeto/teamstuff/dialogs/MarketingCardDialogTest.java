/*
 * Checks that a tap on an activity in the feed can first bring up a marketing card, and that
 * tapping the card opens its target. The test seeds a team membership, one clickable activity, a
 * notifications card and card settings, then opens the feed and taps the activity row. It then
 * waits for the dialog fragment to render the card's title and taps it. Finally it reads the
 * started intents in order: settings on its notification tab, then the feed restarting while the
 * current feed finishes.
 */
package com.ixbeto.teamstuff.dialogs;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.activityfeed.ActivityFeedActivity;
import com.ixbeto.teamstuff.settings.SettingsActivity;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MarketingCardDialogTest {

    @Rule
    public TestApp app = new TestApp();

    /** A feed tap may first show the feed's marketing card; tapping the card opens its target (the notification settings). */
    @Test
    public void aFeedTapShowsTheCardWhichOpensItsTarget() {
        ObjectNode me = app.signIn();
        // insert returns the stored node with its id, which links the membership and the activity
        // to this team.
        String teamId = app.backend.insert("teams", app.backend.object().put("name", "Lions")).get("id").asText();
        app.backend.insert("team_memberships", app.backend.object().put("team_id", teamId)
                .put("member_id", me.get("id").asText()).put("member_type", "player"));
        // click_through_enabled makes the row tappable, and the timestamp is now, written with a
        // numeric zone offset.
        app.backend.insert("activities", app.backend.object().put("type", "joined_team").put("action_type", "joined_team")
                .put("team_id", teamId).put("text", "Ann joined the Lions").put("click_through_enabled", true)
                .put("timestamp", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new java.util.Date())));
        ObjectNode card = app.backend.object().put("card_type", "notifications").put("title", "Stay in the loop")
                .put("tip_text", "Choose what you hear about.");
        // An enabled click_through_info is what makes the card lead anywhere when tapped.
        card.putObject("click_through_info").put("enabled", true);
        app.backend.insert("marketing_cards", card);
        // A chance of 100 is what this test relies on to get the card on its first tap.
        app.backend.insert("marketing_card_settings", app.backend.object().put("marketing_card_chance", 100));

        ActivityFeedActivity feed = Robolectric.buildActivity(ActivityFeedActivity.class).setup().get();
        RecyclerView list = feed.findViewById(R.id.recycler);
        TestApp.idleUntil("the activity row", () -> TestApp.findText(list, "Ann joined the Lions") != null);
        // Each child of the RecyclerView is a row; only the row holding the activity's text gets
        // its container clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestApp.findText(list.getChildAt(i), "Ann joined the Lions") != null) {
                list.getChildAt(i).findViewById(R.id.container).performClick();
            }
        }
        TestApp.idleUntil("the card", () -> {
            MarketingCardDialog shown = (MarketingCardDialog) feed.getSupportFragmentManager().findFragmentByTag(MarketingCardDialog.TAG);
            // The fragment can be found before its view exists or is bound, so all three
            // conditions are checked before the card is used.
            return shown != null && shown.getView() != null && TestApp.findText(shown.getView(), "Stay in the loop") != null;
        });
        MarketingCardDialog dialog = (MarketingCardDialog) feed.getSupportFragmentManager().findFragmentByTag(MarketingCardDialog.TAG);
        // The tap goes to the dialog's root view, since that view carries the card's click.
        dialog.getView().performClick();

        // the card's target opens over the feed, which restarts (the last started comes first here)
        Intent target = TestApp.nextActivity();
        assertEquals(SettingsActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(SettingsActivity.Companion.getNotificationTabPosition(),
                target.getIntExtra(SettingsActivity.Companion.getInitialTabPositionExtra(), -1));
        // The second intent is the feed starting again, and the original feed must be finishing.
        assertEquals(ActivityFeedActivity.class.getName(), TestApp.nextActivity().getComponent().getClassName());
        assertTrue(feed.isFinishing());
    }
}

package com.ixbeto.teamstuff.activityfeed;

import android.app.SearchManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.profiles.Views;
import com.ixbeto.teamstuff.todaysummary.TodaySummaryFragment;
import com.ixbeto.teamstuff.teams.TeamActivity;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.ixbeto.teamstuff.testing.TestApp.idleUntil;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ActivityFeedActivityTest {
    @Rule
    public TestApp app = new TestApp();
    private String teamId;
    private ObjectNode me;

    @Before
    public void setUp() {
        me = app.signIn();
        teamId = app.backend.insert("teams", app.backend.object().put("name", "Lions")).get("id").asText();
        app.backend.insert("team_memberships", app.backend.object().put("team_id", teamId)
                .put("member_id", me.get("id").asText()).put("member_type", "player"));
        activity("joined_team", "Ann joined the Lions", 60);
        activity("team_message_sent", "Cup final on Sunday", 120);
    }

    private void activity(String action, String text, int minutesAgo) {
        ObjectNode a = app.backend.object().put("type", action).put("action_type", action).put("team_id", teamId)
                .put("text", text).put("click_through_enabled", true);
        a.set("timestamp", app.backend.object().textNode(new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .format(new Date(System.currentTimeMillis() - minutesAgo * 60_000L))));
        app.backend.insert("activities", a);
    }

    /** The texts of the feed's activity rows, top to bottom. */
    private static List<String> rows(ActivityFeedActivity feed) {
        RecyclerView list = feed.findViewById(R.id.recycler);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void landingPageListsActivitiesAndOpensTheTeam() {
        ActivityFeedActivity feed = Robolectric.buildActivity(ActivityFeedActivity.class).setup().get();
        idleUntil("the feed", () -> rows(feed).size() == 2);
        assertEquals("Ann joined the Lions", rows(feed).get(0));

        RecyclerView list = feed.findViewById(R.id.recycler);
        list.getChildAt(2).findViewById(R.id.container).performClick();
        Intent next = TestApp.nextActivity();
        assertEquals(TeamActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(teamId, next.getStringExtra("id"));
        assertEquals(TeamActivity.Companion.getMessagesTab(), next.getIntExtra("tab_id", -1));
    }

    @Test
    public void searchShowsOnlyMatchingActivities() {
        Intent search = new Intent(RuntimeEnvironment.getApplication(), ActivityFeedActivity.class)
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "cup");
        ActivityFeedActivity feed = Robolectric.buildActivity(ActivityFeedActivity.class, search).setup().get();
        idleUntil("the search result", () -> rows(feed).size() == 1);
        assertEquals("Cup final on Sunday", rows(feed).get(0));
        assertEquals("Activity - cup", feed.getTitle().toString());
    }

    @Test
    public void todaySummaryShowsTodaysGamesOnceAfterRecreation() {
        ObjectNode game = app.backend.object().put("team_id", teamId).put("opposition", "Tigers").put("type", "Game");
        game.set("date_and_time", app.backend.object().textNode(new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date())));
        app.backend.insert("games", game);
        ActivityController<ActivityFeedActivity> controller = Robolectric.buildActivity(ActivityFeedActivity.class).setup();
        ActivityFeedActivity feed = controller.get();
        idleUntil("today's summary", () -> feed.getTodaySummaryFragment().getItems().size() == 1);
        org.robolectric.Shadows.shadowOf(feed).clickMenuItem(R.id.menu_today_summary);
        assertEquals(View.VISIBLE, feed.findViewById(R.id.todaySummaryOuterContainer).getVisibility());
        View summary = feed.findViewById(R.id.todaySummaryList);
        idleUntil("the summary row", () -> TestApp.findText(summary, "Lions vs Tigers") != null);

        controller.recreate();
        TestApp.idleFor(500);
        int summaries = 0;
        for (android.support.v4.app.Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            summaries += f instanceof TodaySummaryFragment ? 1 : 0;
        }
        assertEquals(1, summaries);
    }

    @Test
    public void aClubSurveyCardSendsTheScoreAndLeavesTheFeed() {
        ObjectNode engagement = app.backend.object().put("member_id", me.get("id").asText()).put("type", "club");
        engagement.putObject("engagement").put("id", "77").put("name", "Lions Club");
        app.backend.insert("member_engagements", engagement);
        ActivityFeedActivity feed = Robolectric.buildActivity(ActivityFeedActivity.class).setup().get();
        RecyclerView list = feed.findViewById(R.id.recycler);
        idleUntil("the survey card", () -> list.getChildCount() > 1 && list.getChildAt(1).findViewById(R.id.ratingBar) != null);
        android.widget.SeekBar rating = list.getChildAt(1).findViewById(R.id.ratingBar);
        rating.setProgress(rating.getMax());
        list.getChildAt(1).findViewById(R.id.submit).performClick();
        idleUntil("the answer", () -> app.backend.all("engagement_results").size() == 1);
        ObjectNode result = app.backend.all("engagement_results").get(0);
        assertEquals("77", result.get("club_id").asText());
        assertEquals(10, result.get("nps_score").asInt());
        // the card stays a few seconds so the member sees his answer taken
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        idleUntil("the card to go", () -> rows(feed).size() == 2 && list.getChildAt(1).findViewById(R.id.ratingBar) == null);
    }

    @Test
    public void scrollingDownLoadsTheNextPage() {
        for (int i = 0; i < 33; i++) {
            activity("joined_team", "Member " + i + " joined", 180 + i);
        }
        ActivityFeedActivity feed = Robolectric.buildActivity(ActivityFeedActivity.class).setup().get();
        RecyclerView list = feed.findViewById(R.id.recycler);
        idleUntil("the first page", () -> feed.getAdapter().getItemCount() > 30);
        for (int i = 0; i < 5; i++) {
            list.scrollToPosition(feed.getAdapter().getItemCount() - 1);
            TestApp.idleFor(300);
        }
        assertEquals(1, feed.getAdapter().getCurrentPage());
        assertEquals("Member 32 joined", ((TextView) Views.row(list, "Member 32 joined").findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void joiningFromAnInvitationCardShowsTheButtonsActionedText() {
        ObjectNode invited = app.backend.object().put("type", "member_invited").put("action_type", "member_invited")
                .put("member_id", me.get("id").asText()).put("text", "You are invited to the Tigers");
        invited.set("timestamp", app.backend.object().textNode(new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date())));
        invited.putObject("team_invitation").put("member_type", "player").put("email", me.get("email").asText()).put("guid", "g1");
        invited.putObject("smart_info").putArray("buttons").addObject().put("text", "Join").put("link_type", "internal")
                .put("actioned_text", "Joined").put("actioned_icon_code", "e900");
        app.backend.insert("activities", invited);
        ActivityFeedActivity feed = Robolectric.buildActivity(ActivityFeedActivity.class).setup().get();
        RecyclerView list = feed.findViewById(R.id.recycler);
        idleUntil("the invitation", () -> Views.shows(list, "You are invited to the Tigers"));
        TestApp.findText(Views.row(list, "Join"), "Join").performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult join = org.robolectric.Shadows.shadowOf(feed).getNextStartedActivityForResult();
        assertEquals(com.ixbeto.teamstuff.teams.join.JoinTeamAsMemberActivity.class.getName(), join.intent.getComponent().getClassName());
        org.robolectric.Shadows.shadowOf(feed).receiveResult(join.intent, android.app.Activity.RESULT_OK, null);
        assertEquals("Joined", ((TextView) Views.row(list, "You are invited to the Tigers").findViewById(R.id.actionedText)).getText().toString());
    }
}

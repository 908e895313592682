/*
 * Drives ActivityFeedActivity against the TestApp backend. setUp signs in, creates the Lions team
 * with the member as a player and seeds two activities; tests add backend rows before building the
 * screen. Each test then waits with idleUntil for the RecyclerView to show the data, clicks rows,
 * buttons or menu items, and reads the intent the screen started or the record it wrote back. The
 * rows helper counts only children that hold an R.id.text view, so cards without one are left out.
 */
package com.ixbeto.teamstuff.activityfeed;

import android.app.SearchManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.duties.MyDutiesActivity;
import com.ixbeto.teamstuff.events.EventActivity;
import com.ixbeto.teamstuff.photos.PhotoFolderActivity;
import com.ixbeto.teamstuff.photos.PhotoViewerDialog;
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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivityFeedActivityTest {
    @Rule
    public TestApp app = new TestApp();
    /**
     * Id of the team that setUp creates; activities and games are attached to it.
     */
    private String teamId;
    /**
     * The signed-in member returned by signIn, used for member ids and for the invitation email.
     */
    private ObjectNode me;

    @Before
    public void setUp() {
        me = app.signIn();
        // insert returns the stored object including its generated id, which is read back here.
        teamId = app.backend.insert("teams", app.backend.object().put("name", "Lions")).get("id").asText();
        app.backend.insert("team_memberships", app.backend.object().put("team_id", teamId)
                .put("member_id", me.get("id").asText()).put("member_type", "player"));
        // These are 60 and 120 minutes old, so "Ann joined the Lions" is the newer one and the
        // first test expects it as the first text row.
        activity("joined_team", "Ann joined the Lions", 60);
        activity("team_message_sent", "Cup final on Sunday", 120);
    }

    /**
     * Builds one activity of the given action, stamped minutesAgo before now, and inserts it.
     * Callers put further fields on the returned object after insertion, before building the
     * screen, and rely on the screen seeing them.
     */
    private ObjectNode activity(String action, String text, int minutesAgo) {
        ObjectNode a = app.backend.object().put("type", action).put("action_type", action).put("team_id", teamId)
                .put("text", text).put("click_through_enabled", true);
        // The pattern ends in a numeric zone offset. For minutesAgo 60 the stamp is 3,600,000 ms
        // before now; the long literal makes the multiplication long arithmetic.
        a.set("timestamp", app.backend.object().textNode(new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .format(new Date(System.currentTimeMillis() - minutesAgo * 60_000L))));
        return app.backend.insert("activities", a);
    }

    /** The texts of the feed's activity rows, top to bottom. */
    private static List<String> rows(ActivityFeedActivity feed) {
        // Only children currently attached to the RecyclerView are read, so rows scrolled out of
        // view are not returned.
        RecyclerView list = feed.findViewById(R.id.recycler);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text);
            // Children without an R.id.text view are skipped rather than added as empty text.
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void landingPageListsActivitiesAndOpensTheTeam() {
        ActivityFeedActivity feed = Robolectric.buildActivity(ActivityFeedActivity.class).setup().get();
        // Two text rows means both seeded activities have loaded.
        idleUntil("the feed", () -> rows(feed).size() == 2);
        assertEquals("Ann joined the Lions", rows(feed).get(0));

        RecyclerView list = feed.findViewById(R.id.recycler);
        // The list holds a child besides the two text rows. The expected messages tab ties this
        // click to the team_message_sent activity.
        list.getChildAt(2).findViewById(R.id.container).performClick();
        Intent next = TestApp.nextActivity();
        assertEquals(TeamActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(teamId, next.getStringExtra("id"));
        assertEquals(TeamActivity.Companion.getMessagesTab(), next.getIntExtra("tab_id", -1));
    }

    @Test
    public void rowsOpenTheScreenOfTheirKind() {
        // Ages of 1 to 4 minutes place these four activities above the two seeded ones. The extra
        // fields are put on after insertion and are read when the screen loads below.
        activity("event_updated", "Training moved", 1).put("event_type", "Training").put("event_id", "5");
        activity("child_added", "Mia was added", 2).put("child_id", "8");
        activity("cash_received", "Cash for the trip", 3).put("payment_item_id", "9").put("payment_context", "pay");
        activity("duty_assigned", "You are on BBQ duty", 4);
        ActivityFeedActivity feed = Robolectric.buildActivity(ActivityFeedActivity.class).setup().get();
        RecyclerView list = feed.findViewById(R.id.recycler);
        // The test waits for the duty row to show before any row is clicked.
        idleUntil("the feed", () -> Views.shows(list, "You are on BBQ duty"));

        Views.row(list, "Training moved").findViewById(R.id.container).performClick();
        Intent event = TestApp.nextActivity();
        assertEquals("5", event.getStringExtra(EventActivity.EventExtras.getEventIdKey()));
        // The "Training" event type arrives in the extras as the int 1, so the row turns the type
        // name into a number.
        assertEquals(1, event.getIntExtra(EventActivity.EventExtras.getEventTypeKey(), -1));
        Views.row(list, "Mia was added").findViewById(R.id.container).performClick();
        assertEquals("8", TestApp.nextActivity().getStringExtra("id"));
        Views.row(list, "Cash for the trip").findViewById(R.id.container).performClick();
        Intent payment = TestApp.nextActivity();
        assertEquals("9", payment.getStringExtra("EXTRA_ITEM_ID"));
        // The default is true, so reading false proves that the row set the admin-mode extra to
        // false for the "pay" context.
        assertEquals(false, payment.getBooleanExtra("EXTRA_ADMIN_MODE", true));
        Views.row(list, "You are on BBQ duty").findViewById(R.id.container).performClick();
        assertEquals(MyDutiesActivity.class.getName(), TestApp.nextActivity().getComponent().getClassName());
    }

    @Test
    public void searchShowsOnlyMatchingActivities() {
        // Opening the screen with ACTION_SEARCH and a query is what puts it in search mode.
        Intent search = new Intent(RuntimeEnvironment.getApplication(), ActivityFeedActivity.class)
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "cup");
        ActivityFeedActivity feed = Robolectric.buildActivity(ActivityFeedActivity.class, search).setup().get();
        // Only "Cup final on Sunday" matches, so the lower-case query "cup" matches the capital C.
        idleUntil("the search result", () -> rows(feed).size() == 1);
        assertEquals("Cup final on Sunday", rows(feed).get(0));
        // The title is "Activity - " followed by the query as typed.
        assertEquals("Activity - cup", feed.getTitle().toString());
    }

    @Test
    public void todaySummaryShowsTodaysGamesOnceAfterRecreation() {
        ObjectNode game = app.backend.object().put("team_id", teamId).put("opposition", "Tigers").put("type", "Game");
        // The game is stamped now, so it falls on today.
        game.set("date_and_time", app.backend.object().textNode(new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date())));
        app.backend.insert("games", game);
        ActivityController<ActivityFeedActivity> controller = Robolectric.buildActivity(ActivityFeedActivity.class).setup();
        ActivityFeedActivity feed = controller.get();
        // The summary fragment's items must be loaded before the menu item shows it.
        idleUntil("today's summary", () -> feed.getTodaySummaryFragment().getItems().size() == 1);
        org.robolectric.Shadows.shadowOf(feed).clickMenuItem(R.id.menu_today_summary);
        assertEquals(View.VISIBLE, feed.findViewById(R.id.todaySummaryOuterContainer).getVisibility());
        View summary = feed.findViewById(R.id.todaySummaryList);
        idleUntil("the summary row", () -> TestApp.findText(summary, "Lions vs Tigers") != null);

        // recreate destroys and rebuilds the activity as a configuration change does. Counting
        // TodaySummaryFragment instances afterwards catches a restored fragment being joined by a
        // newly added one.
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
        // A "club" engagement naming club 77 gives the feed a survey card at child 1.
        ObjectNode engagement = app.backend.object().put("member_id", me.get("id").asText()).put("type", "club");
        engagement.putObject("engagement").put("id", "77").put("name", "Lions Club");
        app.backend.insert("member_engagements", engagement);
        ActivityFeedActivity feed = Robolectric.buildActivity(ActivityFeedActivity.class).setup().get();
        RecyclerView list = feed.findViewById(R.id.recycler);
        idleUntil("the survey card", () -> list.getChildCount() > 1 && list.getChildAt(1).findViewById(R.id.ratingBar) != null);
        android.widget.SeekBar rating = list.getChildAt(1).findViewById(R.id.ratingBar);
        // Setting the bar to its maximum is what yields the nps_score of 10 asserted below.
        rating.setProgress(rating.getMax());
        list.getChildAt(1).findViewById(R.id.submit).performClick();
        idleUntil("the answer", () -> app.backend.all("engagement_results").size() == 1);
        ObjectNode result = app.backend.all("engagement_results").get(0);
        assertEquals("77", result.get("club_id").asText());
        assertEquals(10, result.get("nps_score").asInt());
        // the card stays a few seconds so the member sees his answer taken
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        // Once the card is gone, only the two text rows remain and child 1 has no rating bar.
        idleUntil("the card to go", () -> rows(feed).size() == 2 && list.getChildAt(1).findViewById(R.id.ratingBar) == null);
    }

    @Test
    public void aHighAppScoreOffersTheStoreLink() {
        // A "teamstuff" engagement gives a card that carries a store link.
        ObjectNode engagement = app.backend.object().put("member_id", me.get("id").asText()).put("type", "teamstuff");
        engagement.putObject("engagement").put("name", "Teamstuff");
        app.backend.insert("member_engagements", engagement);
        ActivityFeedActivity feed = Robolectric.buildActivity(ActivityFeedActivity.class).setup().get();
        RecyclerView list = feed.findViewById(R.id.recycler);
        idleUntil("the survey card", () -> list.getChildCount() > 1 && list.getChildAt(1).findViewById(R.id.storeLink) != null);
        View card = list.getChildAt(1);
        android.widget.SeekBar rating = card.findViewById(R.id.ratingBar);
        rating.setProgress(rating.getMax());
        card.findViewById(R.id.submit).performClick();
        idleUntil("the answer", () -> app.backend.all("engagement_results").size() == 1);
        assertEquals(10, app.backend.all("engagement_results").get(0).get("nps_score").asInt());
        // After the high score, the switcher shows its second child, index 1, which is the
        // store-rating side.
        assertEquals(1, ((android.widget.ViewSwitcher) card.findViewById(R.id.storeRatingSwitcher)).getDisplayedChild());
        // a device with a browser: the store's web page opens
        Intent page = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=" + feed.getPackageName()));
        // Registering any activity for this exact intent makes it resolvable; the package and
        // class names are only labels.
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        org.robolectric.Shadows.shadowOf(feed.getPackageManager()).addResolveInfoForIntent(page, browser);
        card.findViewById(R.id.storeLink).performClick();
        // Only the data URI of the started intent is compared.
        assertEquals(page.getData(), TestApp.nextActivity().getData());
    }

    @Test
    public void scrollingDownLoadsTheNextPage() {
        // Adds 33 activities aged 180 to 212 minutes, all older than the seeded two, for 35
        // activity rows in all. "Member 32" is the oldest, so it comes last.
        for (int i = 0; i < 33; i++) {
            activity("joined_team", "Member " + i + " joined", 180 + i);
        }
        ActivityFeedActivity feed = Robolectric.buildActivity(ActivityFeedActivity.class).setup().get();
        RecyclerView list = feed.findViewById(R.id.recycler);
        // The test waits until the adapter holds more than 30 items before it scrolls.
        idleUntil("the first page", () -> feed.getAdapter().getItemCount() > 30);
        // Five scroll-and-idle passes give the adapter repeated chances to ask for the next page.
        // getCurrentPage reaching at least 1 shows that a further page was loaded, and it holds
        // the oldest row, Member 32.
        for (int i = 0; i < 5; i++) {
            list.scrollToPosition(feed.getAdapter().getItemCount() - 1);
            TestApp.idleFor(300);
        }
        assertTrue(feed.getAdapter().getCurrentPage() >= 1);
        assertEquals("Member 32 joined", ((TextView) Views.row(list, "Member 32 joined").findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void joiningFromAnInvitationCardShowsTheButtonsActionedText() {
        ObjectNode invited = app.backend.object().put("type", "member_invited").put("action_type", "member_invited")
                .put("member_id", me.get("id").asText()).put("text", "You are invited to the Tigers");
        invited.set("timestamp", app.backend.object().textNode(new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date())));
        // The invitation's email is the member's own, so the card addresses this member.
        invited.putObject("team_invitation").put("member_type", "player").put("email", me.get("email").asText()).put("guid", "g1");
        // One internal button whose actioned text, "Joined", is shown on the row after a
        // successful join.
        invited.putObject("smart_info").putArray("buttons").addObject().put("text", "Join").put("link_type", "internal")
                .put("actioned_text", "Joined").put("actioned_icon_code", "e900");
        app.backend.insert("activities", invited);
        ActivityFeedActivity feed = Robolectric.buildActivity(ActivityFeedActivity.class).setup().get();
        RecyclerView list = feed.findViewById(R.id.recycler);
        idleUntil("the invitation", () -> Views.shows(list, "You are invited to the Tigers"));
        TestApp.findText(Views.row(list, "Join"), "Join").performClick();
        // The Join button starts JoinTeamAsMemberActivity for a result. receiveResult hands
        // RESULT_OK with no data back to the feed, which then marks the row as actioned.
        org.robolectric.shadows.ShadowActivity.IntentForResult join = org.robolectric.Shadows.shadowOf(feed).getNextStartedActivityForResult();
        assertEquals(com.ixbeto.teamstuff.teams.join.JoinTeamAsMemberActivity.class.getName(), join.intent.getComponent().getClassName());
        org.robolectric.Shadows.shadowOf(feed).receiveResult(join.intent, android.app.Activity.RESULT_OK, null);
        assertEquals("Joined", ((TextView) Views.row(list, "You are invited to the Tigers").findViewById(R.id.actionedText)).getText().toString());
    }

    @Test
    public void anApiButtonSendsItsRequest() {
        // A pending duty transfer to the member; its id goes into the button's link_url.
        String transfer = app.backend.insert("duty_transfers", app.backend.object().put("duty_id", "1").put("status", "pending")
                .put("to_member_id", me.get("id").asText())).get("id").asText();
        ObjectNode asked = app.backend.object().put("type", "duty_transfer_requested").put("action_type", "duty_transfer_requested")
                .put("team_id", teamId).put("text", "Kim asks you to take the BBQ duty");
        asked.set("timestamp", app.backend.object().textNode(new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date())));
        // An "api" button calls its link_url on the backend instead of opening a screen, and the
        // test waits for the transfer's status to become "accepted".
        asked.putObject("smart_info").putArray("buttons").addObject().put("text", "Accept").put("link_type", "api")
                .put("link_url", "/data/duty-transfers/" + transfer + "/accept");
        app.backend.insert("activities", asked);
        ActivityFeedActivity feed = Robolectric.buildActivity(ActivityFeedActivity.class).setup().get();
        RecyclerView list = feed.findViewById(R.id.recycler);
        idleUntil("the request", () -> Views.shows(list, "Accept"));
        TestApp.findText(Views.row(list, "Accept"), "Accept").performClick();
        idleUntil("the accepted transfer", () -> "accepted".equals(app.backend.get("duty_transfers", transfer).path("status").asText()));
    }

    @Test
    public void photoThumbnailsOpenTheViewerAndTheLastTileTheBatch() {
        ObjectNode uploaded = app.backend.object().put("type", "photos_uploaded").put("action_type", "photos_uploaded")
                .put("team_id", teamId).put("text", "Five new photos").put("batch_id", "b1");
        uploaded.set("timestamp", app.backend.object().textNode(new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date())));
        // There are four thumbnails and an extra_photos_count of 1. The last tile stands for
        // itself plus the extras, so its overlay reads "+2" (1 + 1).
        ObjectNode info = uploaded.putObject("smart_info").put("extra_photos_count", 1);
        for (int i = 0; i < 4; i++) {
            // Each thumbnail id refers to a photo created through PhotoActivityTest.photo, so the
            // viewer has a title, "Photo i", to show.
            String id = com.ixbeto.teamstuff.photos.PhotoActivityTest.photo(app, teamId, me, "Photo " + i, 0).get("id").asText();
            info.withArray("photo_thumbnails").addObject().put("id", id).put("thumbnail_url", "http://127.0.0.1/t.jpg");
        }
        app.backend.insert("activities", uploaded);
        ActivityFeedActivity feed = Robolectric.buildActivity(ActivityFeedActivity.class).setup().get();
        RecyclerView list = feed.findViewById(R.id.recycler);
        idleUntil("the photos", () -> Views.shows(list, "Five new photos"));
        ViewGroup thumbs = Views.row(list, "Five new photos").findViewById(R.id.activityPhotosThumbnailsContainer);
        assertEquals("+2", ((TextView) thumbs.getChildAt(3).findViewById(R.id.textOverlay)).getText().toString());

        // Tapping the second tile opens PhotoViewerDialog on that photo, identified by its "Photo
        // 1" text.
        thumbs.getChildAt(1).performClick();
        idleUntil("the viewer on photo 1", () -> {
            for (android.support.v4.app.Fragment f : feed.getSupportFragmentManager().getFragments()) {
                if (f instanceof PhotoViewerDialog && f.getView() != null) {
                    return TestApp.findText(f.getView(), "Photo 1") != null;
                }
            }
            return false;
        });
        // The overlay tile opens the batch folder, with id b1, instead of the viewer.
        thumbs.getChildAt(3).performClick();
        assertEquals("b1", TestApp.nextActivity().getStringExtra(PhotoFolderActivity.Companion.getBatchIdKey()));
    }
}

/*
 * Drives AlertsActivity's list against the TestApp backend. setUp signs in, makes the member a
 * Lions player and adds a Hawks game a day ahead with a no_response roster entry, so a game alert
 * always exists. Tests add invitations, messages, clubs or family members, then call open, which
 * waits until both the adapter count and the laid-out child count equal the expected rows. They
 * then click row buttons and check the started intent or the written backend record.
 */
package com.ixbeto.teamstuff.alerts;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.events.clubs.ClubEventActivity;
import com.ixbeto.teamstuff.events.clubs.RsvpClubEventActivity;
import com.ixbeto.teamstuff.model.TeamInvitation;
import com.ixbeto.teamstuff.teams.join.JoinTeamAsMemberActivity;
import com.ixbeto.teamstuff.profiles.Views;
import com.ixbeto.teamstuff.teams.TeamData;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.ixbeto.teamstuff.testing.TestApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The tall h1200dp screen lets every expected row be laid out as a child at once, which the child
 * count in open depends on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class AlertsActivityTest {
    @Rule
    public TestApp app = new TestApp();
    private ObjectNode me;
    private String teamId;
    private String gameId;

    @Before
    public void setUp() {
        me = app.signIn();
        teamId = TeamData.team(app.backend, "Lions", me, "player").get("id").asText();
        // 86,400,000 ms is one day, so the game is this time tomorrow.
        gameId = app.backend.insert("games", app.backend.object().put("team_id", teamId).put("type", "Game").put("opposition", "Hawks").put("location_name", "Oval")
                .put("date_and_time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date(System.currentTimeMillis() + 86_400_000L))))
                .get("id").asText();
        entry(me);
    }

    /**
     * Adds a no_response roster entry on the setUp game for the given member and returns it, so
     * tests can change its status.
     */
    private ObjectNode entry(ObjectNode member) {
        return app.backend.insert("roster_entries", app.backend.object().put("event_id", gameId)
                .put("member_id", member.get("id").asText()).put("status", "no_response"));
    }

    private static AlertsActivity open(int rows) {
        AlertsActivity alerts = Robolectric.buildActivity(AlertsActivity.class).setup().get();
        ListView list = alerts.findViewById(android.R.id.list);
        // Both counts are checked because the adapter can hold rows before the ListView has laid
        // them out as children.
        idleUntil("the alerts", () -> list.getAdapter().getCount() == rows && list.getChildCount() == rows);
        return alerts;
    }

    @Test
    public void alertsShowInvitationsGamesAndMessagesSetAvailabilityAndDismiss() throws Exception {
        String tigers = app.backend.insert("teams", app.backend.object().put("name", "Tigers")).get("id").asText();
        app.backend.insert("team_invitations", app.backend.object().put("team_id", tigers).put("email", me.get("email").asText())
                .put("member_type", "player").put("guid", "g1").put("created_at", "2026-01-05T10:00:00Z"));
        ObjectNode kim = TeamData.member(app.backend, teamId, "Kim", "coach");
        String message = app.backend.insert("team_messages", app.backend.object().put("team_id", teamId).put("member_id", kim.get("id").asText())
                .put("text", "Bring water").put("created_at", "2026-01-05T10:00:00Z")).get("id").asText();
        app.backend.insert("team_message_reads", app.backend.object().put("message_id", message).put("member_id", me.get("id").asText()).put("read", false));

        // Three rows, in the order the asserts below check: the Tigers invitation, the Lions game,
        // then the message.
        AlertsActivity alerts = open(3);
        ListView list = alerts.findViewById(android.R.id.list);
        assertNotNull(Views.withText(list.getChildAt(0), "Tigers"));
        assertNotNull(Views.withText(list.getChildAt(1), "Lions"));
        assertNotNull(Views.withText(list.getChildAt(2), "Bring water"));

        list.getChildAt(0).findViewById(R.id.joinTeamBtn).performClick();
        android.content.Intent join = TestApp.nextActivity();
        assertEquals(JoinTeamAsMemberActivity.class.getName(), join.getComponent().getClassName());
        // The started intent carries the invitation as a parcelable, and its guid is the one that
        // was inserted.
        assertEquals("g1", ((TeamInvitation) join.getParcelableExtra("EXTRA_INVITATION_DATA")).guid);

        list.getChildAt(1).findViewById(R.id.game_response_layout).performClick();
        // The attendance dialog's present button is expected to store the status "attending" on
        // the member's roster entry.
        Views.inDialog(alerts, R.id.attendancePresent).performClick();
        idleUntil("the answer", () -> "attending".equals(app.backend.where("roster_entries", "member_id", me.get("id").asText()).get(0).get("status").asText()));

        list.getChildAt(2).findViewById(R.id.gotItBtn).performClick();
        idleUntil("the message row gone", () -> list.getAdapter().getCount() == 2);
        // The read flag is checked only after queued work has been run explicitly.
        TestApp.runEnqueuedWork();
        idleUntil("the message read", () -> app.backend.all("team_message_reads").get(0).get("read").asBoolean());
    }

    @Test
    public void clubRowsOpenTheEventAndItsRsvpAndGotItMarksAMessageRead() {
        ObjectNode club = app.backend.insert("clubs", app.backend.object().put("name", "Rovers"));
        String clubId = club.get("id").asText();
        // The membership is put on the club object after insertion, and the screen is built later.
        club.putArray("club_memberships").addObject().put("member_id", me.get("id").asText()).put("member_type", "member");
        // 172,800,000 ms puts the club event two days ahead.
        String dinner = app.backend.insert("club_events", app.backend.object().put("club_id", clubId).put("type", "ClubEvent").put("name", "Dinner")
                .put("date_and_time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date(System.currentTimeMillis() + 2 * 86_400_000L))))
                .get("id").asText();
        String message = app.backend.insert("club_messages", app.backend.object().put("club_id", clubId).put("club_name", "Rovers")
                .put("text", "Kit day").put("created_at", "2026-01-05T10:00:00Z")).get("id").asText();

        AlertsActivity alerts = open(3);
        ListView list = alerts.findViewById(android.R.id.list);
        // The RSVP button opens RsvpClubEventActivity, while a click on the same row elsewhere
        // opens ClubEventActivity for the club.
        list.getChildAt(1).findViewById(R.id.rsvp).performClick();
        android.content.Intent rsvp = TestApp.nextActivity();
        assertEquals(RsvpClubEventActivity.class.getName(), rsvp.getComponent().getClassName());
        assertEquals(dinner, rsvp.getStringExtra(RsvpClubEventActivity.RsvpClubEventExtras.getEventIdKey()));
        list.getChildAt(1).performClick();
        assertEquals(clubId, TestApp.nextActivity().getStringExtra(ClubEventActivity.ClubEventExtras.getClubIdKey()));

        // Got it on a club message removes the row and writes a club_message_reads record carrying
        // the message id.
        list.getChildAt(2).findViewById(R.id.got_it).performClick();
        idleUntil("the row gone", () -> list.getAdapter().getCount() == 2);
        assertEquals(message, app.backend.all("club_message_reads").get(0).get("message_id").asText());
    }

    @Test
    public void aRefreshedGameRowShowsWhoElseIsInvolved() {
        AlertsActivity alerts = open(1);
        ListView list = alerts.findViewById(android.R.id.list);
        // With only the member on the roster, the players line is hidden.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.players_in_team).getVisibility());

        ObjectNode mia = app.backend.insert("members", app.backend.object().put("nickname", "Mia").put("registered", false));
        // Mia becomes the member's child and gets her own roster entry. onRefresh reloads the
        // list, and the row then shows the players line.
        me.putArray("child_ids").add(mia.get("id").asText());
        TeamData.join(app.backend, teamId, mia, "player");
        entry(mia);
        alerts.onRefresh();
        idleUntil("the players line", () -> list.getChildAt(0).findViewById(R.id.players_in_team).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aCoachSeesAPullOutThatCarriesNoChangeTime() {
        // Editing the stored membership makes the member a coach before the screen opens.
        app.backend.where("team_memberships", "member_id", me.get("id").asText()).get(0).put("member_type", "coach");
        // Kim's entry is set to not_attending, so the coach's row shows a count of 1.
        entry(TeamData.member(app.backend, teamId, "Kim", "player")).put("status", "not_attending");

        AlertsActivity alerts = open(1);
        ListView list = alerts.findViewById(android.R.id.list);
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.player_not_coming_count)).getText().toString());
    }

    @Test
    public void theReminderGreetsTheFamilyMemberWhoIsComing() {
        ObjectNode mia = app.backend.insert("members", app.backend.object().put("nickname", "Mia").put("registered", false));
        me.putArray("child_ids").add(mia.get("id").asText());
        TeamData.join(app.backend, teamId, mia, "player");
        entry(mia).put("status", "attending");

        AlertsActivity alerts = open(1);
        ListView list = alerts.findViewById(android.R.id.list);
        // The expected text includes the space before the exclamation mark.
        assertEquals("See you there, Mia !", ((TextView) list.getChildAt(0).findViewById(R.id.attendance_message_players)).getText().toString());
    }

    @Test
    public void aGameWhoseMeetTimeHasPassedShowsItsDate() {
        // The meet period is 3600 s, one hour, and the game is 1,800,000 ms, 30 minutes, ahead.
        // The meet time therefore passed 30 minutes ago, and the switcher shows child 0, the date.
        app.backend.get("games", gameId).put("meet_period_in_seconds", 3600)
                .put("date_and_time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date(System.currentTimeMillis() + 1_800_000L)));

        AlertsActivity alerts = open(1);
        ListView list = alerts.findViewById(android.R.id.list);
        assertEquals(0, ((ViewSwitcher) list.getChildAt(0).findViewById(R.id.date_countdown_switcher)).getDisplayedChild());
    }
}

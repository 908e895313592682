/*
 * Tests ClubActivity: its four pager tabs (banners, teams, messages, games), the search over the
 * club's teams, and manager actions. openClub signs in, inserts the whole club, opens the screen
 * with the club id, and then waits for getClub and a further half second so the tabs can load. Tab
 * contents are read through TeamData.tab and texts, and clicks are checked against the intent they
 * start or the backend rows they change.
 */
package com.ixbeto.teamstuff.clubs;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.clubs.games.ClubGamesFragment;
import com.ixbeto.teamstuff.clubs.info.ClubBanners;
import com.ixbeto.teamstuff.clubs.messages.ClubMessagesFragment;
import com.ixbeto.teamstuff.clubs.messages.NewClubMessageActivity;
import com.ixbeto.teamstuff.clubs.search.ClubTeamDialog;
import com.ixbeto.teamstuff.clubs.search.ClubTeamsFragment;
import com.ixbeto.teamstuff.events.EventActivity;
import com.ixbeto.teamstuff.teams.TeamActivity;
import com.ixbeto.teamstuff.teams.TeamData;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.ixbeto.teamstuff.teams.TeamData.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClubActivityTest {
    @Rule
    public TestApp app = new TestApp();

    /**
     * Set by openClub, so it is only valid after that call.
     */
    private ObjectNode me;
    private ObjectNode club;

    /** Northside club with two teams (the member plays in Falcons), a sponsor, a message and a game today; opens its screen. */
    private ClubActivity openClub(String myClubRole) {
        me = app.signIn();
        club = app.backend.object().put("name", "Northside").put("phone_number", "0299999999");
        club.putArray("sponsors").addObject().put("name", "Corner Bakery").put("description", "Fresh bread");
        club.putArray("club_memberships").addObject().put("member_id", me.get("id").asText()).put("member_type", myClubRole);
        club = app.backend.insert("clubs", club);
        String clubId = club.get("id").asText();
        // Falcons is the member's own team; club_id is put on the object returned by TeamData.team
        // after it is created.
        ObjectNode falcons = TeamData.team(app.backend, "Falcons", me, "player").put("club_id", clubId);
        app.backend.insert("teams", app.backend.object().put("name", "Hawks").put("club_id", clubId));
        app.backend.insert("club_messages", app.backend.object().put("club_id", clubId).put("text", "Fields closed")
                .put("member_id", me.get("id").asText()).put("created_at", "2026-01-05T10:00:00Z"));
        // today's last second, so that the game is still to come whenever the test runs
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'23:59:59Z", Locale.US);
        app.backend.insert("games", app.backend.object().put("team_id", falcons.get("id").asText()).put("type", "Game")
                .put("opposition", "Tigers").put("date_and_time", iso.format(new Date())));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClubActivity.class).putExtra("id", clubId);
        ClubActivity screen = Robolectric.buildActivity(ClubActivity.class, intent).setup().get();
        // A non-null club means the club has loaded; the extra half second gives the tabs time to
        // fill.
        TestApp.idleUntil("the club", () -> screen.getClub() != null);
        TestApp.idleFor(500);
        return screen;
    }

    /**
     * Returns all text of the tab fragment of the given type.
     */
    private static String tab(ClubActivity screen, Class<? extends Fragment> type) {
        return texts(TeamData.tab(screen, type).getView());
    }

    @Test
    public void showsTheClubsInfoTeamsMessagesAndGames() {
        ClubActivity screen = openClub("player");
        // Each row of texts matches the tab class at the same index.
        String[][] expected = {{"Corner Bakery"}, {"Falcons", "Hawks", "Tigers"}, {"Fields closed"}, {"Tigers"}};
        Class<?>[] tabs = {ClubBanners.class, ClubTeamsFragment.class, ClubMessagesFragment.class, ClubGamesFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(i);
            TestApp.idleFor(300);
            for (String text : expected[i]) {
                assertTrue(text, tab(screen, tabs[i].asSubclass(Fragment.class)).contains(text));
            }
        }
    }

    @Test
    public void aGameOnTheGamesTabOpensTheEvent() {
        ClubActivity screen = openClub("player");
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(3);
        TestApp.idleFor(300);
        // The game row's text joins the team name and the opposition.
        TeamData.clickText(TeamData.tab(screen, ClubGamesFragment.class).getView(), "Falcons vs Tigers");
        Intent event = TestApp.nextActivity();
        assertEquals(EventActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(app.backend.all("games").get(0).get("id").asText(), event.getStringExtra(EventActivity.EventExtras.getEventIdKey()));
    }

    @Test
    public void searchNarrowsTheClubsTeams() {
        ClubActivity screen = openClub("player");
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        TestApp.idleFor(200);
        EditText search = screen.findViewById(R.id.searchInput);
        // The field takes focus before text is set, so that the suggestions list reacts to it.
        search.requestFocus();
        search.setText("Haw");
        TestApp.idleFor(500);
        ListView suggestions = screen.findViewById(R.id.searchSuggestions);
        // Only Hawks contains "Haw", so texts gives one line.
        assertEquals("Hawks\n", texts(suggestions));
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        TestApp.idleFor(200);
        assertFalse(tab(screen, ClubTeamsFragment.class).contains("Falcons"));
        assertTrue(tab(screen, ClubTeamsFragment.class).contains("Hawks"));
    }

    @Test
    public void clubManagerSendsAMessage() {
        ClubActivity screen = openClub("manager");
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(2);
        TestApp.idleFor(200);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fab).getVisibility());
        screen.findViewById(R.id.fab).performClick();
        Intent intent = TestApp.nextActivity();
        // The form is built from the intent the fab started, as the system would start it.
        NewClubMessageActivity form = Robolectric.buildActivity(NewClubMessageActivity.class, intent).setup().get();
        TestApp.type(form, R.id.messageInput, "Presentation night on Friday");
        form.findViewById(R.id.chkPlayers).performClick();
        form.findViewById(R.id.sendBtn).performClick();
        // The form finishes once the send has gone through.
        TestApp.idleUntil("the message sent", form::isFinishing);

        // Index 1 because openClub already inserted one club message.
        ObjectNode sent = app.backend.all("club_messages").get(1);
        assertEquals("Presentation night on Friday", sent.get("text").asText());
        assertTrue(sent.get("send_to_players").asBoolean());
        // RESULT_OK is handed back to the club screen, after which the messages tab is expected to
        // list the new message.
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, null);
        TestApp.idleUntil("the new message listed", () -> tab(screen, ClubMessagesFragment.class).contains("Presentation night"));
    }

    @Test
    public void clubManagerAddsThemselvesAsATeamsManager() {
        ClubActivity screen = openClub("manager");
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        TestApp.idleFor(200);
        TeamData.clickText(TeamData.tab(screen, ClubTeamsFragment.class).getView().findViewById(R.id.recycler), "Falcons");
        TestApp.idleFor(100);
        // ClubTeamDialog is a child fragment of ClubTeamsFragment, found by its class name as the
        // tag.
        Fragment teams = screen.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ClubTeamsFragment).findFirst().get();
        View dialog = teams.getChildFragmentManager().findFragmentByTag(ClubTeamDialog.class.getName()).getView();
        // The add-manager button is shown only once the team's admins have loaded.
        TestApp.idleUntil("the team's admins", () -> dialog.findViewById(R.id.addManagerBtn).getVisibility() == View.VISIBLE);
        dialog.findViewById(R.id.addManagerBtn).performClick();
        TestApp.idleUntil("the new manager", () -> app.backend.where("team_memberships", "member_type", "manager").stream()
                .anyMatch(m -> m.get("member_id").asText().equals(me.get("id").asText())));
        TestApp.idleUntil("the manage button", () -> dialog.findViewById(R.id.manageBtn).getVisibility() == View.VISIBLE);
        dialog.findViewById(R.id.manageBtn).performClick();
        Intent team = TestApp.nextActivity();
        assertEquals(TeamActivity.class.getName(), team.getComponent().getClassName());
        assertEquals(app.backend.where("teams", "name", "Falcons").get(0).get("id").asText(), team.getStringExtra("id"));
        dialog.findViewById(R.id.removeMeBtn).performClick();
        // openClub made no manager memberships, so removal leaves none with member_type "manager".
        TestApp.idleUntil("no longer manager", () -> app.backend.where("team_memberships", "member_type", "manager").isEmpty());
    }
}

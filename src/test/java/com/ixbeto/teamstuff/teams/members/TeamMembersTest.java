/*
 * Robolectric tests that drive the team members tab as a signed-in user and then check what the
 * backend held by the TestApp rule stores. Each test signs in, seeds teams, members or invitations
 * with TeamData helpers, and opens TeamActivity on the members tab. It then clicks through the
 * floating action menu, dialogs and the child activities that the screen starts. Where the list
 * must refresh, the child's result is passed back to the members screen by hand. Waits poll a
 * condition through TestApp.idleUntil, and fixed idling is used only before a freshly shown dialog
 * is read.
 */
package com.ixbeto.teamstuff.teams.members;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.teams.TeamActivity;
import com.ixbeto.teamstuff.teams.TeamData;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.ixbeto.teamstuff.teams.TeamData.tab;
import static com.ixbeto.teamstuff.teams.TeamData.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TeamMembersTest {
    @Rule
    public TestApp app = new TestApp();

    /**
     * State shared by the helper and the tests. JUnit makes a new instance for each test, so these
     * are set again in every test, either by openMembersAsManager or by the test itself.
     */
    private ObjectNode me;
    private String teamId;
    private ObjectNode kim;

    /**
     * Signs in, creates a team in which the user is manager, adds Kim as a player and opens the
     * members tab. Callers rely on teamId, me and kim being set afterwards, so call this before
     * reading those fields.
     */
    private TeamActivity openMembersAsManager() {
        me = app.signIn();
        teamId = TeamData.team(app.backend, "Falcons", me, "manager").get("id").asText();
        kim = TeamData.member(app.backend, teamId, "Kim", "player");
        return TeamData.open(teamId, TeamActivity.Companion.getMembersTab());
    }

    @Test
    public void managerInvitesAPlayerAndRemovesAnother() {
        TeamActivity screen = openMembersAsManager();
        // Opening the floating menu comes first; the first menu entry starts the add-or-edit
        // screen for players.
        screen.findViewById(R.id.fab).performClick();
        screen.findViewById(R.id.fab_menu_1).performClick();
        // The started activity is built from the captured intent so that the same intent can later
        // be matched in receiveResult.
        Intent intent = TestApp.nextActivity();
        TeamMemberAddOrEditActivity edit = Robolectric.buildActivity(TeamMemberAddOrEditActivity.class, intent).setup().get();
        TestApp.type(edit, R.id.emailInputAutoComplete, "ana@teamstuff.test");
        edit.findViewById(R.id.addButton).performClick();
        // findViewById returns the first matching delete icon, and the assertions below expect
        // that to remove Kim rather than the invitee who was just added.
        edit.findViewById(R.id.editDeleteIcon).performClick();
        shadowOf(edit).clickMenuItem(R.id.action_complete);
        // Saving is asynchronous, so the test waits until the edit screen finishes before it reads
        // the backend.
        TestApp.idleUntil("the players saved", edit::isFinishing);

        ObjectNode invitation = app.backend.where("team_invitations", "team_id", teamId).get(0);
        assertEquals("ana@teamstuff.test", invitation.get("email").asText());
        assertEquals("player", invitation.get("member_type").asText());
        // Only one membership is left, the manager's own from the team setup, because Kim was
        // removed.
        assertEquals(1, app.backend.where("team_memberships", "team_id", teamId).size());
        // Robolectric does not send the edit screen's result back by itself, so the test delivers
        // it here to make the members list reload.
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        TestApp.idleUntil("the new list", () -> texts(tab(screen, TeamMembersFragment.class).getView()).contains("ana@teamstuff.test")
                && !texts(tab(screen, TeamMembersFragment.class).getView()).contains("Kim"));
    }

    /** Kim, a player, was also invited as a parent; the manager removes Kim from the players: that invitation is gone too. */
    @Test
    public void removingAPlayerAlsoDropsTheirPendingParentInvitation() {
        // The setup is written out instead of calling openMembersAsManager, because a parent
        // invitation for Kim's email has to exist before the tab opens.
        me = app.signIn();
        teamId = TeamData.team(app.backend, "Falcons", me, "manager").get("id").asText();
        kim = TeamData.member(app.backend, teamId, "Kim", "player");
        ObjectNode invitation = app.backend.object().put("team_id", teamId).put("email", kim.get("email").asText())
                .put("member_type", "parent").put("guid", "g-1");
        invitation.putArray("child_name").add("Mia");
        app.backend.insert("team_invitations", invitation);
        TeamActivity screen = TeamData.open(teamId, TeamActivity.Companion.getMembersTab());
        screen.findViewById(R.id.fab).performClick();
        screen.findViewById(R.id.fab_menu_1).performClick();
        // No email is typed here, so the delete icon is expected to act on Kim, the only player
        // listed.
        TeamMemberAddOrEditActivity edit = TestApp.startNext(TeamMemberAddOrEditActivity.class);
        edit.findViewById(R.id.editDeleteIcon).performClick();
        shadowOf(edit).clickMenuItem(R.id.action_complete);
        TestApp.idleUntil("the players saved", edit::isFinishing);
        assertEquals(1, app.backend.where("team_memberships", "team_id", teamId).size());
        // The parent invitation had the same email as Kim; it counts as gone only if removing Kim
        // also deletes invitations for that team.
        assertEquals(0, app.backend.where("team_invitations", "team_id", teamId).size());
    }

    @Test
    public void managerAddsTheirOwnChildAsAPlayer() {
        me = app.signIn();
        // Mia is stored as a bare member with only a nickname, so she can be reached only through
        // the manager's child ids.
        String mia = app.backend.insert("members", app.backend.object().put("nickname", "Mia")).get("id").asText();
        // The child id is added before the team is created and opened, so the screens see Mia as
        // the manager's child.
        me.putArray("child_ids").add(mia);
        teamId = TeamData.team(app.backend, "Falcons", me, "manager").get("id").asText();
        TeamActivity screen = TeamData.open(teamId, TeamActivity.Companion.getMembersTab());
        screen.findViewById(R.id.fab).performClick();
        screen.findViewById(R.id.fab_menu_1).performClick();
        TeamMemberAddOrEditActivity edit = TestApp.startNext(TeamMemberAddOrEditActivity.class);
        TestApp.type(edit, R.id.emailInputAutoComplete, me.get("email").asText());
        // Typing the manager's own email and ticking the child box marks this entry as adding a
        // child of that email's owner.
        edit.findViewById(R.id.childCheckbox).performClick();
        AutoCompleteTextView child = edit.findViewById(R.id.childNameAutoComplete);
        child.setText("Mi");
        // Autocomplete filtering can finish after a delay, so each poll moves the main looper 500
        // ms ahead. The wait ends once "Mi" gives exactly one suggestion and that suggestion is
        // Mia.
        TestApp.idleUntil("the child suggested", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return child.getAdapter().getCount() == 1 && "Mia".equals(child.getAdapter().getItem(0));
        });
        // The full name is entered so that the added child matches Mia's record exactly.
        child.setText("Mia");
        edit.findViewById(R.id.addButton).performClick();
        shadowOf(edit).clickMenuItem(R.id.action_complete);
        TestApp.idleUntil("the players saved", edit::isFinishing);
        // The membership is looked up by Mia's id, which shows that the child became the player
        // and not the manager.
        assertEquals("player", app.backend.where("team_memberships", "member_id", mia).get(0).get("member_type").asText());
        assertEquals(teamId, app.backend.where("team_memberships", "member_id", mia).get(0).get("team_id").asText());
    }

    @Test
    public void managerEditsAPlayersTeamProfile() {
        TeamActivity screen = openMembersAsManager();
        TeamData.clickText(tab(screen, TeamMembersFragment.class).getView(), "Kim");
        // Tapping Kim opens a dialog; idling lets it show before getLatestDialog reads it.
        TestApp.idleFor(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.profileEditIcon).performClick();
        TeamProfileEditActivity edit = TestApp.startNext(TeamProfileEditActivity.class);
        TestApp.type(edit, R.id.playerNumberInput, "7");
        TestApp.type(edit, R.id.positionInput, "Wing Attack");
        shadowOf(edit).clickMenuItem(R.id.action_complete);
        TestApp.idleUntil("the profile saved", edit::isFinishing);
        ObjectNode membership = app.backend.where("team_memberships", "member_id", kim.get("id").asText()).get(0);
        assertEquals("7", membership.get("player_number").asText());
        assertEquals("Wing Attack", membership.get("position").asText());
    }

    @Test
    public void managerTransfersAPlayerToAnotherTeam() {
        TeamActivity screen = openMembersAsManager();
        // A second team in which the user is coach gives the share screen somewhere to transfer
        // to; it must exist before the share screen loads its team list.
        String hawks = TeamData.team(app.backend, "Hawks", me, "coach").get("id").asText();
        screen.findViewById(R.id.fab).performClick();
        screen.findViewById(R.id.fab_menu_4).performClick();
        TeamMemberShareActivity share = TestApp.startNext(TeamMemberShareActivity.class);
        // The team list loads asynchronously, so the test waits for the Hawks to appear before
        // picking a member.
        TestApp.idleUntil("the teams", () -> texts(share.getWindow().getDecorView()).contains("Hawks"));
        TeamData.clickText(share.findViewById(R.id.memberPicker), "Kim");
        shadowOf(share).clickMenuItem(R.id.action_complete);
        // Polls until some Hawks membership has Kim's id.
        TestApp.idleUntil("the transfer", () -> !app.backend.where("team_memberships", "team_id", hawks).stream()
                .noneMatch(m -> m.get("member_id").asText().equals(kim.get("id").asText())));
        // The Falcons keep one membership, the manager's, so Kim was moved and not copied.
        assertEquals(1, app.backend.where("team_memberships", "team_id", teamId).size());
    }

    @Test
    public void memberSharesTheTeamsOpenInvitationLink() {
        me = app.signIn();
        // The user is only a player here, and the team gets an open invitation link that the share
        // text has to carry.
        ObjectNode team = TeamData.team(app.backend, "Falcons", me, "player").put("open_invitation_url", "https://join.example/falcons");
        TeamActivity screen = TeamData.open(team.get("id").asText(), TeamActivity.Companion.getMembersTab());
        tab(screen, TeamMembersFragment.class).getView().findViewById(R.id.groupLayout).performClick();
        // Tapping the group row opens the system chooser. The link is not in the chooser itself
        // but in the EXTRA_TEXT of the inner intent it wraps.
        Intent chooser = TestApp.nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://join.example/falcons", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void managerRemindsUnconfirmedInvitees() {
        me = app.signIn();
        teamId = TeamData.team(app.backend, "Falcons", me, "manager").get("id").asText();
        // One pending player invitation gives the reminder something to act on.
        app.backend.insert("team_invitations", app.backend.object().put("team_id", teamId).put("email", "ana@teamstuff.test")
                .put("member_type", "player").put("guid", "g-1"));
        TeamActivity screen = TeamData.open(teamId, TeamActivity.Companion.getMembersTab());
        screen.findViewById(R.id.fab).performClick();
        screen.findViewById(R.id.fab_menu_5).performClick();
        TestApp.idleFor(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.remind).performClick();
        // The team's last_invited_at is the signal that the reminder finished. Since only one
        // invitation exists, get(0) below is that invitation.
        TestApp.idleUntil("the reminder", () -> app.backend.get("teams", teamId).has("last_invited_at"));
        assertTrue(app.backend.all("team_invitations").get(0).has("reminded_at"));
    }
}

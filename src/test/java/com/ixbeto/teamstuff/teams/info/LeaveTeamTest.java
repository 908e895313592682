/*
 * Robolectric tests of leaving a team from TeamInfoFragment, read from the team screen opened at
 * tab 0. Each test seeds the in-memory backend through the TestApp rule and the TeamData helpers,
 * then clicks the leave button. It then counts the team's rows in team_memberships. A player who
 * confirms the dialog ends on ActivityFeedActivity. A lone manager instead gets a dialog with the
 * sole-admin text, and nothing is deleted.
 */
package com.ixbeto.teamstuff.teams.info;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.activityfeed.ActivityFeedActivity;
import com.ixbeto.teamstuff.teams.TeamActivity;
import com.ixbeto.teamstuff.teams.TeamData;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.ixbeto.teamstuff.teams.TeamData.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LeaveTeamTest {
    @Rule
    public TestApp app = new TestApp();

    @Test
    public void playerLeavesTheTeamAndLandsOnTheActivityFeed() {
        ObjectNode me = app.signIn();
        ObjectNode kim = app.backend.addMember("kim@teamstuff.test", TestApp.PASSWORD, "Kim");
        String teamId = TeamData.team(app.backend, "Falcons", kim, "manager").get("id").asText();
        TeamData.join(app.backend, teamId, me, "player");
        // Two memberships exist here: the other member as manager and the signed-in member as
        // player.
        TeamActivity screen = TeamData.open(teamId, 0);

        tab(screen, TeamInfoFragment.class).getView().findViewById(R.id.leaveTeamBtn).performClick();
        // Lets the confirmation dialog show, so getLatestDialog returns it and not an older one.
        TestApp.idleFor(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming must lead to the activity feed being started.
        TestApp.startNext(ActivityFeedActivity.class);
        // Two rows were seeded, so a count of 1 means exactly one membership was removed.
        assertEquals(1, app.backend.where("team_memberships", "team_id", teamId).size());
    }

    @Test
    public void theOnlyManagerIsToldTheyCannotLeave() {
        ObjectNode me = app.signIn();
        String teamId = TeamData.team(app.backend, "Falcons", me, "manager").get("id").asText();
        TeamActivity screen = TeamData.open(teamId, 0);
        // the leave row is the last of the list: scroll to it, as the member would
        RecyclerView rows = tab(screen, TeamInfoFragment.class).getView().findViewById(R.id.recycler);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        // Lets the scroll settle before the leave button is looked up.
        TestApp.idleFor(100);

        tab(screen, TeamInfoFragment.class).getView().findViewById(R.id.leaveTeamBtn).performClick();
        // The dialog must exist before its text is read.
        TestApp.idleFor(100);
        assertTrue(TeamData.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(screen.getString(R.string.leave_team_sole_admin)));
        // The lone manager's single membership is still there, so the refusal happened before any
        // delete.
        assertEquals(1, app.backend.where("team_memberships", "team_id", teamId).size());
    }
}

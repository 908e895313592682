/*
 * Drives the team-creation screen under Robolectric against the backend held by the TestApp rule.
 * A filled form submitted through the complete menu item must store the team and a manager
 * membership for the signed-in user, then offer sharing the open invite and opening the new team.
 * A blank name must store nothing. Each test signs in before building the activity, because the
 * stored membership is checked against the signed-in member's id.
 */
package com.ixbeto.teamstuff.teams;

import android.content.Intent;
import android.view.View;
import android.widget.ViewSwitcher;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ixbeto.teamstuff.testing.TestApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateTeamActivityTest {
    @Rule
    public TestApp app = new TestApp();

    @Test
    public void createsTheTeamWithTheUserAsManagerAndOpensIt() {
        ObjectNode me = app.signIn();
        CreateTeamActivity screen = Robolectric.buildActivity(CreateTeamActivity.class).setup().get();
        TestApp.type(screen, R.id.teamName, "Falcons");
        TestApp.type(screen, R.id.teamSport, "Netball");
        TestApp.type(screen, R.id.teamLeague, "Sunday League");
        TestApp.type(screen, R.id.teamInfo, "Under 12s");
        // Clicking the open-invite toggle is what gives the stored team an open_invitation_url and
        // makes the confirmation row visible, and the assertions below depend on both.
        screen.findViewById(R.id.openInviteGroup).performClick();
        shadowOf(screen).clickMenuItem(R.id.action_complete);
        ViewSwitcher container = screen.findViewById(R.id.container);
        // The container's child at index 1 is the confirmation page, so the switch to it marks the
        // save as done before the backend is read.
        idleUntil("the confirmation", () -> container.getDisplayedChild() == 1);

        ObjectNode team = app.backend.all("teams").get(0);
        assertEquals("Falcons", team.get("name").asText());
        assertEquals("Netball", team.get("sport").get("name").asText());
        ObjectNode membership = app.backend.where("team_memberships", "team_id", team.get("id").asText()).get(0);
        assertEquals(me.get("id").asText(), membership.get("member_id").asText());
        assertEquals("manager", membership.get("member_type").asText());
        assertTrue(team.has("open_invitation_url"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.openInviteConfirmation).getVisibility());

        screen.findViewById(R.id.openInviteConfirmation).performClick();
        // The share is wrapped in a chooser, so the invite text sits on the chooser's EXTRA_INTENT
        // and not on the started intent itself.
        Intent share = TestApp.nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(team.get("open_invitation_url").asText(), share.getStringExtra(Intent.EXTRA_TEXT));
        screen.findViewById(R.id.goToTeam).performClick();
        Intent next = TestApp.nextActivity();
        assertEquals(TeamActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(team.get("id").asText(), next.getStringExtra("id"));
    }

    @Test
    public void aTeamNeedsAName() {
        app.signIn();
        CreateTeamActivity screen = Robolectric.buildActivity(CreateTeamActivity.class).setup().get();
        // A name of only spaces must count as empty, so this checks that the name is trimmed.
        TestApp.type(screen, R.id.teamName, "   ");
        TestApp.type(screen, R.id.teamSport, "Netball");
        shadowOf(screen).clickMenuItem(R.id.action_complete);
        // A fixed idle is used because success here is the absence of change: the container stays
        // on child 0 and the teams table stays empty.
        TestApp.idleFor(500);
        assertEquals(0, ((ViewSwitcher) screen.findViewById(R.id.container)).getDisplayedChild());
        assertTrue(app.backend.all("teams").isEmpty());
    }
}

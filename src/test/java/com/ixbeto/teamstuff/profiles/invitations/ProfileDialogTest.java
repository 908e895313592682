/*
 * Robolectric tests of the profile dialog that opens when a member is tapped on a team's members
 * tab. Each test seeds members in the test backend, opens TeamActivity on that tab, clicks the
 * member's name and finds the dialog by its fragment tag. One test checks which parents the call
 * and email buttons list for a child. The other checks that an emergency phone with no contact
 * name ends in the no_calls_handler toast.
 */
package com.ixbeto.teamstuff.profiles.invitations;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.teams.TeamActivity;
import com.ixbeto.teamstuff.teams.TeamData;
import com.ixbeto.teamstuff.teams.members.TeamMembersFragment;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProfileDialogTest {
    @Rule
    public TestApp app = new TestApp();

    /**
     * Inserts a registered member with the given phone and email, either of which may be null, and
     * joins it to the team as type, such as "parent" or "player".
     */
    private ObjectNode member(String teamId, String nickname, String type, String phone, String email) {
        ObjectNode m = app.backend.insert("members", app.backend.object().put("nickname", nickname).put("registered", true)
                .put("phone_number", phone).put("email", email));
        TeamData.join(app.backend, teamId, m, type);
        return m;
    }

    private static List<String> contacts(ProfileDialog dialog) {
        RecyclerView list = dialog.getView().findViewById(R.id.profileContactsRecycler);
        // Idles so the list can lay out its rows after a button changed it; only rows currently
        // attached as children are read.
        TestApp.idleFor(50);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.parentNameText)).getText().toString());
        }
        return names;
    }

    @Test
    public void aTeamMembersPopupShowsTheChildAndReachesItsParents() {
        ObjectNode me = app.signIn();
        ObjectNode team = TeamData.team(app.backend, "Lions", me, "manager");
        String teamId = team.get("id").asText();
        // Mia is given no phone or email of her own, so the names the contact list shows are her
        // parents'.
        ObjectNode mia = member(teamId, "Mia", "player", null, null).put("registered", false);
        List<ObjectNode> parents = new ArrayList<>();
        parents.add(member(teamId, "Kim", "parent", "0400 111 111", null));
        parents.add(member(teamId, "Lee", "parent", "0400 222 222", null));
        parents.add(member(teamId, "Bo", "parent", "0400 333 333", "bo@teamstuff.test"));
        parents.add(member(teamId, "Ned", "parent", null, "ned@teamstuff.test"));
        // Links both ways: each parent gets Mia in child_ids, and Mia gets each parent in
        // parent_ids.
        for (ObjectNode p : parents) {
            p.putArray("child_ids").add(mia.get("id").asText());
            mia.withArray("parent_ids").add(p.get("id").asText());
        }

        TeamActivity screen = TeamData.open(teamId, TeamActivity.Companion.getMembersTab());
        TeamData.clickText(TeamData.tab(screen, TeamMembersFragment.class).getView(), "Mia");
        TestApp.idleFor(100);
        ProfileDialog dialog = (ProfileDialog) screen.getSupportFragmentManager().findFragmentByTag(ProfileDialog.Keys.getClass().getName());
        System.out.println(TeamData.texts(dialog.getView()));
        assertEquals("Mia", ((TextView) dialog.getView().findViewById(R.id.profileNameText)).getText().toString());

        // Call lists the parents that have a phone, in insertion order: Kim, Lee and Bo. Ned has
        // only an email and is left out.
        dialog.getView().findViewById(R.id.contactCallButton).performClick();
        assertEquals(java.util.Arrays.asList("Kim", "Lee", "Bo"), contacts(dialog));
        // Email switches the list to the parents that have an email, Bo and Ned; Kim and Lee have
        // none.
        dialog.getView().findViewById(R.id.contactEmailButton).performClick();
        assertEquals(java.util.Arrays.asList("Bo", "Ned"), contacts(dialog));
    }

    @Test
    public void anEmergencyPhoneWithoutAContactNameDials() {
        String teamId = TeamData.team(app.backend, "Lions", app.signIn(), "manager").get("id").asText();
        // Only an emergency phone is set, with no emergency contact name, so the row reads
        // "Unknown - Call".
        member(teamId, "Mia", "player", null, null).put("emergency_contact_phone", "0400 444 444");
        TeamActivity screen = TeamData.open(teamId, TeamActivity.Companion.getMembersTab());
        TeamData.clickText(TeamData.tab(screen, TeamMembersFragment.class).getView(), "Mia");
        TestApp.idleFor(100);
        ProfileDialog dialog = (ProfileDialog) screen.getSupportFragmentManager().findFragmentByTag(ProfileDialog.Keys.getClass().getName());
        ((View) TestApp.findText(dialog.getView(), "Unknown - Call").getParent().getParent()).performClick();
        // The clicked view is the label's grandparent, the whole contact row, and the click is
        // expected to end in the no_calls_handler toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_calls_handler), ShadowToast.getTextOfLatestToast());
    }
}

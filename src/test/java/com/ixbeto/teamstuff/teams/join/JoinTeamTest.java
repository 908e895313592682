/*
 * Robolectric tests of joining a team from an invitation and of the profile onboarding that
 * follows, run against the fake backend. invited signs in and seeds a team managed by another
 * member. It inserts an invitation for the signed-in member's address and maps that row into a
 * TeamInvitation parcel for the join screen. opensLater advances the main looper one second at a
 * time until a timed screen starts. fields collects a dialog's text fields so tests can fill the
 * forms. The tests then check the membership, member, child and invitation rows stored in the
 * backend.
 */
package com.ixbeto.teamstuff.teams.join;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.model.TeamInvitation;
import com.ixbeto.teamstuff.service.JSONMapper;
import com.ixbeto.teamstuff.teams.TeamData;
import com.ixbeto.teamstuff.teams.join.profile.TeamProfileActivity;
import com.ixbeto.teamstuff.teams.join.tips.QuickTipsActivity;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Joining a team from an invitation (as the alerts and the activity feed open it), then the profile onboarding. */
@RunWith(RobolectricTestRunner.class)
public class JoinTeamTest {
    /**
     * The rule provides the in-memory backend, signIn and the shared password.
     */
    @Rule
    public TestApp app = new TestApp();

    /**
     * Set by invited, so only valid once a test has called it.
     */
    private ObjectNode me;
    private String teamId;

    /** Kim's team invites the signed-in member; returns the screen for the invitation, as TeamInviteAlertView starts it. */
    private <T extends BaseJoinTeamActivity> T invited(String memberType, Class<T> screen) throws Exception {
        me = app.signIn();
        ObjectNode kim = app.backend.addMember("kim@teamstuff.test", TestApp.PASSWORD, "Kim");
        teamId = TeamData.team(app.backend, "Falcons", kim, "manager").get("id").asText();
        ObjectNode invitation = app.backend.insert("team_invitations", app.backend.object().put("team_id", teamId)
                .put("email", me.get("email").asText()).put("member_type", memberType).put("guid", "guid-1"));
        // The screen reads the team from this nested object, so it is added before the node is
        // mapped.
        invitation.putObject("team").put("id", teamId).put("name", "Falcons");
        // The backend node becomes the parcelable TeamInvitation, so its field names must match
        // that class's JSON mapping.
        TeamInvitation parcel = JSONMapper.getInstance().treeToValue(invitation, TeamInvitation.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("EXTRA_INVITATION_DATA", parcel);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen, which opens by itself a few seconds later (the profile onboarding 3 s after joining, the tips 5 s after it). */
    private static <T extends Activity> T opensLater(Class<T> screen) {
        // Each poll advances virtual time by one second; peekNextStartedActivity leaves the intent
        // in place, so startNext can still take it.
        TestApp.idleUntil(screen.getSimpleName(), () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        return TestApp.startNext(screen);
    }

    /** The fields of a FormDialogBuilder form, in order. */
    private static List<EditText> fields(View view) {
        List<EditText> fields = new ArrayList<>();
        if (view instanceof EditText) {
            fields.add((EditText) view);
        }
        // Children are visited depth-first in child order, so the list follows the form's layout;
        // a view that is not a ViewGroup ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            fields.addAll(fields(((ViewGroup) view).getChildAt(i)));
        }
        return fields;
    }

    private List<ObjectNode> memberships() {
        // All membership rows of the signed-in member, across every team.
        return app.backend.where("team_memberships", "member_id", me.get("id").asText());
    }

    @Test
    public void memberJoinsAsPlayerThenFillsInTheirProfile() throws Exception {
        JoinTeamAsMemberActivity join = invited("player", JoinTeamAsMemberActivity.class);
        // meBtn chooses to join as oneself rather than for a child.
        join.findViewById(R.id.meBtn).performClick();
        join.findViewById(R.id.joinTeamBtn).performClick();
        TestApp.idleUntil("joined", () -> memberships().size() == 1);
        assertEquals("player", memberships().get(0).get("member_type").asText());
        TeamProfileActivity profile = opensLater(TeamProfileActivity.class);
        profile.findViewById(R.id.editDetailsBtn).performClick();
        TestApp.idleFor(100);
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first field of the details form is the name.
        fields(form.getWindow().getDecorView()).get(0).setText("Sam Smith");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        profile.findViewById(R.id.nextBtn).performClick();
        // me is the backend's own member node, so the saved name appears on it.
        TestApp.idleUntil("the profile saved", () -> "Sam Smith".equals(me.path("name").asText()));
        QuickTipsActivity tips = opensLater(QuickTipsActivity.class);
        // The tips have three pages; after the third "got it" the screen finishes.
        for (int page = 0; page < 3; page++) {
            tips.findViewById(R.id.gotItBtn).performClick();
            TestApp.idleFor(100);
        }
        assertTrue(tips.isFinishing());
    }

    /**
     * A parent joins with a new child, Mia; the onboarding has a page for the parent, then one for
     * Mia, where another parent is invited at the given address before the profiles are saved.
     */
    private TeamProfileActivity joinWithMiaInvitingHerOtherParent(String otherParentEmail) throws Exception {
        JoinTeamAsMemberActivity join = invited("parent", JoinTeamAsMemberActivity.class);
        // childBtn opens a form whose first field is the child's nickname.
        join.findViewById(R.id.childBtn).performClick();
        TestApp.idleFor(100);
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        fields(form.getWindow().getDecorView()).get(0).setText("Mia");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        join.findViewById(R.id.joinTeamBtn).performClick();
        // Joining with a new child adds its id to the parent's child_ids.
        TestApp.idleUntil("joined", () -> me.path("child_ids").size() == 1);
        TeamProfileActivity profile = opensLater(TeamProfileActivity.class);
        // The first next leaves the parent's page for Mia's page.
        profile.findViewById(R.id.nextBtn).performClick();
        TestApp.idleFor(100);
        profile.findViewById(R.id.editDetailsBtn).performClick();
        TestApp.idleFor(100);
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = fields(details.getWindow().getDecorView());
        // The last field of Mia's details form is the other parent's address.
        fields.get(fields.size() - 1).setText(otherParentEmail);
        details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The final next saves the profiles and sends the invitation.
        profile.findViewById(R.id.nextBtn).performClick();
        return profile;
    }

    @Test
    public void parentJoinsWithANewChild() throws Exception {
        joinWithMiaInvitingHerOtherParent("dad@teamstuff.test");
        // Mia is created as a member and joins the team as a player.
        ObjectNode mia = app.backend.get("members", me.get("child_ids").get(0).asText());
        assertEquals("Mia", mia.get("nickname").asText());
        assertEquals("player", app.backend.where("team_memberships", "member_id", mia.get("id").asText()).get(0).get("member_type").asText());
        TestApp.idleUntil("the invitation", () -> app.backend.all("profile_invitations").size() == 1);
        ObjectNode invitation = app.backend.all("profile_invitations").get(0);
        assertEquals("dad@teamstuff.test", invitation.get("email").asText());
        assertEquals(mia.get("id").asText(), invitation.get("child_id").asText());
    }

    /** A parent gives their own address as the child's other parent, which the backend refuses: the error shows, not the confirmation. */
    @Test
    public void refusedInvitationShowsTheErrorNotTheConfirmation() throws Exception {
        // Giving the parent's own address makes the backend refuse the invitation.
        TeamProfileActivity profile = joinWithMiaInvitingHerOtherParent("sam@teamstuff.test");
        String error = TranslationManager.getInstance(profile).getString(R.string.generic_error_message);
        View confirmation = profile.findViewById(R.id.confirmationText);
        // Waiting for either outcome keeps the test from timing out when the wrong one shows.
        TestApp.idleUntil("the save answered", () -> TestApp.findText(profile.getWindow().getDecorView(), error) != null || confirmation.isShown());
        assertFalse("the confirmation shows", confirmation.isShown());
        assertNotNull(TestApp.findText(profile.getWindow().getDecorView(), error));
    }

    @Test
    public void adminJoinsAsCoachAndManager() throws Exception {
        JoinTeamAsAdminActivity join = invited("coach", JoinTeamAsAdminActivity.class);
        // Picking coach and then both is expected to create two membership rows for the signed-in
        // member.
        join.findViewById(R.id.coachBtn).performClick();
        join.findViewById(R.id.bothBtn).performClick();
        join.findViewById(R.id.joinTeamBtn).performClick();
        TestApp.idleUntil("joined", () -> memberships().size() == 2);
        opensLater(TeamProfileActivity.class);
    }
}

/*
 * Robolectric tests of the landing page's left drawer, run against the fake backend that the
 * TestApp rule provides. Each test signs in and seeds rows with app.backend. It then lets
 * LoggingInActivity hand off to ActivityFeedActivity and polls the drawer with idleUntil, because
 * its rows load asynchronously. The tests check the team, club and profile rows, the out-of-date
 * version row and the intent behind its upgrade button, the payment badges, pull-to-refresh, the
 * landscape start and sign-out.
 */
package com.ixbeto.teamstuff;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.activityfeed.ActivityFeedActivity;
import com.ixbeto.teamstuff.backend.BackendServer;
import com.ixbeto.teamstuff.login.LoggingInActivity;
import com.ixbeto.teamstuff.login.SigninActivity;
import com.ixbeto.teamstuff.playercard.PlayerCardActivity;
import com.ixbeto.teamstuff.teams.TeamData;
import com.ixbeto.teamstuff.testing.TestApp;
import com.ixbeto.teamstuff.ui.DrawerListView;
import com.ixbeto.teamstuff.util.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The drawer of the landing page: the member's teams, clubs and profiles, the version row, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * The rule supplies the in-memory backend and the signIn call; each test here calls signIn
     * before it opens the feed.
     */
    @Rule
    public final TestApp app = new TestApp();

    /**
     * Sets up the login screen and returns the activity that it starts next, which must be the
     * feed; startNext fails the test if a different screen starts.
     */
    private ActivityFeedActivity landingPage() {
        Robolectric.buildActivity(LoggingInActivity.class).setup();
        return TestApp.startNext(ActivityFeedActivity.class);
    }

    /**
     * The team's id is read from the node that insert returns, so the membership row can point at
     * it; with a null clubId the team row simply has no club_id field.
     */
    private static void join(BackendServer backend, ObjectNode member, String teamName, String clubId) {
        ObjectNode team = backend.insert("teams", backend.object().put("name", teamName));
        if (clubId != null) {
            team.put("club_id", clubId);
        }
        backend.insert("team_memberships", backend.object().put("team_id", team.get("id").asText())
                .put("member_id", member.get("id").asText()).put("member_type", "player"));
    }

    @Test
    public void showsTeamsClubsProfilesAndTheVersion() {
        ObjectNode me = app.signIn();
        String clubId = app.backend.insert("clubs", app.backend.object().put("name", "Eagles FC")).get("id").asText();
        join(app.backend, me, "Owls", clubId);
        // A latest version far above the running app's own makes the drawer show the
        // version_out_of_date text, which is asserted below.
        app.backend.accounts.setLatestVersion(99999, "99.0");
        View drawer = landingPage().findViewById(R.id.left_drawer);
        // Only the team row is waited for; the club, profile and version rows are asserted
        // straight after, so they are expected to arrive in the same drawer load.
        TestApp.idleUntil("the team in the drawer", () -> TestApp.findText(drawer, "Owls") != null);
        assertNotNull(TestApp.findText(drawer, "Eagles FC"));
        // The signed-in member's profile row, found by the nickname that signIn gives the member.
        assertNotNull(TestApp.findText(drawer, "Sam"));
        assertNotNull(TestApp.findText(drawer, drawer.getContext().getString(R.string.version_out_of_date)));
        // Its upgrade button opens the app's store page (in the store app, installed here).
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixbeto.teamstuff"));
        // Without a ResolveInfo registered for the market intent, the shadow package manager finds
        // no activity for it, so the upgrade click is given one to resolve to.
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "store";
        storeApp.activityInfo.name = "store.Details";
        shadowOf(drawer.getContext().getPackageManager()).addResolveInfoForIntent(store, storeApp);
        drawer.findViewById(R.id.navVersionUpgradeButton).performClick();
        // Only the data URI of the started intent is compared, not the component that handles it.
        assertEquals(store.getData(), TestApp.nextActivity().getData());
    }

    /** A manager with an overdue payment opens the drawer: "My payments" shows the Overdue badge, "Manage payments" no badge. */
    @Test
    public void myPaymentsRowShowsTheOverdueBadge() {
        ObjectNode me = app.signIn();
        // The flag is set on the member's own backend node, so the drawer sees it when it loads
        // the member.
        me.put("has_overdue_payment_items", true);
        TeamData.team(app.backend, "Owls", me, "manager");
        ActivityFeedActivity feed = landingPage();
        View drawer = feed.findViewById(R.id.left_drawer);
        // Both rows are waited for because they may appear in either order.
        TestApp.idleUntil("the payment rows and the profile", () -> TestApp.findText(drawer, feed.getString(R.string.my_payments)) != null
                && TestApp.findText(drawer, "Sam") != null);
        // The badge sits in the row that holds the label, so the row is the parent of the TextView
        // that findText returns.
        View myPayments = (View) TestApp.findText(drawer, feed.getString(R.string.my_payments)).getParent();
        TextView badge = myPayments.findViewById(R.id.navChildActionText);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(feed.getString(R.string.overdue), badge.getText().toString());
        View manage = (View) TestApp.findText(drawer, feed.getString(R.string.manage_payments)).getParent();
        // GONE rather than INVISIBLE: a row with no badge leaves no space for one.
        assertEquals(View.GONE, manage.findViewById(R.id.navChildActionText).getVisibility());
    }

    @Test
    public void pullToRefreshShowsANewTeam() {
        ObjectNode me = app.signIn();
        View drawer = landingPage().findViewById(R.id.left_drawer);
        TestApp.idleUntil("the profile in the drawer", () -> TestApp.findText(drawer, "Sam") != null);
        // The team is added after the first load has finished, so it can only appear through the
        // refresh below.
        join(app.backend, me, "Hawks", null);
        ((DrawerListView) drawer).setRefreshing();
        TestApp.idleUntil("the new team in the drawer", () -> TestApp.findText(drawer, "Hawks") != null);
        // Once the reload has shown the team, the refresh indicator must have been turned off.
        assertFalse(((DrawerListView) drawer).isRefreshing());
    }

    @Test
    public void turningToLandscapeOpensThePlayerCard() {
        app.signIn();
        // The rotation is set before the feed starts, so the feed starts in landscape; startNext
        // then requires the player card to be the next screen.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        landingPage();
        TestApp.startNext(PlayerCardActivity.class);
    }

    @Test
    public void signOutRowOpensSignin() {
        app.signIn();
        ActivityFeedActivity feed = landingPage();
        View drawer = feed.findViewById(R.id.left_drawer);
        // The sign-out row's label is the logout string followed by the signed-in address.
        String signOut = feed.getString(R.string.logout) + " sam@teamstuff.test";
        TestApp.idleUntil("the sign-out row", () -> TestApp.findText(drawer, signOut) != null);
        ((View) TestApp.findText(drawer, signOut).getParent()).performClick();
        TestApp.startNext(SigninActivity.class);
        // Signing out removes the stored API key as well as returning to sign-in.
        assertFalse(Preferences.getInstance(feed).hasApiKey());
    }
}

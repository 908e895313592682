/*
 * Opens the About tab of a team the signed-in member plays in, with a phone number and a web
 * address without a scheme. It checks three clicks in turn: the phone with nothing to handle
 * dialing, the phone once a dialer resolves ACTION_DIAL, and the website.
 */
package com.ixbeto.teamstuff.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.teams.TeamActivity;
import com.ixbeto.teamstuff.teams.TeamData;
import com.ixbeto.teamstuff.teams.info.TeamInfoFragment;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TeamContactActionsTest {

    @Rule
    public TestApp app = new TestApp();

    /** The team's About tab: its phone dials (or says no app can call), its web address opens with http:// added. */
    @Test
    public void contactRowCallsAndOpensTheWebsite() {
        ObjectNode team = TeamData.team(app.backend, "Falcons", app.signIn(), "player")
                .put("phone_number", "0400111222").put("url", "falcons.example");
        TeamActivity screen = TeamData.open(team.get("id").asText(), 0);
        View about = TeamData.tab(screen, TeamInfoFragment.class).getView();
        TestApp.idleUntil("the contact row", () -> about.findViewById(R.id.phone) != null);

        about.findViewById(R.id.phone).performClick();
        // With no activity resolving the dial intent, the app starts nothing and shows the
        // no_calls_handler toast instead.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_calls_handler), ShadowToast.getTextOfLatestToast());

        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0400111222"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "Dialer";
        // Registers a dialer for exactly this intent, action and tel: data, so the same click now
        // starts an activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(dial, dialer);
        about.findViewById(R.id.phone).performClick();
        Intent call = TestApp.nextActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // Data is compared as a Uri, so the number the app dials must match the team's phone
        // exactly.
        assertEquals(dial.getData(), call.getData());

        about.findViewById(R.id.website).performClick();
        Intent web = TestApp.nextActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://falcons.example", web.getDataString());
    }
}

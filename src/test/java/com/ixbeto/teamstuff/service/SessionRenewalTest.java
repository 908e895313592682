/*
 * Checks how SessionManager deals with an api key that the backend stops accepting. A refused call
 * is renewed with the stored credentials and then goes through. A call made while renewal is in
 * flight waits for it. A session whose timing has run out is renewed when a drawer screen resumes.
 * A renewal that fails clears the key and opens sign-in as the root of a new task. The backend's
 * expireSessions invalidates every current key, and a changed key in Preferences shows that
 * renewal happened.
 */
package com.ixbeto.teamstuff.service;

import android.content.Intent;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.activityfeed.ActivityFeedActivity;
import com.ixbeto.teamstuff.login.LoggingInActivity;
import com.ixbeto.teamstuff.login.SigninActivity;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.resources.TeamService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.TeamsResponse;
import com.ixbeto.teamstuff.service.volley.IOnApiKeyRefreshed;
import com.ixbeto.teamstuff.teams.TeamData;
import com.ixbeto.teamstuff.testing.TestApp;
import com.ixbeto.teamstuff.util.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotEquals;

/** A session the server no longer accepts: renewed with the stored password, or back to sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SessionRenewalTest {

    @Rule
    public final TestApp app = new TestApp();

    @Test
    public void aRefusedSessionIsRenewedAndTheCallsGoThrough() {
        ObjectNode me = app.signIn();
        ObjectNode team = app.backend.insert("teams", app.backend.object().put("name", "Owls"));
        app.backend.insert("team_memberships", app.backend.object().put("team_id", team.get("id").asText())
                .put("member_id", me.get("id").asText()).put("member_type", "player"));
        Preferences prefs = Preferences.getInstance(RuntimeEnvironment.getApplication());
        String oldKey = prefs.getApiKey();
        // Sessions expire after sign-in, so the stored key is already refused when the feed loads.
        app.backend.expireSessions();
        Robolectric.buildActivity(LoggingInActivity.class).setup();
        View drawer = TestApp.startNext(ActivityFeedActivity.class).findViewById(R.id.left_drawer);
        TestApp.idleUntil("the team in the drawer", () -> TestApp.findText(drawer, "Owls") != null);
        assertNotEquals(oldKey, prefs.getApiKey());
    }

    @Test
    public void aCallMadeWhileTheSessionIsBeingRenewedGoesOutOnceItIs() {
        ObjectNode me = app.signIn();
        TeamData.team(app.backend, "Owls", me, "player");
        app.backend.expireSessions();
        // Both callbacks are empty; the test needs only the renewal to be in flight.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).refreshTokenAsync(new IOnApiKeyRefreshed() {
            @Override
            public void onTokenRefreshComplete(String authToken) {
            }

            @Override
            public void onTokenRefreshFailed() {
            }
        });
        // Renewal is still pending here, so the team request below is issued while it is in
        // progress.
        assertTrue(SessionManager.isRequestingAuth());
        AtomicReference<ServiceResponse<TeamsResponse>> heard = new AtomicReference<>();
        TeamService.getTeams(RuntimeEnvironment.getApplication(), false, new TeamstuffCallback<TeamsResponse>() {
            @Override
            public void onResponse(ServiceResponse<TeamsResponse> response) {
                heard.set(response);
            }
        });
        // The response must carry the team, which shows that the waiting request went out with the
        // renewed key.
        TestApp.idleUntil("the teams", () -> heard.get() != null);
        assertEquals("Owls", heard.get().result.teams.get(0).name);
    }

    @Test
    public void aDrawerScreenComingBackAfterTheSessionAgedRenewsIt() {
        app.signIn();
        Preferences prefs = Preferences.getInstance(RuntimeEnvironment.getApplication());
        String oldKey = prefs.getApiKey();
        ActivityController<ActivityFeedActivity> feed = Robolectric.buildActivity(ActivityFeedActivity.class).setup();
        TestApp.idleFor(300);
        // A fresh session is not renewed when the screen starts: 300 ms later the key is
        // unchanged.
        assertEquals(oldKey, prefs.getApiKey());
        // A session timing of 0 makes the session look aged, so the following pause and resume
        // triggers renewal.
        prefs.setApiSessionTiming(0);
        feed.pause().resume();
        TestApp.idleUntil("the renewed session", () -> !oldKey.equals(prefs.getApiKey()));
    }

    @Test
    public void whenRenewalFailsTheAppSignsOut() {
        ObjectNode me = app.signIn();
        app.backend.expireSessions();
        // With the member gone the stored credentials no longer sign in, so renewal has to fail.
        app.backend.remove("members", me.get("id").asText());
        Robolectric.buildActivity(LoggingInActivity.class).setup();
        Preferences prefs = Preferences.getInstance(RuntimeEnvironment.getApplication());
        TestApp.idleUntil("the sign-out", () -> !prefs.hasApiKey());
        // The extra idle lets any remaining activity starts happen before they are drained below.
        TestApp.idleFor(500);
        Intent last = null;
        // Drains every recorded activity start and keeps only the last one.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = next;
        }
        // The sign-in screen is opened last, as the root of a new task.
        assertEquals(SigninActivity.class.getName(), last.getComponent().getClassName());
        assertTrue((last.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}

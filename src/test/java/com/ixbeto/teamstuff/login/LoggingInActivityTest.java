/*
 * Checks where the logging-in screen sends a signed-in member. landingPage builds the screen and
 * returns the class name of the next activity started, so each call reflects the preferences at
 * that moment. The default destination is the activity feed, the "schedule_today" setting gives
 * the schedule, and a session timing of 0 makes the screen get a new API key before it moves on.
 */
package com.ixbeto.teamstuff.login;

import android.content.Intent;

import com.ixbeto.teamstuff.activityfeed.ActivityFeedActivity;
import com.ixbeto.teamstuff.schedule.ScheduleActivity;
import com.ixbeto.teamstuff.testing.TestApp;
import com.ixbeto.teamstuff.util.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class LoggingInActivityTest {

    @Rule
    public final TestApp app = new TestApp();

    private String landingPage() {
        Robolectric.buildActivity(LoggingInActivity.class).setup();
        Intent next = TestApp.nextActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void opensTheLandingPageFromTheSettings() {
        app.signIn();
        assertEquals(ActivityFeedActivity.class.getName(), landingPage());
        Preferences.getInstance(RuntimeEnvironment.getApplication()).setDefaultLandingPage("schedule_today");
        assertEquals(ScheduleActivity.class.getName(), landingPage());
    }

    @Test
    public void anExpiredSessionIsRenewedFirst() {
        app.signIn();
        Preferences prefs = Preferences.getInstance(RuntimeEnvironment.getApplication());
        String oldKey = prefs.getApiKey();
        // With the timing at 0 the stored key is treated as expired; the landing page is still
        // reached, now with a different key.
        prefs.setApiSessionTiming(0);
        assertEquals(ActivityFeedActivity.class.getName(), landingPage());
        assertNotEquals(oldKey, prefs.getApiKey());
    }
}

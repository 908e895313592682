/*
 * Plays the push host's side against TeamstuffMessagingService. Tokens and messages are delivered
 * on a separate thread while the test waits, and posted notifications are looked up by title. One
 * test walks a whole install. A token arrives before sign-in and is only kept, then registered
 * after sign-in. A plain message raises the alerts count, which opening the alerts screen clears.
 * Two duty transfer offers are answered from notification actions. Sign-out removes the
 * registration but keeps the token, and a rotated token is registered at once.
 */
package com.ixbeto.teamstuff.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.firebase.messaging.RemoteMessage;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.activityfeed.ActivityFeedActivity;
import com.ixbeto.teamstuff.alerts.AlertsActivity;
import com.ixbeto.teamstuff.login.LoggingInActivity;
import com.ixbeto.teamstuff.login.SigninActivity;
import com.ixbeto.teamstuff.testing.TestApp;
import com.ixbeto.teamstuff.ui.DrawerListView;
import com.ixbeto.teamstuff.util.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ixbeto.teamstuff.testing.TestApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push host's part (a new token, messages, a notification action tapped) played by the test. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    @Rule
    public TestApp app = new TestApp();

    /**
     * Both fields are assigned inside the test before receive or answer read them; the helpers
     * fail if called earlier.
     */
    private TeamstuffMessagingService service;
    private NotificationManager notifications;

    /** The host calls the service off the main thread. */
    private static void onHostThread(Runnable call) {
        Thread thread = new Thread(call);
        thread.start();
        // Polls through idleUntil until the thread has ended, so the call has finished before the
        // test looks at its effects.
        idleUntil("the push service", () -> !thread.isAlive());
    }

    private StatusBarNotification receive(String title, String dutyTransferId) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("host").addData("title", title).addData("body", "From the coach");
        // Only a message carrying duty_transfer_id is expected to get actions; the plain message
        // in the test gets none.
        if (dutyTransferId != null) {
            message.addData("duty_transfer_id", dutyTransferId);
        }
        onHostThread(() -> service.onMessageReceived(message.build()));
        // Matches on the title extra, so titles within one test must differ; the first match is
        // returned and no match fails the test.
        for (StatusBarNotification posted : notifications.getActiveNotifications()) {
            if (title.equals(posted.getNotification().extras.getString(Notification.EXTRA_TITLE))) {
                return posted;
            }
        }
        throw new AssertionError("no notification " + title);
    }

    private ObjectNode offer(ObjectNode from, ObjectNode to) {
        // Creates a duty owned by from, then a pending transfer of it to to, and returns the
        // transfer row whose status answer reads back.
        String dutyId = app.backend.insert("duties", app.backend.object().put("name", "Oranges").put("member_id", from.get("id").asText())).get("id").asText();
        return app.backend.insert("duty_transfers", app.backend.object().put("duty_id", dutyId).put("from_member_id", from.get("id").asText())
                .put("to_member_id", to.get("id").asText()).put("status", "pending"));
    }

    /** Taps the notification's action, then runs the work it hands on; the notification is gone and the transfer answered. */
    private String answer(StatusBarNotification posted, int action, ObjectNode transfer) throws Exception {
        // The test uses action 0 to accept and action 1 to decline, as its expected statuses show.
        posted.getNotification().actions[action].actionIntent.send();
        // Idling the main looper delivers whatever the action's pending intent starts, before the
        // work it enqueues is run.
        shadowOf(Looper.getMainLooper()).idle();
        TestApp.runEnqueuedWork();
        // Every notification still active must have another id, which means the answered one was
        // removed.
        for (StatusBarNotification active : notifications.getActiveNotifications()) {
            assertTrue(active.getId() != posted.getId());
        }
        return app.backend.get("duty_transfers", transfer.get("id").asText()).get("status").asText();
    }

    private void assertRegisteredFor(ObjectNode member, String token) {
        // Registration happens asynchronously after sign-in or a new token, so the row is awaited
        // before its member is checked.
        idleUntil("the token registered", () -> !app.backend.where("gcm_registration_ids", "gcm_id", token).isEmpty());
        assertEquals(member.get("id").asText(), app.backend.where("gcm_registration_ids", "gcm_id", token).get(0).get("member_id").asText());
    }

    @Test
    public void tokenMessagesDutyTransferAnswersAndLogout() throws Exception {
        // A fresh install: the token comes before anyone signs in and is only kept.
        service = Robolectric.buildService(TeamstuffMessagingService.class).create().get();
        // With no one signed in the token is only stored in Preferences, and no registration row
        // exists yet.
        onHostThread(() -> service.onNewToken("device-token"));
        assertEquals("device-token", Preferences.getInstance(service).getGcmToken());
        assertTrue(app.backend.all("gcm_registration_ids").isEmpty());

        ObjectNode me = app.signIn();
        assertRegisteredFor(me, "device-token");
        ObjectNode coach = app.backend.addMember("coach@teamstuff.test", TestApp.PASSWORD, "Coach");
        // Going through LoggingInActivity follows the app's own path to the feed after sign-in.
        Robolectric.buildActivity(LoggingInActivity.class).setup();
        ActivityFeedActivity feed = TestApp.startNext(ActivityFeedActivity.class);
        View drawer = feed.findViewById(R.id.left_drawer);
        notifications = feed.getSystemService(NotificationManager.class);

        // A plain message: a notification without actions, and one more alert in the drawer.
        assertEquals(null, receive("Training moved", null).getNotification().actions);
        // Runs the work the message enqueued; the drawer refresh then shows the alerts count of 1.
        TestApp.runEnqueuedWork();
        ((DrawerListView) drawer).setRefreshing();
        idleUntil("the alerts count", () -> TestApp.findText(drawer, "1") != null);
        ((View) TestApp.findText(drawer, feed.getString(R.string.alerts)).getParent()).performClick();
        TestApp.startNext(AlertsActivity.class);
        TestApp.runEnqueuedWork();
        // Opening the alerts screen and running its work resets the stored unread count to 0.
        assertEquals(0, Preferences.getInstance(feed).getNotifications());

        ObjectNode first = offer(coach, me);
        // Two separate offers, so accepting and declining are each tried on their own transfer.
        ObjectNode second = offer(coach, me);
        assertEquals("accepted", answer(receive("Take my duty?", first.get("id").asText()), 0, first));
        assertEquals("declined", answer(receive("And this one?", second.get("id").asText()), 1, second));

        // Sign-out unregisters the token, which stays with the install for the next sign-in.
        String signOut = feed.getString(R.string.logout) + " sam@teamstuff.test";
        ((View) TestApp.findText(drawer, signOut).getParent()).performClick();
        TestApp.startNext(SigninActivity.class);
        // Sign-out deleted the registration row, yet the token stays in Preferences for the next
        // sign-in.
        assertTrue(app.backend.all("gcm_registration_ids").isEmpty());
        assertEquals("device-token", Preferences.getInstance(feed).getGcmToken());
        ObjectNode kim = app.signIn("kim@teamstuff.test", "Kim");
        assertRegisteredFor(kim, "device-token");

        // A new token while signed in is registered at once.
        onHostThread(() -> service.onNewToken("rotated-token"));
        // A new token arriving while signed in replaces the registration for the current member
        // without any further sign-in.
        assertRegisteredFor(kim, "rotated-token");
    }
}

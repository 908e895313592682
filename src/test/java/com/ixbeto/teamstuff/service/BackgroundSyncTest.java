/*
 * Checks work that screens enqueue for background sync. TestApp.runEnqueuedWork runs that work by
 * hand and returns how many jobs it ran. Each test asserts that exactly one job was enqueued, then
 * waits on the UI for its effect: a new game in the schedule list, the alerts badge cleared, or a
 * failure toast after a photo upload against a stopped backend. badge reads the alerts entry's
 * count out of the drawer.
 */
package com.ixbeto.teamstuff.service;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.alerts.AlertsActivity;
import com.ixbeto.teamstuff.events.EventData;
import com.ixbeto.teamstuff.login.NewMemberActivity;
import com.ixbeto.teamstuff.schedule.ScheduleActivity;
import com.ixbeto.teamstuff.testing.TestApp;
import com.ixbeto.teamstuff.ui.DrawerListView;
import com.ixbeto.teamstuff.util.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Work the screens hand to BackgroundSyncJobIntentService: the schedule's refresh, the alert badge, a failed photo upload. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {

    @Rule
    public final TestApp app = new TestApp();

    @Test
    public void pullingTheDrawerOnTheScheduleShowsANewGame() throws Exception {
        EventData data = new EventData(app.backend, app.signIn(), "player");
        data.game("Tigers", EventData.soon());
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        View list = schedule.findViewById(R.id.scheduleList);
        TestApp.idleUntil("the game", () -> EventData.text(list, "Vs Tigers") != null);
        // This game is added only after the first load, so the list can show it only through a
        // refresh.
        data.game("Bears", EventData.soon() + 60_000);

        ((DrawerListView) schedule.findViewById(R.id.left_drawer)).setRefreshing();
        // 300 ms after the refresh the list still lacks the new game, because the sync job has
        // been enqueued but not run.
        TestApp.idleFor(300);
        assertNull(EventData.text(list, "Vs Bears"));
        // Running the one enqueued job is what brings the new game into the list.
        assertEquals(1, TestApp.runEnqueuedWork());
        TestApp.idleUntil("the new game", () -> EventData.text(list, "Vs Bears") != null);
    }

    @Test
    public void openingTheAlertsClearsTheDrawersBadge() throws Exception {
        app.signIn();
        // A stored unread count of 2, which the drawer shows as the alerts badge.
        Preferences.getInstance(RuntimeEnvironment.getApplication()).setNotifications(2);
        AlertsActivity alerts = Robolectric.buildActivity(AlertsActivity.class).setup().get();
        DrawerListView drawer = alerts.findViewById(R.id.left_drawer);
        TestApp.idleUntil("the badge", () -> "2".equals(badge(alerts, drawer)));

        // Opening the alerts screen enqueues one job; after it runs, a drawer refresh hides the
        // badge, which badge reports as an empty string.
        assertEquals(1, TestApp.runEnqueuedWork());
        drawer.setRefreshing();
        TestApp.idleUntil("the badge gone", () -> "".equals(badge(alerts, drawer)));
    }

    @Test
    public void aPhotoUploadThatFailsIsToldInAToast() throws Exception {
        app.signIn("new@teamstuff.test", null);
        NewMemberActivity screen = Robolectric.buildActivity(NewMemberActivity.class).setup().get();
        TestApp.type(screen, R.id.memberNicknameInput, "Kim");
        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Hands the JPEG file to the screen as a picked image, so saving the new member includes a
        // photo upload.
        screen.onImageSelected(Uri.fromFile(photo));
        screen.findViewById(R.id.save).performClick();
        TestApp.nextActivity();
        // The backend stops after the next screen has opened but before the enqueued upload runs,
        // so only the upload fails.
        app.backend.stop();
        assertEquals(1, TestApp.runEnqueuedWork());
        TestApp.idleUntil("the toast", () -> screen.getString(R.string.notification_save_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Returns null while the alerts entry or its badge view is missing, an empty string when the
     * badge is not visible, and otherwise its text. Callers can therefore tell a drawer that is
     * not loaded yet from a cleared badge.
     */
    private static String badge(Activity screen, View drawer) {
        TextView label = TestApp.findText(drawer, screen.getString(R.string.alerts));
        TextView badge = label == null ? null : ((View) label.getParent()).findViewById(R.id.navGroupActionFontIcon);
        return badge == null ? null : badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }
}

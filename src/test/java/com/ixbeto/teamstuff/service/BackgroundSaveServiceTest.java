/*
 * Checks under Robolectric that BackgroundSaveService holds a member's photo save while the
 * backend is down, posts a failure notification, and finishes the save when that notification
 * restarts it. The test starts the service and binds to it through its binder. It queues two
 * photos for one member, then brings the backend back and feeds the notification's started-service
 * intent to the same controller. Success is read from the backend (one file and a small photo url
 * on the member) and from the service stopping itself with no notification left.
 */
package com.ixbeto.teamstuff.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.ImageState;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The player card's photo save: one per member at a time, kept while the network is down, retried from its failure notification. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSaveServiceTest {

    @Rule
    public final TestApp app = new TestApp();

    /**
     * Builds a square ARGB_8888 bitmap with the given side as the member's profile image; the two
     * calls below pass 8 and 16, so the queued photos are distinct images.
     */
    private static ImageState photo(String memberId, int size) {
        ImageState image = new ImageState();
        image.id = memberId;
        image.type = "profile";
        image.imageBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        return image;
    }

    @Test
    public void aFailedPhotoSaveIsRetriedFromItsNotification() throws Exception {
        String id = app.signIn().get("id").asText();
        Application context = RuntimeEnvironment.getApplication();
        // As PlayerCardActivity hands over a new photo: the service started, then bound and given the image.
        Intent intent = new Intent(context, BackgroundSaveService.class);
        ServiceController<BackgroundSaveService> controller = Robolectric.buildService(BackgroundSaveService.class, intent).create().startCommand(0, 1);
        // The backend stops after the service has started but before it is given any photo, so the
        // first save attempt can only fail.
        app.backend.stop();
        BackgroundSaveService service = ((BackgroundSaveService.BackgroundSaveBinder) controller.get().onBind(intent)).getService();
        service.saveImage(photo(id, 8));
        // A newer photo of the same member while the first is still pending: it is saved once.
        service.saveImage(photo(id, 16));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        TestApp.idleUntil("the failure notification", () -> shadowOf(manager).size() == 1);
        Notification failed = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(context.getString(R.string.teamstuff_save_failed), failed.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        app.backend.start();
        // Sending the content intent only records a service start in Robolectric; the next line
        // takes that recorded intent and delivers it to the same controller as start command 2.
        failed.contentIntent.send();
        controller.withIntent(shadowOf(context).getNextStartedService()).startCommand(0, 2);
        TestApp.idleUntil("the photo saved", () -> app.backend.get("members", id).has("profile_photo_small_url"));
        TestApp.idleUntil("the service to stop", () -> shadowOf(controller.get()).isStoppedBySelf());
        assertEquals(0, shadowOf(manager).size());
        // A single stored file shows that the two queued photos of one member led to one upload.
        assertEquals(1, app.backend.all("files").size());
    }
}

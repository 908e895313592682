/*
 * Tests the photo upload wizard from the picking of files to the finished pane. pick() opens the
 * wizard from the photos screen's button and waits for its gallery request. It answers that
 * request with a ClipData of content Uris made by picked(), which writes JPEGs through jpeg() or a
 * plain text file under files/images. Uploads do not run unaided. runNextUpload() takes the next
 * service intent the app started and runs UploadService on it, so a test can check the backend
 * between one photo's upload and the next. The me and teamId fields are shared between pick() and
 * tests that sign in before calling it.
 */
package com.ixbeto.teamstuff.photos;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.profiles.Views;
import com.ixbeto.teamstuff.teams.TeamData;
import com.ixbeto.teamstuff.testing.TestApp;

import net.gotev.uploadservice.UploadService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import static com.ixbeto.teamstuff.testing.TestApp.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadPhotoActivityTest {
    @Rule
    public TestApp app = new TestApp();

    /** A small JPEG in the app's files directory. */
    public static Uri jpeg(String name) throws IOException {
        // The 8x8 bitmap is written as a JPEG at quality 90; the upload test later reads this same
        // file back to compare it byte for byte with what the backend serves, and the player card
        // test reuses it for a card photo.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A plain file Uri carries no content type of its own, unlike the content Uris picked()
        // returns.
        return Uri.fromFile(file);
    }

    /** A picked file as the gallery hands it over: a content Uri that tells its type (a text file for a .txt name). */
    private static Uri picked(String name) throws IOException {
        // FileProvider.getUriForFile throws IllegalArgumentException for a file outside the
        // provider's configured paths, so both kinds of file are put under files/images.
        File images = new File(RuntimeEnvironment.getApplication().getFilesDir(), "images");
        images.mkdirs();
        // A .txt name is written as text so its content Uri reports a non-image type, which is
        // what makes the first test expect the mime type toast; any other name goes through jpeg()
        // with the relative name images/<name>.
        File file = name.endsWith(".txt") ? Files.write(new File(images, name).toPath(), "shopping list".getBytes()).toFile()
                : new File(jpeg("images/" + name).getPath());
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.ixbeto.teamstuff.fileprovider", file);
    }

    /**
     * Either a test sets this before calling pick(), or pick() sets it itself.
     */
    private ObjectNode me;
    private String teamId;

    /** Opens the upload wizard from the photos screen and picks the photos (a member of one team has it chosen for him). */
    private UploadPhotoActivity pick(String... files) throws IOException {
        // A member already signed in by the test is reused, so teams that test created for that
        // member stay visible in the wizard.
        me = me == null ? app.signIn() : me;
        // Each call adds a Lions team; with a team made earlier by the test, the member ends up in
        // two teams and the wizard shows its team picker.
        teamId = TeamData.team(app.backend, "Lions", me, "player").get("id").asText();
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        photos.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult wizard = shadowOf(photos).getNextStartedActivityForResult();
        // The wizard must be started for a result with exactly this request code.
        assertEquals(6018, wizard.requestCode);
        UploadPhotoActivity upload = Robolectric.buildActivity(UploadPhotoActivity.class, wizard.intent).setup().get();

        // A one-element array lets the lambda hand back the intent it found, since a lambda can
        // only capture effectively final locals.
        ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
        // Each getNextStartedActivityForResult call takes an entry off Robolectric's queue, so
        // this polls until a GET_CONTENT request turns up and drops any other start before it.
        idleUntil("the gallery", () -> (opened[0] = shadowOf(upload).getNextStartedActivityForResult()) != null
                && Intent.ACTION_GET_CONTENT.equals(opened[0].intent.getAction()));
        ShadowActivity.IntentForResult gallery = opened[0];
        // The first file creates the ClipData and the rest are added as items, so at least one
        // name is needed: an empty call fails at files[0].
        ClipData picked = ClipData.newRawUri("photos", picked(files[0]));
        for (int i = 1; i < files.length; i++) {
            picked.addItem(new ClipData.Item(picked(files[i])));
        }
        Intent result = new Intent();
        result.setClipData(picked);
        // Robolectric does not return results between activities by itself, so the gallery's
        // answer is handed to the wizard directly with RESULT_OK.
        shadowOf(upload).receiveResult(gallery.intent, Activity.RESULT_OK, result);
        return upload;
    }

    /** Runs the next upload the app handed to the upload service. */
    private static void runNextUpload() {
        // peek leaves the intent queued, so the getNextStartedService call on the next line
        // returns that same intent.
        idleUntil("an upload", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent task = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Creating the service and delivering one start command runs the queued upload; each call
        // handles one photo, which lets the tests check the backend between photos.
        Robolectric.buildService(UploadService.class, task).create().startCommand(0, 1);
    }

    private static boolean finished(UploadPhotoActivity upload) {
        return upload.findViewById(R.id.uploadFinishedLink).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pickedPhotosAreUploadedToTheChosenTeam() throws IOException {
        me = app.signIn();
        TeamData.team(app.backend, "Hawks", me, "player");
        UploadPhotoActivity upload = pick("a.jpg", "notes.txt", "b.jpg");
        // The text file is refused with a toast while the two JPEGs stay picked, which is why two
        // photos are expected below.
        assertEquals(upload.getString(R.string.photo_mime_type_error), ShadowToast.getTextOfLatestToast());
        // a member of two teams picks one from those shown; then Done shows
        assertTrue(upload.findViewById(R.id.picker).isShown());
        Views.row(upload.findViewById(R.id.picker), "Lions").performClick();
        // The Done item becomes visible only after a team is chosen, so the click waits for it.
        idleUntil("Done", () -> shadowOf(upload).getOptionsMenu().findItem(R.id.action_complete).isVisible());
        shadowOf(upload).clickMenuItem(R.id.action_complete);
        runNextUpload();
        // After the first run only one photo is processed; the 200 ms idle then shows the finished
        // pane does not appear while the second photo is still queued.
        idleUntil("the first upload", () -> app.backend.where("photos", "status", "processed").size() == 1);
        TestApp.idleFor(200);
        assertFalse(finished(upload));
        runNextUpload();
        idleUntil("the finished pane", () -> finished(upload));
        assertEquals(2, app.backend.where("photos", "team_id", teamId).size());
        assertEquals(2, app.backend.where("photos", "status", "processed").size());
        // The first stored photo's optimised URL is fetched from the test backend and must serve
        // the exact bytes of the a.jpg file that picked() wrote.
        HttpURLConnection served = (HttpURLConnection) new URL(app.backend.all("photos").get(0).get("optimised_url").asText()).openConnection();
        assertEquals("image/jpeg", served.getContentType());
        assertArrayEquals(Files.readAllBytes(new File(upload.getFilesDir(), "images/a.jpg").toPath()), served.getInputStream().readAllBytes());
    }

    @Test
    public void theUploadFinishesWhenAPhotoFails() throws IOException {
        UploadPhotoActivity upload = pick("a.jpg");
        shadowOf(upload).clickMenuItem(R.id.action_complete);
        idleUntil("the upload job", () -> app.backend.all("photos").size() == 1);
        // The pending photo record is removed before its upload runs, so that upload fails; the
        // wizard must still reach the finished pane rather than wait on it.
        app.backend.remove("photos", app.backend.where("photos", "status", "pending").get(0).get("id").asText());
        runNextUpload();
        idleUntil("the finished pane", () -> finished(upload));
    }

    @Test
    public void aMemberAtHisPhotoLimitIsOfferedProInsteadOfTheGallery() {
        me = app.signIn();
        teamId = TeamData.team(app.backend, "Lions", me, "player").get("id").asText();
        // The member gets 50 photos in the team before the wizard is built, enough that the pro
        // badge shows in place of the gallery.
        for (int i = 0; i < 50; i++) {
            app.backend.insert("photos", app.backend.object().put("member_id", me.get("id").asText()).put("team_id", teamId));
        }
        UploadPhotoActivity upload = Robolectric.buildActivity(UploadPhotoActivity.class).setup().get();
        idleUntil("the pro badge", () -> upload.findViewById(R.id.proBadgeContainer).getVisibility() == View.VISIBLE);
        // The loop drains every activity started so far to prove none of them was the gallery
        // request.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(upload).getNextStartedActivityForResult()) != null; ) {
            assertFalse(Intent.ACTION_GET_CONTENT.equals(started.intent.getAction()));
        }
        upload.findViewById(R.id.proBadgeContainer).performClick();
        // The dialog fragment is added after the click, so a short idle comes before the fragment
        // manager is searched.
        TestApp.idleFor(100);
        assertTrue(upload.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof com.ixbeto.teamstuff.dialogs.ProDialogs));
    }

    @Test
    public void aMemberOverHisPhotoLimitIsOfferedProToo() {
        me = app.signIn();
        teamId = TeamData.team(app.backend, "Lions", me, "player").get("id").asText();
        // 52 photos, above the count of the test before, must show the badge as well.
        for (int i = 0; i < 52; i++) {
            app.backend.insert("photos", app.backend.object().put("member_id", me.get("id").asText()).put("team_id", teamId));
        }
        UploadPhotoActivity upload = Robolectric.buildActivity(UploadPhotoActivity.class).setup().get();
        idleUntil("the pro badge", () -> upload.findViewById(R.id.proBadgeContainer).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aMemberWithoutTeamsIsToldSoAndTheWizardCloses() {
        app.signIn();
        UploadPhotoActivity upload = Robolectric.buildActivity(UploadPhotoActivity.class).setup().get();
        // With no team the wizard shows a dialog, and its close button finishes the activity.
        com.ixbeto.teamstuff.profiles.Views.inDialog(upload, R.id.closeBtn).performClick();
        assertTrue(upload.isFinishing());
    }

    @Test
    public void theBatchIsFiledUnderThePickedEventWithItsTitle() throws IOException {
        UploadPhotoActivity upload = pick("a.jpg");
        // The game belongs to the team pick() created, so the event picker opened below lists it
        // for that team.
        String gameId = app.backend.insert("games", app.backend.object().put("team_id", teamId).put("type", "Game")
                .put("opposition", "Hawks").put("date_and_time", "2026-01-10T09:00:00Z")).get("id").asText();
        upload.findViewById(R.id.eventAddGroup).performClick();
        ShadowActivity.IntentForResult picking = shadowOf(upload).getNextStartedActivityForResult();
        EventPickerActivity picker = Robolectric.buildActivity(EventPickerActivity.class, picking.intent).setup().get();
        android.support.v7.widget.RecyclerView events = picker.findViewById(R.id.recycler);
        // The first child is clicked only once it holds an eventName view, meaning the list has
        // filled with the team's events.
        idleUntil("the team's events", () -> events.getChildCount() > 0 && events.getChildAt(0).findViewById(R.id.eventName) != null);
        events.getChildAt(0).performClick();
        shadowOf(picker).clickMenuItem(R.id.action_done);
        // The picker's result code and intent are passed back by hand, as with the gallery in
        // pick().
        shadowOf(upload).receiveResult(picking.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        upload.findViewById(R.id.descriptionAddGroup).performClick();
        Intent describing = shadowOf(upload).getNextStartedActivityForResult().intent;
        PhotoDetailActivity details = Robolectric.buildActivity(PhotoDetailActivity.class, describing).setup().get();
        TestApp.type(details, R.id.titleInput, "Final");
        TestApp.type(details, R.id.descriptionInput, "We won");
        shadowOf(details).clickMenuItem(R.id.action_complete);
        // The details screen's title and description reach the wizard only through this
        // hand-delivered result.
        shadowOf(upload).receiveResult(describing, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());

        shadowOf(upload).clickMenuItem(R.id.action_complete);
        // The photo record exists once the upload job has started, so event_id, title and
        // description can be checked without running the upload.
        idleUntil("the upload job", () -> app.backend.all("photos").size() == 1);
        ObjectNode photo = app.backend.all("photos").get(0);
        assertEquals(gameId, photo.get("event_id").asText());
        assertEquals("Final", photo.get("title").asText());
        assertEquals("We won", photo.get("description").asText());
    }
}

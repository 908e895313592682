/*
 * Checks the new-member screen saving a nickname and photo, and its error path. The first test
 * plays the image picker by handing the screen a small JPEG file, then saves. It expects the
 * nickname in the backend at once, but the photo URL only after the single piece of enqueued work
 * runs. The second test expects an error both when saving with no nickname and when the backend is
 * stopped.
 */
package com.ixbeto.teamstuff.login;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewMemberActivityTest {

    @Rule
    public final TestApp app = new TestApp();

    @Test
    public void savesTheNicknameAndPhotoThenLogsIn() throws Exception {
        String id = app.signIn("new@teamstuff.test", null).get("id").asText();
        NewMemberActivity screen = Robolectric.buildActivity(NewMemberActivity.class).setup().get();
        assertEquals("new@teamstuff.test", ((TextView) screen.findViewById(R.id.emailText)).getText().toString());
        TestApp.type(screen, R.id.memberNicknameInput, "Kim");
        // What the image picker hands back: a cropped photo file.
        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // onImageSelected is the screen's entry point for a picked image; here it is given a file
        // Uri.
        screen.onImageSelected(Uri.fromFile(photo));
        screen.findViewById(R.id.save).performClick();
        TestApp.startNext(LoggingInActivity.class);
        assertEquals("Kim", app.backend.get("members", id).path("nickname").asText());
        // The save is expected to queue exactly one piece of work, and the photo URL appears only
        // after it runs.
        assertEquals(1, TestApp.runEnqueuedWork());
        assertTrue(app.backend.get("members", id).has("profile_photo_small_url"));
    }

    @Test
    public void aFailedSaveShowsTheError() {
        app.signIn("new@teamstuff.test", null);
        NewMemberActivity screen = Robolectric.buildActivity(NewMemberActivity.class).setup().get();
        TextView error = screen.findViewById(R.id.errorText);
        screen.findViewById(R.id.save).performClick();
        // With no nickname typed, the error shows right after the click, without any idling.
        assertEquals(View.VISIBLE, error.getVisibility());
        TestApp.type(screen, R.id.memberNicknameInput, "Kim");
        app.backend.stop();
        screen.findViewById(R.id.save).performClick();
        // The save button is expected to be disabled while a save runs, so its return to enabled
        // marks the end of the failed request.
        TestApp.idleUntil("the save to fail", () -> screen.findViewById(R.id.save).isEnabled());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(screen.getString(R.string.generic_error_message), error.getText().toString());
    }
}

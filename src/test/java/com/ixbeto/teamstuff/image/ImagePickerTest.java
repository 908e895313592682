/*
 * Follows the member photo on the new-member screen from the camera through cropping to the shown
 * image. The test grants the camera permission and feature and answers the permission prompt
 * itself. It then plays the camera app by writing a red PNG through the content Uri found in the
 * camera intent, runs the crop screen, and hands each result back with receiveResult. The final
 * check decodes the file the photo view loads and compares its width with the crop area.
 */
package com.ixbeto.teamstuff.image;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.login.NewMemberActivity;
import com.ixbeto.teamstuff.testing.TestApp;
import com.ixbeto.teamstuff.ui.image.ProfilePhotoView;
import com.ixbeto.teamstuff.ui.image.cropping.CropImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    @Rule
    public TestApp app = new TestApp();

    /** The member's photo on the new-member screen: a camera picture, cropped, then shown. */
    @Test
    public void cameraPictureIsCroppedAndShown() throws Exception {
        app.signIn();
        // Both the permission and the feature are set before the screen is built, so the first
        // click on the photo already sees a usable camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        NewMemberActivity member = Robolectric.buildActivity(NewMemberActivity.class).setup().get();

        member.findViewById(R.id.memberPhoto).performClick();
        // the system's answer: camera granted, storage refused (as from Android 13 on)
        member.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        Intent chooser = TestApp.nextActivity();
        // The camera intent is expected first among the chooser's initial intents, and its
        // EXTRA_OUTPUT names where the picture must be written.
        Parcelable[] extra = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Uri output = ((Intent) extra[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // a file:// Uri may not leave the app from Android 7 on
        assertEquals("content", output.getScheme());

        // the camera app writes its picture through the Uri it was given
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (OutputStream out = member.getContentResolver().openOutputStream(output)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The returned intent carries no data, so the screen must find the picture at the output
        // Uri it handed out.
        shadowOf(member).receiveResult(chooser, Activity.RESULT_OK, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));

        Intent cropIntent = TestApp.nextActivity();
        // The crop screen is expected to receive that same Uri as its data.
        assertEquals(output, cropIntent.getData());
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropIntent).setup().get();
        CropImageView cropView = crop.findViewById(R.id.crop_content);
        TestApp.idleUntil("the picture", () -> cropView.getLoadedImageUri() != null);
        // Read after the picture has loaded and before completing, so the comparison uses the area
        // the crop was taken with.
        Rect area = cropView.getBitmapClipBounds();
        shadowOf(crop).clickMenuItem(R.id.action_complete);
        TestApp.idleUntil("the crop", crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(member).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        String shown = ((ProfilePhotoView) member.findViewById(R.id.memberPhoto)).getImageLoader().getLoadableUrl();
        // The loadable URL is a file Uri whose path is decoded from disk; only its width is
        // compared with the crop area.
        Bitmap cropped = BitmapFactory.decodeFile(Uri.parse(shown).getPath());
        assertNotNull(cropped);
        assertEquals(area.width(), cropped.getWidth());
    }
}

/*
 * Lets a host Activity or Fragment get an image from the gallery or the camera and then crop it in
 * ImageCropActivity. pickImage prepares a FileProvider output Uri when camera permission is
 * granted and starts a chooser under REQUEST_PICKER_IMAGE. handleResult takes that result,
 * resolves which Uri holds the image and starts the crop under REQUEST_CROPPER. setResultUri takes
 * a final result intent, such as the one ImageCropActivity returns, notifies the listener and, if
 * enabled, adds the image to the gallery. imageUri carries state between these calls and is
 * written to the Parcel with the flags, while the listener is not.
 */
package com.ixbeto.teamstuff.image.picker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.ixbeto.teamstuff.image.ImageCropActivity;
import com.ixbeto.teamstuff.util.ActivityNavigator;
import com.ixbeto.teamstuff.util.AppCleanup;

import java.io.IOException;

public class ImagePicker implements Parcelable {
    public static final int REQUEST_PICKER_IMAGE    = 6000;
    public static final int REQUEST_CROPPER         = 6001;

    /**
     * The authority of the app's FileProvider (manifest), which hands the camera app a content Uri
     * it may write to: a file:// Uri may not leave the app from Android 7 on.
     */
    public static final String FILE_PROVIDER = "com.ixbeto.teamstuff.fileprovider";

    /**
     * Output location handed to the camera; resolveResultUri falls back to it because a capture
     * result may carry no data Uri. setResultUri later replaces it with the cropped image's Uri.
     */
    private Uri imageUri;

    private boolean saveToGallery = false;
    private int titleResId;

    /**
     * Not parceled: a picker recreated from a Parcel has no listener until setListener is called.
     */
    private ImageSelectorCallback listener;

    public void setListener(ImageSelectorCallback listener) {
        this.listener = listener;
    }

    public interface ImageSelectorCallback {
        void onImageSelected(Uri uri);
    }

    /**
     * Fields are read in the same order writeToParcel writes them: Uri, flag byte, title id.
     */
    protected ImagePicker(Parcel in) {
        imageUri = in.readParcelable(Uri.class.getClassLoader());
        saveToGallery = in.readByte() != 0;
        titleResId = in.readInt();
    }

    public ImagePicker(ImageSelectorCallback listener, int titleResId) {
        this.listener = listener;
        this.titleResId = titleResId;
    }

    public ImagePicker(ImageSelectorCallback listener, boolean saveToGallery, int titleResId) {
        this.listener = listener;
        this.saveToGallery = saveToGallery;
        this.titleResId = titleResId;
    }

    private void startForResult(Activity activity, Intent intent, int requestCode) {
        if (activity != null) activity.startActivityForResult(intent, requestCode);
    }

    private void startForResult(Fragment fragment, Intent intent, int requestCode) {
        if (fragment != null) fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Without camera permission imageUri is cleared, so startPicker leaves the camera option out
     * and only the gallery pick is offered.
     */
    public void pickImage(Fragment fragment) throws IOException {
        if (ContextCompat.checkSelfPermission(fragment.getContext(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            createOutputUri(fragment.getContext());
        }
        else {
            imageUri = null;
        }

        startPicker(fragment, imageUri);
    }

    public void pickImage(Activity activity) throws IOException {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            createOutputUri(activity);
        }
        else {
            imageUri = null;
        }

        startPicker(activity, imageUri);
    }

    /**
     * The target file is created on external storage when write permission is granted, otherwise
     * in app-internal storage; either way the camera receives a content Uri under the provider
     * authority.
     */
    private void createOutputUri(Context context) throws IOException {
        imageUri = FileProvider.getUriForFile(context, FILE_PROVIDER,
                (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) ?
                        AppCleanup.createExternalImageFile() :
                        AppCleanup.createInternalImageFile(context)
        );
    }


    /**
     * Uses the stored output Uri when there is no result intent, no data in it, or its action is
     * ACTION_IMAGE_CAPTURE; a gallery pick that returns a content Uri in getData uses that Uri
     * instead.
     */
    private Uri resolveResultUri(Intent result) {
        return ((result == null || result.getData() == null) || MediaStore.ACTION_IMAGE_CAPTURE.equals(result.getAction())) ?
                imageUri : result.getData();
    }

    /**
     * For starting a crop operation on a new image picked from the image picker
     * @param host  the source Activity
     * @param data  The Intent containing the data of the picked image
     */

    public void handleResult(Activity host, Intent data) {
        Uri result = resolveResultUri(data);

        // The path is passed to AppCleanup.cleanUp before cropping starts, while the resolved Uri
        // itself is still the crop input.
        AppCleanup.cleanUp(host, result.getPath());

        startCrop(host, result);
    }

    public void handleResult(Fragment host, Intent data) {
        Uri result = resolveResultUri(data);

        AppCleanup.cleanUp(host.getActivity(), result.getPath());

        startCrop(host, result);
    }

    /**
     * Stores the image of the given result and passes it on to the listener.
     * @param data  The Intent containing the data of the image
     */
    public void setResultUri(Intent data) {
        // Assigned before the listener runs, so the listener and the gallery step see the same
        // Uri.
        imageUri = data.getData();

        // Notify listener
        if (listener != null) listener.onImageSelected(imageUri);

        if (saveToGallery) {
            AppCleanup.addToGallery(imageUri);
        }
    }

    /**
     * The camera intent is built only when permission, a prepared output Uri and a camera feature
     * are all present; the gallery ACTION_PICK intent is always the chooser's main intent, and the
     * camera intent goes in as its extra.
     */
    private void startPicker(Fragment host, Uri imageUri) {
        Intent captureIntent = null;
        if ((ContextCompat.checkSelfPermission(host.getContext(), Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED) && (imageUri != null) &&
                host.getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        }

        Intent chooserIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startForResult(host, ActivityNavigator.createChooser(host.getActivity(), chooserIntent, new Intent[]{captureIntent}),
                REQUEST_PICKER_IMAGE);
    }

    private void startPicker(Activity host, Uri imageUri) {
        Intent captureIntent = null;
        if ((ContextCompat.checkSelfPermission(host, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED) && (imageUri != null) &&
                host.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        }

        Intent chooserIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startForResult(host, ActivityNavigator.createChooser(host, chooserIntent, new Intent[]{captureIntent}),
                REQUEST_PICKER_IMAGE);
    }

    private void startCrop(Activity host, Uri data) {
        Intent intent = new Intent(host, ImageCropActivity.class);

        intent.setData(data);
        // The title resource id goes along as the crop activity's title extra.
        intent.putExtra(ImageCropActivity.EXTRA_ACTIVITY_TITLE_STRING, titleResId);

        startForResult(host, intent, REQUEST_CROPPER);
    }

    private void startCrop(Fragment host, Uri data) {
        Intent intent = new Intent(host.getActivity(), ImageCropActivity.class);

        intent.setData(data);

        startForResult(host, intent, REQUEST_CROPPER);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor; the boolean is stored as one byte, 1 for true and 0
     * for false.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(imageUri, i);
        parcel.writeByte((byte) (saveToGallery ? 1 : 0));
        parcel.writeInt(titleResId);
    }

    public static final Parcelable.Creator<ImagePicker> CREATOR = new Parcelable.Creator<ImagePicker>() {
        @Override
        public ImagePicker createFromParcel(Parcel parcel) {
            return new ImagePicker(parcel);
        }

        @Override
        public ImagePicker[] newArray(int i) {
            return new ImagePicker[i];
        }
    };
}

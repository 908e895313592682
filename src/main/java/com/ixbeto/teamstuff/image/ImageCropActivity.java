/*
 * Loads the image named by the launching intent's data Uri, lets the user choose a crop rectangle,
 * and returns the cropped image as a file Uri in the activity result. onCreate fetches a resized
 * decode through the Fresco pipeline on a single background thread. onImageFetched writes that
 * bitmap to a temporary PNG and hands its Uri to the CropImageView on the UI thread. The complete
 * menu action calls cropImage, which passes the view's clip bounds to UriDrawableLoader.cropBitmap
 * with this activity as callback; onBitmapCropped then saves the result, sets RESULT_OK or
 * RESULT_CANCELED and finishes. The progress dialog stays up through each asynchronous stage until
 * that stage's callback dismisses it.
 */
package com.ixbeto.teamstuff.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.ui.ToastHelper;
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog;
import com.ixbeto.teamstuff.ui.image.cropping.CropImageView;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.ixbeto.teamstuff.util.AppCleanup;
import com.ixbeto.teamstuff.util.UriDrawableLoader;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.common.references.CloseableReference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Serves as the crop callback for UriDrawableLoader, so cropBitmap reports back through
 * onBitmapCropped.
 */
public class ImageCropActivity extends AppCompatActivity implements UriDrawableLoader.CropCallback {

    private static final String TAG = "IMAGE_CROP_ACTIVITY";

    /**
     * An Int extra to be passed to the intent launching this activity, which sets the title of the activity
     */
    public static final String EXTRA_ACTIVITY_TITLE_STRING = "EXTRA_ACTIVITY_TITLE_STRING";

    private CropImageView cropView;
    /**
     * Shown while the image is fetched and while it is cropped; it is made non-cancelable so the
     * user cannot dismiss it before the matching callback does.
     */
    private AsyncProgressDialog progressDialog;
    private TranslationManager strings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        strings = TranslationManager.getInstance(this);

        // -1 marks a missing extra, so the activity keeps its default title when no resource id
        // was passed.
        final int titleRes = getIntent().getIntExtra(EXTRA_ACTIVITY_TITLE_STRING, -1);
        if (titleRes != -1) setTitle(titleRes);

        setContentView(R.layout.activity_image_crop);

        cropView = (CropImageView) findViewById(R.id.crop_content);

        progressDialog = new AsyncProgressDialog(this);
        progressDialog.setMessage(strings.getString(R.string.processing, new Object[0]));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // A launch without a data Uri has nothing to crop and finishes at once with
        // RESULT_CANCELED.
        final Uri uri = getIntent().getData();
        if (uri != null) {
            try {
                // buildImageRequest reads the image bounds first, so an unreadable Uri surfaces
                // here as an IOException and is caught below before the dialog is shown.
                DataSource<CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource = fetchImage(buildImageRequest(uri));

                progressDialog.show();

                // Both callbacks run on the single-thread background executor passed as the second
                // argument, not on the UI thread.
                dataSource.subscribe(new BaseDataSubscriber<CloseableReference<com.facebook.imagepipeline.image.CloseableImage>>() {
                    @Override
                    protected void onNewResultImpl(DataSource<CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource) {
                        onImageFetched(dataSource, uri);
                        progressDialog.dismiss();
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource) {
                        progressDialog.dismiss();
                        // Called on the fetch executor: the view is set on the UI thread, as onImageFetched does.
                        onImageFetched(dataSource, uri);
                    }
                }, new com.facebook.imagepipeline.core.DefaultExecutorSupplier(1).forBackgroundTasks());
            }

            catch (RuntimeException | IOException ex) {
                Log.e(TAG, ex.getMessage());

                ToastHelper.showShortToast(this, R.string.image_load_error, new Object[0]);
                setResult(RESULT_CANCELED);
                finish();
            }
        }
        else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Saving the bitmap happens on the calling background thread, and only the view update is
     * posted to the UI thread. When the source is unfinished or holds no result, as after a
     * failure, the view gets the original Uri instead of a saved copy.
     */
    public void onImageFetched(DataSource<CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource, final Uri uri) {
        CloseableReference<com.facebook.imagepipeline.image.CloseableImage> ref = dataSource.isFinished() ? dataSource.getResult() : null;
        if (ref != null) {
            final Uri croppedUri;
            try {
                // The saved Uri is computed before the reference is released in finally, so the
                // bitmap is not used after closing.
                Bitmap bm = ((com.facebook.imagepipeline.image.CloseableBitmap) ref.get()).getUnderlyingBitmap();
                croppedUri = saveBitmap(bm, uri);
            } finally {
                CloseableReference.closeSafely(ref);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cropView.setImageUri(croppedUri);
                }
            });
        }
        else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cropView.setImageUri(uri);
                }
            });
        }
    }

    /**
     * Writes the bitmap as a PNG to a new temp file and returns that file's Uri; on IOException
     * the passed-in Uri is returned unchanged so the caller can still show the image. The quality
     * value 100 has no effect for PNG, which is lossless.
     */
    public Uri saveBitmap(Bitmap bm, Uri uri) {
        try {
            File file = AppCleanup.createTempImageFile(this);

            FileOutputStream out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);

            uri = Uri.fromFile(file);
        }
        catch (IOException e) {
            // use original uri;
        }

        return uri;
    }

    /**
     * Limits decoding to a square whose side comes from UriDrawableLoader.getMaxDimension of the
     * bounds read from the Uri; readImageBounds can throw IOException, which onCreate handles.
     */
    public com.facebook.imagepipeline.request.ImageRequest buildImageRequest(Uri uri) throws IOException {
        return com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(com.facebook.imagepipeline.common.ResizeOptions.forSquareSize(
                        UriDrawableLoader.getMaxDimension(UriDrawableLoader.readImageBounds(this, uri))))
                .build();
    }

    public DataSource<CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> fetchImage(com.facebook.imagepipeline.request.ImageRequest request) {
        // Returns at once; the decoded image arrives through the subscriber attached in onCreate.
        return com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(request, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.INSTANCE.trackScreen("Photo Editor", getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.form_action_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            // Leaving by the up button sets no result, so the caller receives RESULT_CANCELED by
            // default.
            case android.R.id.home:
                finish();
                break;

            case R.id.action_complete:
                // When cropImage returns false, because no crop view exists, control falls through
                // to default so the superclass handles the item.
                if (cropImage()) break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private boolean cropImage() {
        boolean result = false;
        if (cropView != null) {
            progressDialog.show();
            Rect rect = cropView.getBitmapClipBounds();
            // Crops from the Uri the view loaded rather than from a bitmap in memory; the result
            // comes back through onBitmapCropped, which also dismisses the dialog.
            UriDrawableLoader.cropBitmap(this, cropView.getLoadedImageUri(), rect, 1.0f, this);
            result = true;
        }

        return result;
    }

    /**
     * Always ends the activity: RESULT_OK with the PNG file Uri as data when saving succeeds,
     * RESULT_CANCELED after a null bitmap or a failed write.
     */
    @Override
    public void onBitmapCropped(Bitmap bitmap) {
        Intent data = new Intent();
        int result = RESULT_OK;

        if (bitmap != null) {
            FileOutputStream out = null;
            try {
                File file = AppCleanup.createTempImageFile(this);

                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                // The bitmap is recycled right after compressing, so nothing may touch it after
                // this line.
                bitmap.recycle();

                data.setData(Uri.fromFile(file));
            } catch (IllegalArgumentException | IOException ex) {
                Log.e(TAG, ex.getMessage());
                result = RESULT_CANCELED;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ex) {
                        Log.e(TAG, ex.getMessage());
                    }
                }
            }
        }
        else {
            Log.e(TAG, "onBitmapCropped received null for bitmap");
            ToastHelper.showShortToast(this, R.string.image_load_error, new Object[0]);
            result = RESULT_CANCELED;
        }

        progressDialog.dismiss();
        // Kept inside the app: a file:// Uri in a result bound for no package is refused from Android 7 on.
        data.setPackage(getPackageName());
        setResult(result, data);
        finish();
    }
}

/*
 * Reads content through the ContentResolver and opens a new stream for each read, because one
 * decode consumes a stream. loadDrawable reads the bounds first, picks a power-of-two sample size
 * from them and the view size, then decodes again. cropBitmap decodes only the requested region on
 * a background thread and scales it before the callback.
 */
package com.ixbeto.teamstuff.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.ixbeto.teamstuff.ui.image.LoadedDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads images from a Uri for the crop screen: the bounds, a display copy decoded no larger than
 * needed, and a cropped region of the original.
 */
public final class UriDrawableLoader {

    /** Gets the cropped bitmap on the main thread; null when the crop failed. */
    public interface CropCallback {
        void onBitmapCropped(Bitmap bitmap);
    }

    /**
     * The target side length used when the view still measures zero.
     */
    private static final int MAX_DISPLAY_SIZE = 2048;

    private UriDrawableLoader() {
    }

    /** The image's width and height, read without decoding it. */
    public static Rect readImageBounds(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled in; no pixel memory is used and no bitmap is
        // returned.
        options.inJustDecodeBounds = true;
        try (InputStream in = open(context, uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // A stream that is not a decodable image leaves both sizes at -1.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not an image: " + uri);
        }
        return new Rect(0, 0, options.outWidth, options.outHeight);
    }

    public static int getMaxDimension(Rect bounds) {
        return Math.max(bounds.width(), bounds.height());
    }

    /**
     * Decodes the image down-sampled by powers of two until it fits the view (or 2048 px when
     * the view is not laid out yet).
     */
    public static LoadedDrawable loadDrawable(Context context, Uri uri, View view) throws RuntimeException {
        try {
            Rect bounds = readImageBounds(context, uri);
            int target = Math.max(view.getWidth(), view.getHeight());
            if (target <= 0) {
                target = MAX_DISPLAY_SIZE;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Keeps halving while the next step stays at least target: a 4000x3000 image for a
            // 1920 view passes at 2000 and stops at 1000, so sample size 2 decodes 2000x1500.
            while (getMaxDimension(bounds) / (options.inSampleSize * 2) >= target) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            // A fresh stream is needed because the bounds read consumed the first one.
            try (InputStream in = open(context, uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                throw new IOException("Cannot decode " + uri);
            }
            return new LoadedDrawable(context.getResources(), bitmap);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Crops rect (in the original image's pixels) off the main thread, scaled by scale, and hands
     * the result to callback.
     */
    public static void cropBitmap(final Context context, final Uri uri, final Rect rect, final float scale, final CropCallback callback) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                try (InputStream in = open(context, uri)) {
                    // Decodes rect from the full-resolution image; a rect outside the image throws
                    // IllegalArgumentException, which is caught below as a failure.
                    Bitmap region = BitmapRegionDecoder.newInstance(in, false).decodeRegion(rect, new BitmapFactory.Options());
                    if (region == null || scale == 1.0f) {
                        return region;
                    }
                    // Sizes round to whole pixels: a 1000x800 region at scale 0.5 becomes 500x400,
                    // with filtering.
                    Bitmap scaled = Bitmap.createScaledBitmap(region, Math.round(region.getWidth() * scale),
                            Math.round(region.getHeight() * scale), true);
                    // createScaledBitmap can return the same bitmap when the size does not change,
                    // and that bitmap must not be recycled.
                    if (scaled != region) {
                        region.recycle();
                    }
                    return scaled;
                } catch (IOException | IllegalArgumentException e) {
                    Log.e("UriDrawableLoader", "crop failed", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                callback.onBitmapCropped(bitmap);
            }
        }.execute();
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        // A null stream becomes an IOException, so every caller has a single failure path.
        if (in == null) {
            throw new IOException("Cannot read " + uri);
        }
        return in;
    }
}

/*
 * Picks which flipper child to show for an address and fetches a static map through the shared
 * ImageLoader. The loader's listener flips to the loaded or the failed child when the download
 * ends.
 */
package com.ixbeto.teamstuff.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.ixbeto.teamstuff.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads the static map picture of an address into a MapView's flipper: child 0 while loading,
 * child 1 (the image view R.id.map) once loaded, child 2 (the failure image) when there is no
 * address or the picture cannot be had.
 */
public final class MapImageLoader {

    /**
     * These are child indexes in the flipper, so the layout must keep its children in this order.
     */
    private static final int LOADING = 0, LOADED = 1, FAILED = 2;
    /**
     * The encoded address fills both %1$s slots, so the map centers on the same spot it marks.
     */
    private static final String STATIC_MAP_URL = "https://maps.googleapis.com/maps/api/staticmap?size=640x320&zoom=15&center=%1$s&markers=%1$s";

    private final ViewFlipper flipper;
    private final String address;

    public MapImageLoader(Context context, ViewFlipper flipper, String address) {
        this.flipper = flipper;
        this.address = address;
    }

    public void show() {
        if (TextUtils.isEmpty(address)) {
            flipper.setDisplayedChild(FAILED);
            return;
        }
        flipper.setDisplayedChild(LOADING);
        ImageView mapImage = (ImageView) flipper.findViewById(R.id.map);
        // Uri.encode escapes spaces and commas, so an address like "Main St 1" becomes
        // "Main%20St%201" in the query.
        String url = String.format(STATIC_MAP_URL, Uri.encode(address));
        ImageLoader.getInstance().displayImage(url, mapImage, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A load that completes without a bitmap also counts as a failure.
                flipper.setDisplayedChild(loadedImage != null ? LOADED : FAILED);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                flipper.setDisplayedChild(FAILED);
            }
        });
    }
}

/*
 * Wraps a decoded bitmap as a BitmapDrawable, whose intrinsic size is the bitmap's size scaled to
 * the resources' screen density.
 */
package com.ixbeto.teamstuff.ui.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * The drawable of an image loaded from a Uri, sized by its bitmap.
 */
public class LoadedDrawable extends BitmapDrawable {

    public LoadedDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }
}

/*
 * A plain mutable holder with three public fields and no constructor logic or checks.
 */
package com.ixbeto.teamstuff.model;

import android.graphics.Bitmap;

/**
 * An image waiting to be uploaded: the member or team id it belongs to, its type ("profile" or
 * "team") and the bitmap itself.
 */
public class ImageState {

    public String id;
    public String type;
    public Bitmap imageBitmap;
}

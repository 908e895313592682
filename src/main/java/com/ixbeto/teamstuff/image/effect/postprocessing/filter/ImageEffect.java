/*
 * Turns a decoded bitmap grey in place for Fresco. Every pixel is copied into one array, each is
 * replaced by a grey of the same alpha, and the array is written back.
 */
package com.ixbeto.teamstuff.image.effect.postprocessing.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * Fresco post-processor that turns the image grey, for members who are rostered off.
 */
public class ImageEffect extends BasePostprocessor {

    @Override
    public void process(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // The weights sum to 100, so white (255, 255, 255) stays 255, and pure red gives 255 ×
            // 30 / 100 = 76 after integer division.
            int grey = (Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100;
            pixels[i] = Color.argb(Color.alpha(c), grey, grey, grey);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    @Override
    public String getName() {
        return "ImageEffect";
    }
}

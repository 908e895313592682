/*
 * Swaps the plain image view of ImageLoader for a CircleImageView built from the same attributes;
 * the progress, loading and fallback flow is inherited unchanged.
 */
package com.ixbeto.teamstuff.ui.image.loader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.ixbeto.teamstuff.ui.image.CircleImageView;

/**
 * Same as {@link ImageLoader ImageLoader} except that the image is round.
 */
public class CircleImageLoader extends ImageLoader {

    public CircleImageLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void createImageView(Context context, AttributeSet attrs) {
        imageView = new CircleImageView(context, attrs);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        imageView.setLayoutParams(lp);
        // Index 1 matches the base class, whose callbacks show this child with
        // setDisplayedChild(1).
        addView(imageView, 1);
    }


}

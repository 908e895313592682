/*
 * ImageView that always loads ts_loading_anim. It starts or stops that drawable when it is an
 * AnimationDrawable and keeps the playing flag in step.
 */
package com.ixbeto.teamstuff.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixbeto.teamstuff.R;

public final class TSAnimatedLoadingLogo extends ImageView {

    /**
     * Sets the flag directly without starting or stopping the animation.
     */
    public final void setPlaying(boolean b) {
        playing = b;
    }

    private boolean playing;

    public TSAnimatedLoadingLogo(Context context) {
        super(context);
        setImageResource(R.drawable.ts_loading_anim);
    }

    public TSAnimatedLoadingLogo(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setImageResource(R.drawable.ts_loading_anim);
    }

    public TSAnimatedLoadingLogo(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        setImageResource(R.drawable.ts_loading_anim);
    }

    /**
     * With oneshot true the frames run once and stop on the last one; with false they loop. If the
     * drawable is not an AnimationDrawable, nothing happens and playing is unchanged.
     */
    public final void startAnimation(boolean oneshot) {
        Drawable background = getDrawable();
        if (background instanceof AnimationDrawable) {
            AnimationDrawable aniDrawable = (AnimationDrawable) background;
            aniDrawable.setOneShot(oneshot);
            aniDrawable.start();
            playing = true;
        }
    }

    public final void stopAnimation() {
        Drawable background = getDrawable();
        if (background instanceof AnimationDrawable) {
            AnimationDrawable aniDrawable = (AnimationDrawable) background;
            aniDrawable.stop();
            // Returns to the first frame, so the idle image and the next start both begin there.
            aniDrawable.selectDrawable(0);
            playing = false;
        }
    }

}

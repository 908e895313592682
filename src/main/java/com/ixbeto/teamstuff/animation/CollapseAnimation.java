/*
 * Animates a view closed by lowering its layout height each frame, starting from the height it
 * measured when the animation was built, and marks it GONE on the final frame.
 */
package com.ixbeto.teamstuff.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Shrinks a view's height from its current height to 0, then hides it.
 */
public class CollapseAnimation extends Animation {
    private final View view;
    private final int startHeight;

    public CollapseAnimation(View view) {
        this.view = view;
        this.startHeight = view.getMeasuredHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime >= 1f) {
            view.setVisibility(View.GONE);
        } else {
            // E.g. startHeight 200 at time 0.25 gives 200 - 50 = 150.
            view.getLayoutParams().height = startHeight - (int) (startHeight * interpolatedTime);
            view.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}

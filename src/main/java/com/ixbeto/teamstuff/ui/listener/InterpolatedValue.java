/*
 * Tracks a float that moves from a start value to a target over the system short animation
 * duration, eased by a DecelerateInterpolator. start() records the time and both endpoints. Each
 * update() call recomputes the current value from the elapsed time, and getValue() reads the
 * result. Callers poll update() until it returns false.
 */
package com.ixbeto.teamstuff.ui.listener;

import android.content.Context;
import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Creates a value which transitions toward its target with
 * decelerating time interpolation.
 */
public class InterpolatedValue {

    private int duration;

    private boolean finished = true;
    private float current;
    private float start;
    private float target;
    private long startTime;

    private Interpolator interpolator = new DecelerateInterpolator();

    /**
     * Creates an interpolated value that uses the short animation duration of the context.
     *
     * @param context The creating context.
     */
    public InterpolatedValue(Context context) {
        this.duration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void start(float currentValue, float targetValue) {
        startTime = SystemClock.elapsedRealtime();
        start = current = currentValue;
        target = targetValue;
        finished = false;
    }

    public boolean update() {

        if (finished) return false;

        long elapsed = SystemClock.elapsedRealtime() - startTime;
        // Snaps exactly to the target once the duration has passed. That call still returns true,
        // and the next one returns false. A duration of 0 always lands here, so there is no
        // division by zero.
        if (elapsed >= duration) {
            finished = true;
            current = target;
        } else {
            // The 1f factor forces float division; for example, 100 ms out of 200 gives an input
            // of 0.5.
            float input = 1f * elapsed / duration;
            current = start + (target - start) * interpolator.getInterpolation(input);
        }

        return true;
    }

    public float getValue() {
        return current;
    }

}

/*
 * Derives pan, pinch scale and rotation from a TouchTracker and forwards its gesture callbacks to
 * a TransformListener, passing itself so the listener can query these values. Every value compares
 * the current pointer positions with their start positions. Pan uses the mean of the tracked
 * pointers, while scale and rotation use the segment from slot 0 to slot 1. Because the
 * TouchTracker rebases start points whenever a pointer goes down or up, all values are relative to
 * the last such change or the last resetBaseline call.
 */
package com.ixbeto.teamstuff.ui.zoomable;

import android.view.MotionEvent;

public class TransformTracker implements TouchTracker.TouchListener {

    public interface TransformListener {
        void onGestureStart(TransformTracker tracker);
        void onGestureUpdate(TransformTracker tracker);
        void onGestureEnd(TransformTracker tracker);
    }

    private final TouchTracker tracker;

    private TransformListener listener;

    /**
     * Registers itself as the tracker's only listener, replacing any listener set before.
     */
    public TransformTracker(TouchTracker tracker) {
        this.tracker = tracker;
        this.listener = null;

        this.tracker.setListener(this);
    }

    public static TransformTracker create() {
        return new TransformTracker(TouchTracker.create());
    }

    public void setListener(TransformListener listener) {
        this.listener = listener;
    }

    public void reset() {
        tracker.reset();
    }

    // Touch logic.

    public boolean onTouchEvent(MotionEvent event) {
        return tracker.onTouchEvent(event);
    }

    // Listener logic.

    @Override
    public void onGestureStart(TouchTracker touchTracker) {
        if(listener != null) {
            listener.onGestureStart(this);
        }
    }

    @Override
    public void onGestureUpdate(TouchTracker touchTracker) {
        if(listener != null) {
            listener.onGestureUpdate(this);
        }
    }

    @Override
    public void onGestureEnd(TouchTracker touchTracker) {
        if(listener != null) {
            listener.onGestureEnd(this);
        }
    }

    // Matrix logic.

    private float average(float[] array, int limit) {
        // Mean of the first limit entries; for limit 0 it returns 0, so with no pointers both the
        // centre and the deltas come out as 0.
        float sum = 0;

        for(int i = 0; i < limit; ++i) {
            sum += array[i];
        }

        return (limit > 0? sum / limit : 0);
    }

    /**
     * Shifts the baseline to the current points.
     */
    public void resetBaseline() {
        // Goes through TouchTracker.resetStartPoints, so listeners get an end and then a start,
        // and nothing happens without an active gesture.
        tracker.resetStartPoints();
    }

    public float getStartCenterX() {
        return average(tracker.getStartXs(), tracker.getPointerCount());
    }

    public float getStartCenterY() {
        return average(tracker.getStartYs(), tracker.getPointerCount());
    }

    /**
     * Shift of the pointers' mean: one pointer moving from (100, 50) to (130, 40) gives deltas of
     * 30 and -10; with two pointers it is the shift of their midpoint.
     */
    public float getDeltaX() {
        return average(tracker.getCurrentXs(), tracker.getPointerCount()) -
            average(tracker.getStartXs(), tracker.getPointerCount());
    }

    public float getDeltaY() {
        return average(tracker.getCurrentYs(), tracker.getPointerCount()) -
            average(tracker.getStartYs(), tracker.getPointerCount());
    }

    /**
     * Ratio of current to start spacing between the two pointers: fingers 100 px apart spreading
     * to 150 px give 1.5. With fewer than two pointers there is no spacing, so 1 is returned.
     */
    public float getScale() {
        if(tracker.getPointerCount() < 2) {
            return 1;
        }

        float startDX = tracker.getStartXs()[1] - tracker.getStartXs()[0];
        float startDY = tracker.getStartYs()[1] - tracker.getStartYs()[0];

        float currDX = tracker.getCurrentXs()[1] - tracker.getCurrentXs()[0];
        float currDY = tracker.getCurrentYs()[1] - tracker.getCurrentYs()[0];

        float startDistance = (float)Math.hypot(startDX, startDY);
        float currDistance = (float)Math.hypot(currDX, currDY);

        return currDistance / startDistance;
    }

    /**
     * Change in the angle of the segment from slot 0 to slot 1, in radians: from (0,0)-(100,0) at
     * angle 0 to (0,0)-(0,100) at angle π/2, the result is π/2.
     */
    public float getRotation() {
        if(tracker.getPointerCount() < 2) {
            return 0;
        }

        float startDX = tracker.getStartXs()[1] - tracker.getStartXs()[0];
        float startDY = tracker.getStartYs()[1] - tracker.getStartYs()[0];

        float currDX = tracker.getCurrentXs()[1] - tracker.getCurrentXs()[0];
        float currDY = tracker.getCurrentYs()[1] - tracker.getCurrentYs()[0];

        float startAngle = (float)Math.atan2(startDY, startDX);
        float currAngle = (float)Math.atan2(currDY, currDX);

        // The difference is not wrapped, so crossing the ±π boundary gives values such as 3 minus
        // -3, which is 6.
        return currAngle - startAngle;
    }

}

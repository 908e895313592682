/*
 * Turns a stream of Android MotionEvents into gestures of up to two pointers, keeping a start
 * position and a current position for each tracked pointer. onTouchEvent drives everything. Any
 * change in the set of pointers ends the running gesture, re-reads which pointers are tracked and
 * where they start, and begins a new gesture. Move events only refresh the current points and
 * report an update. One TouchListener gets start, update and end callbacks and reads the
 * coordinate arrays back through the getters, while resetStartPoints lets a caller rebase the
 * start points on the current ones mid-gesture.
 */
package com.ixbeto.teamstuff.ui.zoomable;

import android.view.MotionEvent;

public class TouchTracker {

    /**
     * Starts and ends always alternate, with any number of updates between, because beginGesture
     * and endGesture check isActive before notifying.
     */
    public interface TouchListener {
        void onGestureStart(TouchTracker tracker);
        void onGestureUpdate(TouchTracker tracker);
        void onGestureEnd(TouchTracker tracker);
    }

    // Tracker pointer logic

    private int pendingPointerCount;

    /**
     * Ids of the tracked pointers by slot, -1 for an empty slot; the array length, fixed at two in
     * the constructor, bounds every slot loop and so caps how many pointers are tracked.
     */
    private final int[] pointerIds;

    /**
     * Count of filled slots, which are always the leading ones, because updateStartPoints fills
     * slots in order until the event runs out of pointers.
     */
    private int pointerCount;

    /**
     * The getters return these arrays themselves, not copies, so callers see later updates and
     * anything they write lands in the tracker's state.
     */
    private final float[] prevXs;
    private final float[] prevYs;
    private final float[] currXs;
    private final float[] currYs;

    // Listener logic.

    private TouchListener listener;

    // Gesture logic.

    private boolean isActive;

    public TouchTracker() {
        this.pointerIds = new int[2];

        this.prevXs = new float[2];
        this.prevYs = new float[2];
        this.currXs = new float[2];
        this.currYs = new float[2];

        this.listener = null;

        // Leaves every slot at -1, so no pointer is tracked until the first down event.
        reset();
    }

    public static TouchTracker create() {
        return new TouchTracker();
    }

    public void setListener(TouchListener listener) {
        this.listener = listener;
    }

    /**
     * Sends no end callback even if a gesture was active, which is why onTouchEvent calls
     * endGesture before reset on cancel.
     */
    public void reset() {
        // NOTE: We do NOT reset the integer pending pointer count,
        // since it needs to survive between singular gesture instances.

        isActive = false;
        pointerCount = 0;

        for(int i = 0; i < pointerIds.length; ++i) {
            pointerIds[i] = -1;
        }
    }

    /**
     * Subclass hook that can refuse a gesture; it is asked again on each later pointer change and
     * on each move while inactive.
     */
    protected boolean canStartGesture() {
        return true;
    }

    private void beginGesture() {
        if(isActive) {
            return;
        }

        if(listener != null) {
            listener.onGestureStart(this);
        }

        isActive = true;
    }

    /**
     * isActive is cleared before the listener runs, so a call back into resetStartPoints from
     * onGestureEnd does nothing.
     */
    private void endGesture() {
        if(!isActive) {
            return;
        }

        isActive = false;

        if(listener != null) {
            listener.onGestureEnd(this);
        }
    }

    // Pointer logic.

    private int nextPointerIndex(MotionEvent event, int fromIndex) {
        // Maps a slot number to a pointer index in the event, skipping the pointer that is leaving
        // in an up event, since that pointer is still present in the event. Example: a POINTER_UP
        // with 3 pointers and action index 0 maps slot 0 to index 1 and slot 1 to index 2. With
        // action index 2 the slots map to 0 and 1. Past the last pointer the result is -1.
        int count = event.getPointerCount();
        int action = event.getActionMasked();
        int actionIndex = event.getActionIndex();

        if((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) && fromIndex >= actionIndex) {
            ++fromIndex;
        }

        return (fromIndex >= count? -1 : fromIndex);
    }

    /**
     * An up event still counts the leaving pointer in getPointerCount, so one is subtracted to get
     * the pointers that stay down.
     */
    private static int countActivePointers(MotionEvent event) {
        int count = event.getPointerCount();
        int action = event.getActionMasked();

        return ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP)? count - 1 : count);
    }

    /**
     * Rebuilds the slots from the first pointers still down and sets the current points equal to
     * the start points, so deltas start from zero.
     */
    private void updateStartPoints(MotionEvent event) {
        pointerCount = 0;

        for(int i = 0; i < pointerIds.length; ++i) {
            int pointerIndex = nextPointerIndex(event, i);

            if(pointerIndex == -1) {
                pointerIds[i] = -1;
            }
            else {
                pointerIds[i] = event.getPointerId(pointerIndex);

                currXs[i] = prevXs[i] = event.getX(pointerIndex);
                currYs[i] = prevYs[i] = event.getY(pointerIndex);

                ++pointerCount;
            }
        }
    }

    /**
     * Pointers are looked up by id because their indices can shift between events; a slot whose id
     * is -1 or absent from this event keeps its last coordinates.
     */
    private void updateCurrentPoints(MotionEvent event) {
        for(int i = 0; i < pointerIds.length; ++i) {
            int pointerIndex = event.findPointerIndex(pointerIds[i]);

            if(pointerIndex != -1) {
                currXs[i] = event.getX(pointerIndex);
                currYs[i] = event.getY(pointerIndex);
            }
        }
    }

    // Touch logic.

    public boolean onTouchEvent(MotionEvent event) {
        // On ACTION_UP of the last pointer, the leaving pointer is skipped and pointerCount
        // becomes 0, so the gesture ends without a new one starting.
        switch(event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_DOWN: {
            pendingPointerCount = countActivePointers(event);

            // The set of pointers changed, so restart the gesture.
            endGesture();

            updateStartPoints(event);

            if(pointerCount > 0 && canStartGesture()) {
                beginGesture();
            }
        } break;

        case MotionEvent.ACTION_MOVE: {
            updateCurrentPoints(event);

            // Start the gesture here too, in case it was not started on a down event.

            if(!isActive && pointerCount > 0 && canStartGesture()) {
                // If canStartGesture refused on the down event, every move asks again.
                beginGesture();
            }

            if(isActive && listener != null) {
                listener.onGestureUpdate(this);
            }
        } break;

        case MotionEvent.ACTION_POINTER_UP: {
            // A lifted second finger ends the gesture, and the remaining pointer starts a new one
            // from its present position, so a pinch becomes a drag without a jump in the deltas.
            pendingPointerCount = countActivePointers(event);

            endGesture();

            updateStartPoints(event);

            if(pointerCount > 0 && canStartGesture()) {
                beginGesture();
            }
        } break;

        case MotionEvent.ACTION_CANCEL: {
            // Cancel drops all tracking; the listener gets an end but no new start.
            pendingPointerCount = 0;

            endGesture();
            reset();
        } break;
        }

        // Every event is reported as consumed, whatever its action.
        return true;
    }

    /**
     * Moves the start points to the current points while a gesture is active,
     * restarting the gesture.
     */
    public void resetStartPoints() {
        // Listeners see an end and then a start, so whatever they built against the old baseline
        // is closed before it moves; nothing happens when no gesture is active.
        if(isActive) {
            endGesture();

            // Copies empty slots too; those are ignored because pointerCount excludes them.
            for(int i = 0; i < prevXs.length; ++i) {
                prevXs[i] = currXs[i];
                prevYs[i] = currYs[i];
            }

            beginGesture();
        }
    }

    public int getPointerCount() {
        return pointerCount;
    }

    public float[] getStartXs() {
        return prevXs;
    }

    public float[] getStartYs() {
        return prevYs;
    }

    public float[] getCurrentXs() {
        return currXs;
    }

    public float[] getCurrentYs() {
        return currYs;
    }

}

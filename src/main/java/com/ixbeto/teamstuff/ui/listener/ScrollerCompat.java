/*
 * Puts a Scroller or an OverScroller behind one API, chosen once in the constructor from the
 * platform version: the legacy Scroller below Gingerbread, otherwise OverScroller. The legacy flag
 * decides which of the two fields is non-null, and each method forwards to that one. Callers start
 * motion with fling or startScroll, then call computeScrollOffset each frame and read getCurrX and
 * getCurrY.
 */
package com.ixbeto.teamstuff.ui.listener;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;
import android.widget.Scroller;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ScrollerCompat {

    /**
     * Only one of these two is created and the other stays null, so every access must go through
     * the legacy check.
     */
    Scroller scroller;
    OverScroller overScroller;
    boolean legacy;


    public ScrollerCompat(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            legacy = true;
            scroller = new Scroller(context);
        } else {
            legacy = false;
            overScroller = new OverScroller(context);
        }
    }


    public void fling(int startX, int startY, int velocityX, int velocityY,
                      int minX, int maxX, int minY, int maxY, int overX, int overY) {
        // The legacy Scroller's fling takes no overscroll range, so overX and overY are dropped on
        // that path.
        if (legacy)
            scroller.fling(startX, startY, velocityX, velocityY,
                    minX, maxX, minY, maxY);
        else
            overScroller.fling(startX, startY, velocityX, velocityY,
                    minX, maxX, minY, maxY, overX, overY);
    }


    public void forceFinished(boolean finished) {
        if (legacy)
            scroller.forceFinished(finished);
        else
            overScroller.forceFinished(finished);
    }


    public boolean isFinished() {
        if (legacy)
            return scroller.isFinished();
        else
            return overScroller.isFinished();
    }


    /**
     * Returns true while motion is still running. Each call advances the current position to the
     * present time.
     */
    public boolean computeScrollOffset() {
        boolean rv;
        if (legacy) {
            rv = scroller.computeScrollOffset();
        } else {
            rv = overScroller.computeScrollOffset();
        }
        return rv;
    }


    public int getCurrX() {
        if (legacy)
            return scroller.getCurrX();
        else
            return overScroller.getCurrX();
    }


    public int getCurrY() {
        if (legacy)
            return scroller.getCurrY();
        else
            return overScroller.getCurrY();
    }


    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        if (legacy)
            scroller.startScroll(startX, startY, dx, dy, duration);
        else
            overScroller.startScroll(startX, startY, dx, dy, duration);
    }


    /**
     * On the legacy path this returns false and moves nothing, because Scroller has no
     * spring-back.
     */
    public boolean springBack(int startX, int startY, int minX, int maxX, int minY, int maxY) {
        if (!legacy)
            return overScroller.springBack(startX, startY, minX, maxX, minY, maxY);
        else
            return false;
    }

}

/*
 * SwipeRefreshLayout that decides whether the pull-to-refresh gesture may start by checking a
 * chosen set of child views rather than a single child. canChildScrollUp and onInterceptTouchEvent
 * both read the views resolved by setSwipeableChildren, which must be called after those children
 * are in the hierarchy.
 */
package com.ixbeto.teamstuff.ui;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

    private View[] swipeableViews;

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An id that is not found gives a null entry, which both checks skip.
     */
    public void setSwipeableChildren(int... resIds) {
        assert resIds != null;
        swipeableViews = new View[resIds.length];
        for (int i = 0; i < resIds.length; i++) {
            swipeableViews[i] = findViewById(resIds[i]);
        }
    }

    @Override
    public boolean canChildScrollUp() {
        if (swipeableViews != null && swipeableViews.length > 0) {
            for (View view : swipeableViews) {
                if (view != null && view.isShown()) {
                    if (!canViewScrollUp(view)) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            return true;
        }
    }

    private static boolean canViewScrollUp(View view) {
        // Before API 14, a list view counts as scrolled when it shows a row after position 0 or
        // its first row sits above the top padding; other views use their scroll offset.
        if (Build.VERSION.SDK_INT >= 14) {
            return ViewCompat.canScrollVertically(view, -1);
        } else {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return view.getScrollY() > 0;
            }

        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();
        // Layouts that name no swipeable children (or ids not found) leave nothing, or nulls, here.
        for (View view : swipeableViews != null ? swipeableViews : new View[0]) {
            // A touch on a swipeable view that can still scroll up is not intercepted, so that
            // view scrolls instead of the refresh starting.
            if (view != null && isPointInView(x, y, view)) {
                if (canViewScrollUp(view)) {
                    return false;
                }
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Both sides use screen coordinates and strict comparisons. For a view at left 0 with width
     * 100, only x strictly between 0 and 100 counts as inside. A view that is not VISIBLE never
     * contains the point.
     */
    public static boolean isPointInView(float x, float y, View view) {
        boolean visible = view.getVisibility() == View.VISIBLE;
        if (visible) {
            int[] l = new int[2];
            view.getLocationOnScreen(l);
            int left = l[0];
            int top = l[1];
            if (x > left && x < left + view.getWidth() && y > top && y < top + view.getHeight()) {
                visible = true;
            } else {
                visible = false;
            }
        }
        return visible;
    }

}

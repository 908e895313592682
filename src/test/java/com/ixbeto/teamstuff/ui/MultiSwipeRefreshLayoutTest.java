/*
 * Signs in, opens the activity feed and lets it load for half a second. It then sends a down, move
 * and up sequence through the decor view over the recycler list and checks that the list is still
 * shown afterwards.
 */
package com.ixbeto.teamstuff.ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.activityfeed.ActivityFeedActivity;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MultiSwipeRefreshLayoutTest {

    @Rule
    public TestApp app = new TestApp();

    /** The landing screen's pull-to-refresh list names no swipeable children; a touch on it must not crash. */
    @Test
    public void touchingTheFeedListIsHandled() {
        app.signIn();
        ActivityFeedActivity feed = Robolectric.buildActivity(ActivityFeedActivity.class).setup().get();
        TestApp.idleFor(500);
        View list = feed.findViewById(R.id.recycler);
        int[] at = new int[2];
        list.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down lands 50 px below the list's top at its horizontal middle, while move and up
            // land 200 px lower, giving a downward drag; all three share one timestamp.
            MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + list.getWidth() / 2f, at[1] + 50 + (action == MotionEvent.ACTION_DOWN ? 0 : 200), 0);
            feed.getWindow().getDecorView().dispatchTouchEvent(event);
        }
        assertTrue(list.isShown());
    }
}

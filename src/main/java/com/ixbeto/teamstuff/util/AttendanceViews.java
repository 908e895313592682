/*
 * Picks an attendance indicator's icon and background from a roster entry's integer status code,
 * and hides the whole indicator when there is no entry.
 */
package com.ixbeto.teamstuff.util;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.RosterEntry;

public final class AttendanceViews {
    /**
     * Status codes map as follows: -1 is a question mark on the maybe background, 1 is a tick, 0
     * is a cross, and 2 is a cross on grey. Any other value leaves the image exactly as it was.
     */
    private static void applyAttendanceStatus(int attendanceStatus, View frameLayout, ImageView imageView) {
        if (attendanceStatus == -1) {
            imageView.setImageResource(R.drawable.icon_questionmark);
            imageView.setBackgroundResource(R.drawable.event_maybe_attending_background);
        } else if (attendanceStatus == 1) {
            imageView.setImageResource(R.drawable.icon_tick);
            imageView.setBackgroundResource(R.drawable.event_attending_background);
        } else if (attendanceStatus == 0) {
            imageView.setImageResource(R.drawable.icon_cross);
            imageView.setBackgroundResource(R.drawable.event_not_attending_background);
        } else if (attendanceStatus == 2) {
            // Status 2 also clears the frame's click listener, so the indicator no longer reacts
            // to taps, and none of the other branches sets a listener back.
            frameLayout.setOnClickListener(null);
            imageView.setImageResource(R.drawable.icon_cross);
            imageView.setBackgroundResource(R.drawable.event_grey_background);
        }
    }

    // binds the attendance on the layout
    public static void bindAttendance(RosterEntry entry, FrameLayout frameLayout, ImageView imageView) {
        // A null entry hides the frame with GONE and leaves the image untouched; for a non-null
        // entry this method never changes the frame's visibility.
        if (entry == null) {
            frameLayout.setVisibility(View.GONE);
        } else {
            applyAttendanceStatus(entry.getAttendanceStatus(), frameLayout, imageView);
        }
    }
}

/*
 * Drawer row for the schedule. A tap on the row opens ScheduleActivity; when showAddAction is true
 * an add icon is shown, and tapping it drops an EventTypePopup under the icon.
 */
package com.ixbeto.teamstuff;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ixbeto.teamstuff.schedule.ScheduleActivity;
import com.ixbeto.teamstuff.ui.EventTypePopup;

@SuppressLint("ResourceType")
public final class ScheduleNavItem extends NavGroupViewHolder {

    private final boolean showAddAction;

    public ScheduleNavItem(AppCompatActivity activityContext, boolean showAddAction) {
        
        super(activityContext);

        // A final copy, so the anonymous listener below can capture the activity.
        final AppCompatActivity hostActivity = activityContext;

        this.showAddAction = showAddAction;

        // The add icon is passed only when showAddAction is true; otherwise null goes in that
        // place.
        NavGroupViewHolder.bind$default(
                this,
                R.drawable.ic_nav_schedules,
                R.string.schedule,
                this.showAddAction ? R.drawable.ic_add_selector : null,
                null,
                null,
                null,
                null,
                120,
                null);
        
        NavGroupViewHolder.bindNavOnClick$default(
                this,
                activityContext,
                ScheduleActivity.class,
                null,
                4,
                null);

        setActionClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The popup is anchored directly below the tapped view with zero x and y offset.
                new EventTypePopup((Activity) hostActivity).showAsDropDown(view, 0, 0);
            }
        });
    }
}

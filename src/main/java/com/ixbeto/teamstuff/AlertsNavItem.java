/*
 * A drawer entry for alerts that shows the alerts icon and title, plus a red oval badge when the
 * count is positive, and opens AlertsActivity on tap.
 */
package com.ixbeto.teamstuff;

import android.annotation.SuppressLint;
import android.support.v7.app.AppCompatActivity;

import com.ixbeto.teamstuff.alerts.AlertsActivity;

@SuppressLint("ResourceType")
public final class AlertsNavItem extends NavGroupViewHolder {
    private int badgeCount;
   public AlertsNavItem(AppCompatActivity activityContext, int badgeCount) {
       super(activityContext);

       this.badgeCount = badgeCount;

       // The count is clamped so the badge shows at most two digits; for example, 150 is shown as
       // "99".
       if (this.badgeCount > 99) {
           this.badgeCount = 99;
       }

       // A count of zero or less passes no badge background, though the count text is still given.
       bind(R.drawable.ic_nav_alerts, R.string.alerts, null, null, null, (this.badgeCount > 0) ? R.drawable.oval_red : null, String.valueOf(this.badgeCount));
       bindNavOnClick(activityContext, AlertsActivity.class, null);
    }
}

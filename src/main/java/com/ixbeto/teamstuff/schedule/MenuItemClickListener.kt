/*
 * Lets a plain view act as the given menu item by routing its clicks to the activity's
 * onOptionsItemSelected.
 */
package com.ixbeto.teamstuff.schedule

import android.view.MenuItem
import android.view.View

internal class MenuItemClickListener(private val item: MenuItem, private val activity: ScheduleActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        activity.onOptionsItemSelected(item)
    }
}

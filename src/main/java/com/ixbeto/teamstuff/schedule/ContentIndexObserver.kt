/*
 * Reacts after the observed content index changes: it shows the floating action button for one
 * index only, hands the index to the activity and rebuilds its options menu.
 */
package com.ixbeto.teamstuff.schedule

import android.support.design.widget.FloatingActionButton
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.util.setVisibleOrGone
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ContentIndexObserver(self: Any?, value: Any, private val activity: ScheduleActivity) : ObservableProperty<Any>(value) {

    override fun afterChange(property: KProperty<*>, oldValue: Any, newValue: Any) {

        val oldIndex = oldValue as Int
        // Both values must be Int; any other type makes the cast throw ClassCastException.
        val newIndex = newValue as Int

        // Passes true only when the new index equals fabContentIndex.
        activity.findViewById<FloatingActionButton>(R.id.fab).setVisibleOrGone(newIndex == ScheduleActivity.fabContentIndex)

        activity.setContentIndex(newIndex)
        activity.invalidateOptionsMenu()
    }
}

/*
 * After the observed list is replaced, sets the adapter's hasMultipleProfiles flag: true for two
 * or more entries, false for zero or one.
 */
package com.ixbeto.teamstuff.schedule

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class RosterListSizeEnabler(self: Any?, value: List<*>, private val activity: ScheduleActivity) : ObservableProperty<List<*>>(value) {

    override fun afterChange(property: KProperty<*>, oldValue: List<*>, newValue: List<*>) {
        activity.listAdapter.hasMultipleProfiles = newValue.size > 1
    }
}

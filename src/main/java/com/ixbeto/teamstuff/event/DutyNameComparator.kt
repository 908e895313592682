/*
 * Orders Duty objects by name using compareValues, which sorts null names first.
 */
package com.ixbeto.teamstuff.event

import com.ixbeto.teamstuff.model.Duty
import java.util.Comparator

class DutyNameComparator: Comparator<Duty> {
    override fun compare(o1: Duty, o2: Duty): Int = compareValues(o1.name, o2.name)
}

package com.ixbeto.teamstuff.events.duty

import com.ixbeto.teamstuff.model.Duty

class SortedDutyNameComparator : Comparator<Duty> {
    /**
     * Orders by name via compareValues, which puts null names first.
     */
    override fun compare(first: Duty, second: Duty) = compareValues(first.name, second.name)
}

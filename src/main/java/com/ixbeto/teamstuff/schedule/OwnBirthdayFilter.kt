/*
 * Acts as a predicate over birthday events, comparing the event member's id with the credentials
 * id held in Preferences.
 */
package com.ixbeto.teamstuff.schedule

import com.ixbeto.teamstuff.model.schedule.BirthdayEvent
import com.ixbeto.teamstuff.util.Preferences
import com.ixbeto.teamstuff.util.startOfDay
import com.ixbeto.teamstuff.util.toCalendar

internal class OwnBirthdayFilter(private val activity: ScheduleActivity) : (BirthdayEvent) -> Boolean {

    override operator fun invoke(be: BirthdayEvent): Boolean = isUpcomingOwnBirthday(be)

    // true for the user's own birthday unless it falls on today
    fun isUpcomingOwnBirthday(be: BirthdayEvent): Boolean =
            be.member?.id == Preferences.getInstance(activity).credentials.id
            && be.dateAndTime.toCalendar().startOfDay() != activity.today
}

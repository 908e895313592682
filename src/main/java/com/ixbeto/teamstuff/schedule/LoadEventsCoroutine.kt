/*
 * Fetches the schedule events for a date range through EventService. On invoke it builds the start
 * and end dates from the given calendar, formats both with the request date format and returns the
 * service response, passing refresh through unchanged.
 */
package com.ixbeto.teamstuff.schedule

import com.ixbeto.teamstuff.date.DateFormats
import com.ixbeto.teamstuff.service.resources.EventService
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.service.response.teamstuff.ScheduleResponse
import com.ixbeto.teamstuff.util.endOfMonth
import com.ixbeto.teamstuff.util.formatDate
import com.ixbeto.teamstuff.util.startOfPreviousMonth
import kotlinx.coroutines.CoroutineScope
import java.util.Calendar

internal class LoadEventsCoroutine(private val calendar: Calendar,
                                   private val activity: ScheduleActivity,
                                   private val refresh: Boolean) {

    suspend operator fun invoke(parent: CoroutineScope): ServiceResponse<ScheduleResponse> {
        // the range starts a month earlier when the previous month is preloaded
        val start =
                if (activity.preloadPrevious)
                    // When the previous month is preloaded, the start moves back to the first day
                    // of the month before, so the range covers two months instead of one.
                    calendar.startOfPreviousMonth().time.formatDate(DateFormats.requestDate.get())
                else
                    calendar.time.formatDate(DateFormats.requestDate.get())

        // The end date is built from calendar.endOfMonth() with the same format as the start.
        return EventService.getEventsForRange(
                activity,
                start,
                calendar.endOfMonth().time.formatDate(DateFormats.requestDate.get()),
                refresh
        )
    }
}

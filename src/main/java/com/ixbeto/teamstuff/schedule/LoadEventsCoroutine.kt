package com.ixbeto.teamstuff.schedule

import com.ixbeto.teamstuff.date.DateFormats
import com.ixbeto.teamstuff.service.resources.EventService
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.service.response.teamstuff.ScheduleResponse
import com.ixbeto.teamstuff.util.endOfMonth
import com.ixbeto.teamstuff.util.formatDate
import com.ixbeto.teamstuff.util.previousMonth
import kotlinx.coroutines.experimental.CoroutineScope
import java.util.Calendar

internal class LoadEventsCoroutine(private val calendar: Calendar,
                                   private val activity: ScheduleActivity,
                                   private val refresh: Boolean) {

    suspend operator fun invoke(parent: CoroutineScope): ServiceResponse<ScheduleResponse> {
        // the range starts a month earlier when the previous month is preloaded
        val start =
                if (activity.preloadPrevious)
                    // With a March calendar, preloading starts the request in February instead of
                    // March.
                    formatDate(calendar.previousMonth().time, DateFormats.requestDate.get())
                else
                    formatDate(calendar.time, DateFormats.requestDate.get())

        // The end is always the end of the calendar's month, so preloading only widens the start.
        // Both bounds use the requestDate format.
        return EventService.getEventsForRange(
                activity,
                start,
                formatDate(calendar.endOfMonth().time, DateFormats.requestDate.get()),
                refresh
        )
    }
}

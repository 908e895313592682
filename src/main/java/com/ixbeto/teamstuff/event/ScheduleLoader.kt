/*
 * Loads a schedule for a loader by sending one EventService range request per month of a calendar
 * range and merging the answers into one response. The constructor turns the given month into a
 * range from its start to its end. loadInBackground calls fetchSchedule, which launches coroutines
 * on a background dispatcher. It then blocks on a Volley RequestFuture until the merged result is
 * handed over.
 */
package com.ixbeto.teamstuff.event

import android.annotation.SuppressLint
import android.content.Context
import com.android.volley.toolbox.RequestFuture
import com.ixbeto.teamstuff.service.resources.EventService
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.service.response.teamstuff.ScheduleResponse
import com.ixbeto.teamstuff.util.BackgroundDispatcher
import com.ixbeto.teamstuff.util.CalendarRange
import kotlinx.coroutines.awaitAll
import com.ixbeto.teamstuff.util.endOfMonth
import com.ixbeto.teamstuff.util.formatDate
import com.ixbeto.teamstuff.util.rangeTo
import com.ixbeto.teamstuff.util.startOfMonth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar

class ScheduleLoader(context: Context, month: Calendar, forceRefresh: Boolean) : BaseLoader<ScheduleResponse>(context, forceRefresh) {

    companion object {
        /**
         * Shared by every instance; the trailing Z writes a numeric zone offset such as +0100
         * after the seconds.
         */
        @SuppressLint("SimpleDateFormat")
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
    }

    private lateinit var helper: CalendarRange

    // The month of the given date, from its first to its last millisecond.
    init {
        helper = month.startOfMonth()..month.endOfMonth()
    }


    override fun loadInBackground(): ServiceResponse<ScheduleResponse> {
        return fetchSchedule()
    }

    /**
     * Resets the inherited result to an empty schedule, then blocks the calling thread in
     * future.get() until the coroutine passes the merged result to onResponse, so it belongs on a
     * worker thread such as the one running loadInBackground.
     */
    fun fetchSchedule(): ServiceResponse<ScheduleResponse> {
        val future = RequestFuture.newFuture<ServiceResponse<ScheduleResponse>>()
        result = ServiceResponse<ScheduleResponse>().also { it.result = ScheduleResponse() }

        CoroutineScope(BackgroundDispatcher()).launch {

            // one request per month, merged into the result once all of them have finished
            val deferrals = helper.byMonths(1).map { cal: Calendar ->
                async {
                    // Each request spans from the month's start instant to its endOfMonth, both
                    // formatted with the shared pattern, and passes forceRefresh through
                    // unchanged.
                    val confirmed = EventService.getEventsForRange(context,
                                                                   cal.time.formatDate(dateFormat),
                                                                   cal.endOfMonth().time.formatDate(dateFormat),
                                                                   forceRefresh)

                    confirmed
                }
            }

            // awaitAll keeps the order of the deferrals, so each list is appended month by month
            // in range order.
            val responses: List<ServiceResponse<ScheduleResponse>> = deferrals.awaitAll()

            responses.forEach {
                    // Responses that are not ok with a result are skipped, so the merged schedule
                    // holds only the months that loaded.
                    if (it.isOkWithResult) {
                        result.result.trainings.addAll(it.result.trainings)
                        result.result.games.addAll(it.result.games)
                        result.result.birthdays.addAll(it.result.birthdays)
                        result.result.payments.addAll(it.result.payments)
                        result.result.clubEvents.addAll(it.result.clubEvents)
                    }
            }
            future.onResponse(result)
        }

        return future.get()
    }

}

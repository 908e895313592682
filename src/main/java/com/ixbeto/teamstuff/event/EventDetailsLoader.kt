/*
 * Loads one event for a member by requesting the event, the member's attendance, the event's
 * attendance and its duties concurrently on a coroutine. When the event request succeeds, each
 * secondary list that also succeeded is copied onto the event. The synchronous loader call waits
 * on a Volley RequestFuture that the coroutine completes with the event response. A failed event
 * response is passed back unchanged and the secondary results are dropped.
 */
package com.ixbeto.teamstuff.event

import android.content.Context
import com.android.volley.toolbox.RequestFuture
import com.ixbeto.teamstuff.model.data.Event
import com.ixbeto.teamstuff.service.resources.EventService
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.events.duty.DutyNameComparator
import com.ixbeto.teamstuff.util.CoroutineErrorHandler
import com.ixbeto.teamstuff.util.awaitAllFour
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class EventDetailsLoader(ctx: Context,
                         private val eventId: String,
                         private val memberId: String,
                         private val eventType: Int,
                         forceRefresh: Boolean) : BaseLoader<Event>(ctx, forceRefresh) {

    override fun loadInBackground(): ServiceResponse<Event> {
        return loadEvent()
    }

    /**
     * Runs on the loader's background thread and returns only once the coroutine has delivered a
     * response into the future.
     */
    fun loadEvent(): ServiceResponse<Event> {
        // The future bridges the asynchronous coroutine result back into this blocking method's
        // return value.
        val future = RequestFuture.newFuture<ServiceResponse<Event>>()
        GlobalScope.launch(Dispatchers.Default + CoroutineErrorHandler()) {
            // The event, the attendance lists and the duties are requested in parallel
            val eventDeferred = when (eventType) {
                // Every type other than GAME loads a training.
                Event.GAME -> async {
                        EventService.getGame(context, eventId, forceRefresh) }
                else -> async {
                        EventService.getTraining(context, eventId, forceRefresh) }
            }
            val memberAttendanceDeferred = async {
                EventService.getMemberEventAttendance(context, eventId, memberId, forceRefresh) }
            val eventAttendanceDeferred = async {
                EventService.getEventAttendance(context, eventId, forceRefresh) }
            val eventDutiesDeferred = async {
                EventService.getEventDuties(context, eventId, forceRefresh) }

            val (eventResponse,
                memberAttendanceResponse,
                eventAttendanceResponse,
                eventDutiesResponse) = awaitAllFour(eventDeferred,
                memberAttendanceDeferred,
                eventAttendanceDeferred,
                eventDutiesDeferred)
            // The secondary lists are merged only into a successful event. If one of them failed,
            // its field keeps whatever the event response already held.
            if (eventResponse.isOkWithResult()) {
                if (memberAttendanceResponse.isOkWithResult()) {
                    eventResponse.result?.memberRosterEntries =
                        memberAttendanceResponse.result.toMutableList()
                }
                if (eventAttendanceResponse.isOkWithResult()) {
                    eventResponse.result?.rosterEntries =
                        eventAttendanceResponse.result.toMutableList()
                }
                if (eventDutiesResponse.isOkWithResult()) {
                    val dutiesList = eventDutiesResponse.result.toMutableList()
                    // An empty or single-entry list is already ordered, so sorting is skipped.
                    if (dutiesList.size > 1) {
                        dutiesList.sortWith(DutyNameComparator())
                    }
                    eventResponse.result?.duties = dutiesList
                }
            }
            // The cast lets the event response be passed as a ServiceResponse<Event> to the
            // future.
            @Suppress("UNCHECKED_CAST")
            future.onResponse(eventResponse as ServiceResponse<Event>)
        }
        // get() blocks the calling thread until onResponse has been called above.
        return future.get()
    }
}

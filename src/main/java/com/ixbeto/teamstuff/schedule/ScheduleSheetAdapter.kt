/*
 * A RecyclerView adapter that lists schedule events for one location in a sheet, with a header row
 * added only when there is more than one event. With the header present, position 0 is the header
 * and each event sits one position later than its index in events. Each event row uses a past or
 * upcoming layout, depending on whether the event is complete at the moment its view type is asked
 * for. All clicks go to the listener, and the adapter's only mutable state is events and expanded.
 */
package com.ixbeto.teamstuff.schedule

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.format.DateFormat
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.model.schedule.BaseEvent
import com.ixbeto.teamstuff.model.schedule.ScheduleEvent
import com.ixbeto.teamstuff.model.ui.formatFloatingMeetTime
import com.ixbeto.teamstuff.model.ui.formatFloatingTime
import com.ixbeto.teamstuff.model.ui.hasDuration
import com.ixbeto.teamstuff.model.ui.ourScoreOrZero
import com.ixbeto.teamstuff.model.ui.theirScoreOrZero
import com.ixbeto.teamstuff.util.DurationFormatter
import com.ixbeto.teamstuff.util.setVisibleOrGone
import kotlinx.android.synthetic.main.item_schedule_sheet_header.view.*
import kotlinx.android.synthetic.main.item_schedule_sheet_past.view.*
import kotlinx.android.synthetic.main.item_schedule_sheet_upcoming.view.*

class ScheduleSheetAdapter(val listener: ScheduleSheetListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface ScheduleSheetListener {
        /**
         * Receives the expanded state the header was bound with, not the new one, so the receiver
         * must flip it itself.
         */
        fun onExpandCollapseToggleClicked(isExpanded: Boolean)
        fun onNavToEventClicked(event: ScheduleEvent)
        fun onEventClicked(event: ScheduleEvent)
        fun onPastEventScoreClicked(event: ScheduleEvent)
    }

    private val headerViewType = 0
    private val upcomingViewType = 1
    private val pastViewType = 2
    // Item count, view type and binding all use this test, so they agree on whether there is a
    // header row and on the one-position offset.
    fun hasMultipleEvents() = events.size > 1

    var events: List<ScheduleEvent> = listOf()
        set(value) {
            field = value
            // A full refresh is used because a new list can change both the number of rows and
            // whether the header exists.
            notifyDataSetChanged()
        }

    var expanded: Boolean = false
        set(value) {
            field = value
            // Only the header shows the expanded state, so only it is rebound. With a single
            // event, position 0 is an event row and is left alone. Changing expanded does not
            // change the item count.
            if (hasMultipleEvents()) notifyItemChanged(0)
        }

    override fun getItemViewType(position: Int): Int =
            when (position) {
                // With one event the offset is 0, so position 0 reads events[0].
                0 -> if (hasMultipleEvents()) headerViewType else {
                    // Has one event only
                    if (events[position - if (events.size > 1) 1 else 0].isComplete(System.currentTimeMillis())) pastViewType else upcomingViewType
                }
                else -> {
                    // Completeness is checked against the clock on each call, so an upcoming event
                    // can become a past row on a later rebind. Example: with three events,
                    // position 2 maps to events[1].
                    if (events[position - if (events.size > 1) 1 else 0].isComplete(System.currentTimeMillis())) pastViewType else upcomingViewType
                }
            }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The binding is chosen by holder class, and the same header offset as in getItemViewType
        // picks the event.
        if (holder is HeaderViewHolder) holder.bind(events.size, expanded)
        else if (holder is PastEventViewHolder) holder.bind(events[position - if (hasMultipleEvents()) 1 else 0])
        else if (holder is UpcomingEventViewHolder) holder.bind(events[position - if (hasMultipleEvents()) 1 else 0])
    }

    // Any view type other than header or past gets the upcoming layout.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == headerViewType) HeaderViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_schedule_sheet_header, parent, false))
            else if (viewType == pastViewType) PastEventViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_schedule_sheet_past, parent, false))
            else UpcomingEventViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_schedule_sheet_upcoming, parent, false))

    // For example, zero events give zero rows, one event gives one row, and three events give four
    // rows because of the header.
    override fun getItemCount(): Int = events.size + if (hasMultipleEvents()) 1 else 0

    internal inner class HeaderViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        fun bind(count: Int, isExpanded: Boolean) = with(itemView) {
            // The event count at the start of the label is shown in bold
            numEventsLabel.setText(SpannableString(numEventsLabel.lang.getString(R.string.n_events_at_location, count.toString())).apply {
                // The bold span covers only the count's characters. For a count of 12, characters
                // 0 up to 2 (exclusive) are bold.
                setSpan(StyleSpan(Typeface.BOLD), 0, count.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            })
            showAll.setFormattedText(if (isExpanded) R.string.hide else R.string.show_all)
            showAll.setOnClickListener {
                // Sends the state from the time of binding. The listener then usually sets
                // expanded, which rebinds this row.
                listener.onExpandCollapseToggleClicked(isExpanded)
            }
        }
    }

    internal inner class PastEventViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        fun bind(event: ScheduleEvent) = with(itemView) {
            // Tapping the whole row opens the event. The score group has its own listener, set in
            // bindScore.
            setOnClickListener {
                listener.onEventClicked(event)
            }
            bindScore(event)
            bindTeam(event)
            bindTimeAndLocation(event)
        }

        @SuppressLint("SetTextI18n")
        fun bindScore(event: ScheduleEvent) = with(itemView) {
            scoreGroup.setOnClickListener {
                listener.onPastEventScoreClicked(event)
            }
            // Only games show the score, and the edit button also needs a team admin viewer. The
            // score text is set even when the label is hidden.
            scoreEditBtn.setVisibleOrGone(event.eventType == BaseEvent.GAME && event.isBeingViewedByTeamAdmin)
            scoreLabel.setVisibleOrGone(event.eventType == BaseEvent.GAME)
            // A missing score is shown as 0.
            scoreLabel.text = "${event.ourScoreOrZero()} : ${event.theirScoreOrZero()}"
            eventWinBanner.setVisibleOrGone(event.isWin)
        }

        fun bindTeam(event: ScheduleEvent) = with(itemView) {
            // Club events show the club name and all other types show the team name; either can be
            // null.
            eventTeamName.text = if (event.eventType == BaseEvent.CLUB_EVENT) {
                event.club?.name
            } else {
                event.team?.name
            }
            eventTeamOpposition.text = ScheduleEventTitles.buildEventTitle(event, eventTeamOpposition.lang, false)
            eventCancelled.setVisibleOrGone(event.isCancelled)
        }

        @SuppressLint("SetTextI18n")
        fun bindTimeAndLocation(event: ScheduleEvent) = with(itemView) {
            timeAndLocation.text = "${event.formatFloatingTime(DateFormat.getTimeFormat(itemView.context))} "
        }
    }

    internal inner class UpcomingEventViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bind(event: ScheduleEvent) = with(itemView) {
            setOnClickListener {
                listener.onEventClicked(event)
            }
            // This icon is hidden when the event has no location data (see bindLocation).
            navigationIcon.setOnClickListener {
                listener.onNavToEventClicked(event)
            }
            bindTime(event)
            bindTeam(event)
            bindLocation(event)
        }

        @SuppressLint("SetTextI18n")
        fun bindTime(event: ScheduleEvent) = with(itemView) {
            eventTime.text = event.formatFloatingTime(DateFormat.getTimeFormat(itemView.context))
            // The duration text is formatted even when the view is gone.
            eventDuration.setVisibleOrGone(event.hasDuration())
            eventDuration.text = DurationFormatter
                    .fromSeconds(event.durationInSeconds)
                    .format(context, true)
            // The meet time is followed by the meet label from resources, in upper case.
            eventMeetTime.text = "${event.formatFloatingMeetTime(DateFormat.getTimeFormat(itemView.context))} ${eventMeetTime.lang.getString(R.string.time_meet).uppercase()}"
        }


        fun bindTeam(event: ScheduleEvent) = with(itemView) {
            upcomingEventTeamName.text = if (event.eventType == BaseEvent.CLUB_EVENT) {
                event.club?.name
            } else {
                event.team?.name
            }
            upcomingEventTeamOpposition.text = ScheduleEventTitles.buildEventTitle(event, upcomingEventTeamOpposition.lang, false)
            upcomingEventCancelled.setVisibleOrGone(event.isCancelled)
        }

        fun bindLocation(event: ScheduleEvent) = with(itemView) {
            homeAwayIndicator.showScheduleEvent(event)
            // The duties icon shows only when memberDuties is neither null nor empty.
            dutiesIcon.setVisibleOrGone(!event.memberDuties.isNullOrEmpty())
            eventLocationName.text = event.locationName
            eventLocationAddress.text = event.address
            navigationIcon.setVisibleOrGone(!event.locationData.isNullOrBlank())
        }
    }
}

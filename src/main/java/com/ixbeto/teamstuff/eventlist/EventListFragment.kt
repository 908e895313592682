/*
 * Builds a read-only event list by inflating one row per event into a plain LinearLayout, so every
 * row exists after onCreateView. Events come from the arguments and are sorted by whistle time, or
 * by date and time when there is none. A shared EventFormatter decides each row's text and
 * visibility from the viewer's attendance state.
 */
package com.ixbeto.teamstuff.eventlist

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.model.data.Event
import com.ixbeto.teamstuff.util.setVisibleOrGone
import java.text.DateFormat

/**
 * A summary list of events in start-time order. Each start time heads its group of events, and a
 * tap on a row opens that event's screen.
 */
class EventListFragment : Fragment() {

    companion object {
        private const val ARG_EVENTS = "ARG_EVENTS"

        /**
         * The list goes in the arguments so a recreated fragment can rebuild the rows. sortedBy
         * later makes a new list and leaves the caller's list as it was.
         */
        fun newInstance(events: ArrayList<Event>): EventListFragment = EventListFragment().apply {
            arguments = Bundle(1).apply { putParcelableArrayList(ARG_EVENTS, events) }
        }
    }

    /**
     * Created on first use in onCreateView and kept for the fragment's life.
     */
    private val formatter: EventFormatter by lazy { EventFormatterFactory.instance.create() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_event_list, container, false)
        val list = view.findViewById<LinearLayout>(R.id.eventList)
        // Missing arguments give an empty list. sortedBy is stable, so events with the same start
        // keep the order they were given in.
        val events = arguments?.getParcelableArrayList<Event>(ARG_EVENTS).orEmpty().sortedBy { it.whistleTime ?: it.dateAndTime }
        view.findViewById<View>(R.id.eventListEmpty).setVisibleOrGone(events.isEmpty())
        events.forEachIndexed { index, event ->
            // The viewer is coming when any of their entries attends, and maybe when none answered.
            val isComing = event.memberRosterEntries.orEmpty().any { it.isAttending }
            // With no roster entries, any is false and all is true, so such an event counts as
            // maybe; an event with one attending entry is coming and never maybe.
            val isMaybe = !isComing && event.memberRosterEntries.orEmpty().all { it.isNoResponse }
            val row = inflater.inflate(R.layout.item_event_list, list, false)
            row.findViewById<TextView>(R.id.eventListTime).apply {
                // Only the first row of a time group shows the start label; isStartOfTimeGroup
                // decides from the index and the sorted list.
                setVisibleOrGone(formatter.isStartOfTimeGroup(index, events))
                val start = event.whistleTime ?: event.dateAndTime
                text = "${formatter.formatWhistleDay(start)} ${DateFormat.getTimeInstance(DateFormat.SHORT).format(start)}"
            }
            row.findViewById<TextView>(R.id.eventListName).text = formatter.getDisplayName(event, resources, isComing, isMaybe)
            row.findViewById<TextView>(R.id.eventListLocation).apply {
                setVisibleOrGone(formatter.hasLocation(event, isComing, isMaybe))
                if (formatter.hasLocation(event, isComing, isMaybe)) text = formatter.getLocationText(event, resources)
            }
            row.findViewById<TextView>(R.id.eventListDuties).apply {
                setVisibleOrGone(formatter.hasDuties(event, isComing, isMaybe))
                if (formatter.hasDuties(event, isComing, isMaybe)) text = formatter.getDutiesText(event)
            }
            row.setOnClickListener(EventItemClickListener(event, this, inflater, row))
            list.addView(row)
        }
        return view
    }
}

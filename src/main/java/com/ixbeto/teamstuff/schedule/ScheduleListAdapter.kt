package com.ixbeto.teamstuff.schedule

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.format.DateFormat
import android.view.View
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.model.RosterEntry
import com.ixbeto.teamstuff.model.schedule.BaseEvent
import com.ixbeto.teamstuff.model.schedule.ScheduleEvent
import com.ixbeto.teamstuff.model.ui.formatFloatingMeetTime
import com.ixbeto.teamstuff.model.ui.formatInternationalMeetTime
import com.ixbeto.teamstuff.ui.TRTextView
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Scrolls the list so the given position sits at the adapter's scroll offset.
 */
internal class ScrollToPositionRunnable(private val view: RecyclerView, private val position: Int) : Runnable {
  /**
   * Assumes a LinearLayoutManager; any other layout manager makes this cast throw.
   */
  override fun run() {
    (view.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, ScheduleListAdapter.scrollOffset)
  }
}

internal class EventTimeComparator : Comparator<BaseEvent> {
  /**
   * Sorts earliest first; compareValues puts a null dateAndTime before any date.
   */
  override fun compare(p0: BaseEvent, p1: BaseEvent): Int = compareValues(p0.dateAndTime, p1.dateAndTime)
}

internal class EventTimeOrderComparator : Comparator<BaseEvent> {
  override fun compare(p0: BaseEvent, p1: BaseEvent): Int = (compareValues(p0.dateAndTime, p1.dateAndTime))
}

internal class EventIdMatcher(private val event: BaseEvent?) : (BaseEvent) -> Boolean {
  /**
   * With a null event this matches only events whose id is null.
   */
  override fun invoke(it: BaseEvent): Boolean = it.id == event?.id
}

internal class HasMultipleProfilesObserver(private val adapter: ScheduleListAdapter, initialValue: Boolean) : ObservableProperty<Boolean>(initialValue) {
  /**
   * Runs on every assignment, even with an unchanged value, and redraws the whole list.
   */
  override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
    adapter.notifyDataSetChanged()
  }
}

internal class TeamOrNameFormatter(private val event: ScheduleEvent) : (RosterEntry) -> String {
  /**
   * The event's team id picks the member's team-specific name; with no team the id passed is null.
   */
  override fun invoke(it: RosterEntry) = it.member.getTeamNameOrNameOrNickname(event.team?.id)
}

internal class TeamOrNameLookup(private val event: ScheduleEvent) : (RosterEntry) -> String {
  override fun invoke(it: RosterEntry): String {
    return it.member.getTeamNameOrNameOrNickname(event.team?.id)
  }
}

internal class TeamOrNameLabel(private val event: ScheduleEvent) : (RosterEntry) -> String {
  override fun invoke(it: RosterEntry): String {
    return it.member.getTeamNameOrNameOrNickname(event.team?.id)
  }
}

/**
 * Floating meets
 */
internal class FloatingMeetLangSuffix(private val event: ScheduleEvent, private val view: View, private val lang: TranslationManager) : () -> String {
  override fun invoke(): String {
    // Yields " / <time> <meet word>", for appending after an already shown time.
    return formatFloatingMeetLabel()
  }

  fun formatFloatingMeetLabel(): String =
      " / " + formatFloatingMeetTime(event, DateFormat.getTimeFormat(view.context)) + " " + lang.getString(R.string.time_meet)
}

internal class FloatingMeetTitleSuffix(private val event: ScheduleEvent, private val view: View) : () -> String {
  override fun invoke(): String {
    return formatFloatingMeetLabel()
  }

  /**
   * Needs a cancelledEventTitle view in this row; its translation manager supplies the meet word.
   */
  fun formatFloatingMeetLabel(): String =
      " / " + formatFloatingMeetTime(event, DateFormat.getTimeFormat(view.context)) + " " + view.findViewById<TRTextView>(R.id.cancelledEventTitle).lang.getString(R.string.time_meet)
}

/**
 * International meets.
 */
internal class InternationalMeetLangSuffix(private val event: ScheduleEvent, private val view: View, private val lang: TranslationManager) : () -> String {
  override fun invoke(): String {
    return formatInternationalMeetLabel()
  }

  fun formatInternationalMeetLabel(): String =
      " / " + formatInternationalMeetTime(event, DateFormat.getTimeFormat(view.context)) + " " + lang.getString(R.string.time_meet)
}

internal class HasMultipleTeamsObserver(private val adapter: ScheduleListAdapter, initialValue: Boolean) : ObservableProperty<Boolean>(initialValue) {
  override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
    adapter.notifyDataSetChanged()
  }
}

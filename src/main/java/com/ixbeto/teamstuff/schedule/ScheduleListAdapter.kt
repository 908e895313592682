/*
 * Feeds a schedule RecyclerView from events grouped per day in a sorted map, flattening a window
 * of days around the selected date into rows of Pair3<Calendar, BaseEvent>. Header rows carry only
 * a date whose millisecond field marks a month, week or empty-today row; event rows carry only an
 * event. Every change to the events or to the window rebuilds the rows with buildItems, then
 * compares old and new rows to send insert and remove notifications. A scroll listener moves the
 * window when either end is reached. Binding picks a layout for each row kind, fills it through
 * the bind methods and reports clicks to ScheduleListener.
 */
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
import android.annotation.SuppressLint
import android.support.annotation.ColorRes
import android.support.annotation.StringRes
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixbeto.teamstuff.model.schedule.BirthdayEvent
import com.ixbeto.teamstuff.model.schedule.PaymentEvent
import com.ixbeto.teamstuff.model.ui.formatFloatingTime
import com.ixbeto.teamstuff.model.ui.formatInternationalTime
import com.ixbeto.teamstuff.model.ui.hasDifferingTimeZone
import com.ixbeto.teamstuff.model.ui.hasMeetTime
import com.ixbeto.teamstuff.model.ui.internationalDateParts
import com.ixbeto.teamstuff.model.ui.isGame
import com.ixbeto.teamstuff.model.ui.isInNextHour
import com.ixbeto.teamstuff.model.ui.isNow
import com.ixbeto.teamstuff.model.ui.isToday
import com.ixbeto.teamstuff.model.ui.ourScoreOrZero
import com.ixbeto.teamstuff.model.ui.theirScoreOrZero
import com.ixbeto.teamstuff.ui.FontIconView
import com.ixbeto.teamstuff.ui.view.EventHomeAwayIndicator
import com.ixbeto.teamstuff.util.DurationFormatter
import com.ixbeto.teamstuff.util.Pair3
import com.ixbeto.teamstuff.util.Preferences
import com.ixbeto.teamstuff.util.copy
import com.ixbeto.teamstuff.util.dayOfMonth
import com.ixbeto.teamstuff.util.formatDate
import com.ixbeto.teamstuff.util.isDayOfWeek
import com.ixbeto.teamstuff.util.joinWithAmpersand
import com.ixbeto.teamstuff.util.millisecond
import com.ixbeto.teamstuff.util.normalize
import com.ixbeto.teamstuff.util.plus
import com.ixbeto.teamstuff.util.rangeTo
import com.ixbeto.teamstuff.util.setEnabledRecursive
import com.ixbeto.teamstuff.util.setTextSizeRes
import com.ixbeto.teamstuff.util.setVisibleOrGone
import com.ixbeto.teamstuff.util.setVisibleOrInvisible
import com.ixbeto.teamstuff.util.startOfDay
import com.ixbeto.teamstuff.util.startOfMonth
import com.ixbeto.teamstuff.util.invokeIf
import com.ixbeto.teamstuff.util.toCalendar
import com.ixbeto.teamstuff.util.withDayOfWeek
import com.ixbeto.teamstuff.util.withDayOfWeekNextWeek
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TreeMap
import kotlin.properties.Delegates
import com.ixbeto.teamstuff.model.ui.EventKt
import com.ixbeto.teamstuff.util.DateFormatter
import com.ixbeto.teamstuff.schedule.ScheduleEventTitles.buildEventTitle
import java.text.DateFormat as TextDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * weekStart is the day-of-week value handed to withDayOfWeek and isDayOfWeek, so it decides where
 * week headers fall and where each window starts.
 */
class ScheduleListAdapter(
        val listener: ScheduleListener,
        private val weekStart: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts at the week-start day of the current week; afterwards only selectDate changes it, and
     * then to the exact date passed in.
     */
    var selectedDate = Calendar.getInstance().withDayOfWeek(weekStart)
        private set
    /**
     * Start of the current day; buildItems compares it by Calendar equality to place the
     * empty-today row, and selectDate can replace it.
     */
    var today = Calendar.getInstance().startOfDay()
        private set
    /**
     * Both start as references to the selectedDate object; the scroll listener reassigns them to
     * the first or last dated row before moving the window.
     */
    var startDate: Calendar = selectedDate
    var endDate: Calendar = selectedDate
    /**
     * Keys are start-of-day Calendars from eventDay, and each list is kept sorted by dateAndTime.
     * TreeMap orders and finds keys by compareTo, which compares instants.
     */
    private val eventsByDate = TreeMap<Calendar, MutableList<BaseEvent>>()
    /**
     * Declared after eventsByDate, selectedDate and today because property initializers run in
     * order and buildItems reads all three. At construction it holds only headers and the
     * empty-today row.
     */
    private var items = buildItems(eventsByDate, selectedDate, today)
    /**
     * Delegates.observable runs the callback on every assignment, even of an unchanged value, and
     * each assignment rebinds all rows.
     */
    var hasMultipleTeams: Boolean by Delegates.observable(true) { _, _, _ -> notifyDataSetChanged() }
    var hasMultipleProfiles: Boolean by Delegates.observable(true) { _, _, _ -> notifyDataSetChanged() }

    private fun visibleRange(date: Calendar): Iterable<Calendar> {
        // The window runs from 20 days before the date, moved by withDayOfWeek, to 20 days after
        // it, moved by withDayOfWeekNextWeek. It steps one day at a time.
        return (date.plus(days = -20).withDayOfWeek(weekStart)..date.plus(days = 20).withDayOfWeekNextWeek(weekStart)).byDays(1)
    }

    private fun startOfDay(date: Calendar): Calendar {
        return date.startOfDay()
    }

    // Header rows are told apart from day rows by a marker value in the millisecond field
    private fun weekRange(date: Calendar): Calendar {
        // The same day under different markers gives distinct row dates. A day that is both the
        // first of the month and a week start therefore yields one month row and one week row, and
        // the two never compare equal.
        return date.copy().apply { millisecond = weekRangeType }.normalize()
    }

    private fun monthRange(date: Calendar): Calendar {
        return date.copy().apply { millisecond = monthRangeType }.normalize()
    }

    private fun selectedDateRange(date: Calendar): Calendar {
        return date.copy().apply { millisecond = selectedDateRangeType }.normalize()
    }

    private val Calendar.isFirstOfMonth get() = dayOfMonth == 1

    /**
     * Only the millisecond field is inspected, and the values it is compared to are the
     * companion's marker constants.
     */
    private val Calendar.isWeekRange get() = millisecond == weekRangeType

    private val Calendar.isMonthRange get() = millisecond == monthRangeType

    private val Calendar.isSelectedDateRange get() = millisecond == selectedDateRangeType

    /**
     * The map key for an event: its dateAndTime turned into a Calendar and cut to the start of its
     * day.
     */
    private val BaseEvent.eventDay get() = startOfDay(dateAndTime.toCalendar())

    /**
     * Relies on each day's list being sorted by time: the event counts as first when its id
     * matches the head of that list.
     */
    private val BaseEvent.isFirstEventOfDay get() = eventsByDate[eventDay]?.firstOrNull()?.id == id

    /**
     * Finds the day's earliest event for which isInNextHour is false and checks whether it is this
     * one.
     */
    private val BaseEvent.isFirstInNextHour get() = eventsByDate[eventDay]?.firstOrNull { !it.isInNextHour }?.id == id

    /**
     * True only for exactly one roster entry that is not rostered off; two entries, or a single
     * rostered-off entry, give false.
     */
    private val ScheduleEvent.isSingleAvailableEntry get() = memberRosterEntries.size == 1 && memberRosterEntries.none { it.isRosteredOff }

    /**
     * getOrPut stores the new empty list in the map, so calling this for a day leaves an entry
     * even when no event is added. buildItems treats an empty list the same as a missing one.
     */
    private fun TreeMap<Calendar, MutableList<BaseEvent>>.eventsFor(day: Calendar) = this.getOrPut(day, { mutableListOf() })

    fun addEvent(event: BaseEvent): List<BaseEvent> {
        val events = eventsByDate.eventsFor(event.eventDay)
        // Duplicates are detected by id only within the event's own day. An id already present
        // there leaves everything unchanged and sends no notification.
        if (events.none { it.id == event.id }) {
            events.add(event)
            // sortBy is stable, so events with the same dateAndTime keep their insertion order.
            if (events.size > 1) {
                events.sortBy { it.dateAndTime }
            }
            // For example, if today has no events, the old rows hold today's empty row. Adding a
            // first event for today makes the result drop that row and gain the event row: one
            // removal and one insertion.
            val result = buildItems(eventsByDate, selectedDate, today)
            // Rows in the new list but not the old one are reported as inserted at their new
            // index; this relies on Pair3 equality to tell rows apart.
            // Rows gone from the old list (today's placeholder once today has an event) are reported too.
            items.subtract(result).reversed().forEach { notifyItemRemoved(items.indexOf(it)) }
            // Insertions go in ascending order of their final index, so each position is valid
            // once the earlier inserts have landed.
            result.subtract(items).forEach { notifyItemInserted(result.indexOf(it)) }
            items = result
        }
        // Returns the day's list as stored in the map, whether or not the event was added.
        return events
    }

    /**
     * Applies the same de-duplication and sorting as addEvent to each event, but rebuilds and
     * diffs the rows only once for the whole batch.
     */
    fun addEvents(events: List<BaseEvent>) {
        events.forEach { event ->
            val dayEvents = eventsByDate.eventsFor(event.eventDay)
            if (dayEvents.none { it.id == event.id }) {
                dayEvents.add(event)
                if (dayEvents.size > 1) {
                    dayEvents.sortBy { it.dateAndTime }
                }
            }
        }
        val result = buildItems(eventsByDate, selectedDate, today)
        items.subtract(result).reversed().forEach { notifyItemRemoved(items.indexOf(it)) }
        result.subtract(items).forEach { notifyItemInserted(result.indexOf(it)) }
        items = result
    }

    /**
     * Works as a refresh: each event is taken out by id and then put back through addEvent.
     */
    fun removeEvents(events: List<BaseEvent>) {
        events.forEach {
            removeEvent(it.id)
            addEvent(it)
        }
    }

    /**
     * Searches only the current rows, so for an event whose day lies outside the window nothing
     * changes and null is returned.
     */
    fun removeEvent(id: String): Pair3<Calendar, BaseEvent>? {
        val oldItem = items.find { it.event?.id == id }
        oldItem?.let {
            val (_, event) = oldItem
            // Removal from the day's list uses BaseEvent equality, not the id used to find the
            // row.
            eventsByDate[event?.eventDay]?.removeAll { it == event }
            // The removed row is notified at its index in the old list before rebuilding. Rows
            // that appear only in the rebuilt list are then inserted, such as today's empty row
            // once today's last event is gone.
            notifyItemRemoved(findIndexOfEvent(id, items))
            val result = buildItems(eventsByDate, selectedDate, today)
            result.subtract(items).forEach { notifyItemInserted(result.indexOf(it)) }
            items = result
        }
        // Returns the removed row, with a null date and the event.
        return oldItem
    }

    /**
     * Each day's rows come in a fixed order: the month header on the first of the month, the week
     * header on a week-start day, the empty-today row, then that day's events in stored order.
     */
    private fun buildItems(dateMap: TreeMap<Calendar, MutableList<BaseEvent>>, date: Calendar, today: Calendar): List<Pair3<Calendar, BaseEvent>> {
        val items = mutableListOf<Pair3<Calendar, BaseEvent>>()
        for (day in visibleRange(date)) {
            if (day.isFirstOfMonth) {
                items.add(Pair3(monthRange(day)))
            }
            if (day.isDayOfWeek(weekStart)) {
                items.add(Pair3(weekRange(day)))
            }
            // Uses Calendar.equals, so day must match today exactly; the empty row appears only
            // when that day has no events.
            if (today == day && dateMap[day].orEmpty().isEmpty()) {
                items.add(Pair3(selectedDateRange(day)))
            }
            // The lookup goes through TreeMap compareTo, so it finds events only when day is the
            // same instant as their start-of-day key.
            for (event in (dateMap[day] ?: listOf())) {
                items.add(Pair3(null, event))
            }
        }
        return items
    }

    /**
     * Rebuilds the rows for the window around the week-start day of date and can make date the new
     * today. It returns the new rows before they are installed; the swap into items and the
     * notifications run later through recyclerView.post.
     */
    fun selectDate(date: Calendar, recyclerView: RecyclerView?, updateToday: Boolean = false): List<Pair3<Calendar, BaseEvent>> {
        val weekDate = date.withDayOfWeek(weekStart)
        val oldToday = today.copy()
        if (updateToday) {
            today = date
        }
        val newItems = buildItems(eventsByDate, weekDate, today)
        // With no row in common, the change cannot be described as a shift, so the whole list is
        // refreshed.
        if (items.intersect(newItems).isEmpty()) {
            recyclerView?.post {
                notifyDataSetChanged()
                items = newItems
            }
        } else {
            // indexOfDate finds only the empty-today row, so oldTodayPosition is -1 when the old
            // today had events. findScrollPosition also accepts an event or header on that day.
            val oldTodayPosition = indexOfDate(oldToday, items)
            val todayPosition = findScrollPosition(today, newItems)
            if (updateToday && oldTodayPosition != -1 && todayPosition != -1) {
                notifyItemRemoved(oldTodayPosition)
                notifyItemInserted(todayPosition)
            }
            // Moving forward by Calendar compareTo: old rows before the new first row's old
            // position are dropped from the top, and rows are added at the end. For example, with
            // 100 old rows and the new first row at old index 30, the removal covers indexes 0 to
            // 29.
            if (weekDate > selectedDate) {
                recyclerView?.post {
                    if (updateToday && oldTodayPosition != -1 && todayPosition != -1) {
                        notifyItemRemoved(oldTodayPosition)
                        notifyItemInserted(todayPosition)
                    }
                    notifyItemRangeRemoved(0, items.indexOf(newItems.first()))
                    notifyItemRangeInserted(items.size, newItems.size - newItems.indexOf(items.last()))
                    notifyDataSetChanged()
                    items = newItems
                }
            } else {
                // Moving back or staying put: old rows from the new last row's old index onward
                // are dropped from the end, and rows before the old first row's new index are
                // added at the top.
                recyclerView?.post {
                    if (updateToday && oldTodayPosition != -1 && todayPosition != -1) {
                        notifyItemRemoved(oldTodayPosition)
                        notifyItemInserted(todayPosition)
                    }
                    notifyItemRangeRemoved(items.indexOf(newItems.last()), items.size - items.indexOf(newItems.last()))
                    notifyItemRangeInserted(0, newItems.indexOf(items.first()))
                    // The ranges above need not match the rows that changed; all rows are rebound.
                    notifyDataSetChanged()
                    items = newItems
                }
            }
        }
        // Stores the exact date, not weekDate, so the next call compares its weekDate against this
        // raw date.
        selectedDate = date
        return newItems
    }

    /**
     * The day is cut to its start so findScrollPosition can match it against event days and the
     * empty-today row. The scroll is posted after selectDate's own posted update, and posted
     * runnables run in order, so it acts on the installed rows.
     */
    fun scrollToDate(date: Calendar, recyclerView: RecyclerView?, updateToday: Boolean = false) {
        val day = date.startOfDay()
        val position = findScrollPosition(day, selectDate(day, recyclerView, updateToday))
        if (recyclerView != null) {
            recyclerView.post { recyclerView.scrollToPosition(position) }
        }
    }

    fun createHeaderScrollListener(layoutManager: LinearLayoutManager): ScrollThresholdListener {
        return object : ScrollThresholdListener(layoutManager) {
            override fun onTopReached(rv: RecyclerView?, dy: Int) {
                // first throws NoSuchElementException if no row carries a date. The chosen date is
                // a header date still holding its marker millisecond, and selectDate receives it
                // as is.
                startDate = items.first { it.date != null }.date!!
                selectDate(startDate, rv)
            }

            override fun onBottomReached(rv: RecyclerView?, dy: Int) {
                // Mirrors onTopReached with the last dated row, which moves the window forward.
                endDate = items.last { it.date != null }.date!!
                selectDate(endDate, rv)
            }
        }
    }

    /**
     * Returns -1 when the event is not among the current rows.
     */
    fun indexOfEvent(id: String): Int {
        return items.indexOfFirst { it.event?.id == id }
    }

    fun findEvent(id: String): Pair3<Calendar, BaseEvent>? {
        return items.find { it.event?.id == id }
    }

    /**
     * Header rows give their marked date and event rows the start of the event's day; an index
     * outside the rows throws.
     */
    fun getDateAt(index: Int): Calendar? {
        val currentItem = items[index]
        return if (currentItem.hasDate) {
            currentItem.date
        } else if (currentItem.hasEvent) {
            currentItem.event?.eventDay
        } else {
            null
        }
    }

    fun findIndexOfEvent(id: String, items: List<Pair3<Calendar, BaseEvent>>): Int {
        return items.indexOfFirst { it.event?.id == id }
    }

    /**
     * Prefers a row for the exact day: one dated that day, today's empty row for that date, or an
     * event starting that day. Otherwise it takes the first row whose date differs from date only
     * in the millisecond field, such as a month or week header dated that day. Returns -1 when
     * neither exists.
     */
    fun findScrollPosition(date: Calendar, items: List<Pair3<Calendar, BaseEvent>>): Int {
        val day = startOfDay(date)
        val dateWeek = weekRange(date)
        val emptyDate = selectedDateRange(date)
        val dayPosition = items.indexOfFirst { it.date == day || it.date == emptyDate || it.event?.eventDay == day }
        val weekPosition = items.indexOfFirst { it.date?.let { itemDate -> weekRange(itemDate) } == dateWeek }
        return if (dayPosition == -1) weekPosition else dayPosition
    }

    /**
     * Matches only the empty-today row built for that date; event and header rows are ignored.
     */
    fun indexOfDate(date: Calendar, items: List<Pair3<Calendar, BaseEvent>>): Int {
        val emptyDate = selectedDateRange(date)
        return items.indexOfFirst { it.date == emptyDate }
    }

    /**
     * The member's name as TeamOrNameFormatter gives it for the entry's event in this list.
     */
    private val RosterEntry.memberName: String
        get() = (findEvent(eventId)?.event as? ScheduleEvent)?.let { TeamOrNameFormatter(it).invoke(this) } ?: member.nameOrNickname

    /**
     * The date column's number and weekday.
     */
    private val DateFormatter.DateParts.dateNumber: String get() = date
    private val DateFormatter.DateParts.dateDay: String get() = day

    /**
     * Header rows carry a date and event rows an event.
     */
    private val Pair3<Calendar, BaseEvent>.date: Calendar? get() = first
    private val Pair3<Calendar, BaseEvent>.event: BaseEvent? get() = second
    private val Pair3<Calendar, BaseEvent>.hasDate: Boolean get() = first != null
    private val Pair3<Calendar, BaseEvent>.hasEvent: Boolean get() = second != null

    /**
     * The meet time as a floating (UTC) date, and as an international one.
     */
    private val ScheduleEvent.meetDate: Date? get() = EventKt.floatingMeetTime(this)
    private val ScheduleEvent.meetDateAndTime: Date get() = EventKt.internationalMeetTime(this)

    /**
     * The timeZone is set on the shared companion formatter itself, so it stays set to the device
     * default for every later use of that formatter.
     */
    private fun ScheduleEvent.formatInternationalForToday(format: TextDateFormat, date: Date): String =
            format.apply { timeZone = TimeZone.getDefault() }.format(date)

    /**
     * onAddEventClicked receives BaseEvent.GAME or BaseEvent.TRAINING together with the empty
     * row's day in epoch milliseconds.
     */
    interface ScheduleListener {
        fun onEventClicked(event: ScheduleEvent)
        fun onByeViewClicked(byeEvent: ScheduleEvent)
        fun onBirthdayViewClicked(event: BirthdayEvent)
        fun onPaymentViewClicked(event: PaymentEvent)
        fun onAddEventClicked(type: Int, date: Long)
        fun onPastEventScoreClicked(event: ScheduleEvent)
        fun onAttendanceIconClick(event: ScheduleEvent, entry: RosterEntry)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Header markers are checked first, then birthday and payment events, then the ScheduleEvent
     * flags, where the first match wins. A cancelled bye therefore shows as a bye, and a completed
     * cancelled event as cancelled. Any other event type fails the ScheduleEvent cast.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            items[position].date?.isMonthRange == true -> monthHeaderViewType
            items[position].date?.isWeekRange == true -> weekHeaderViewType
            items[position].date?.isSelectedDateRange == true -> emptySelectedDateViewType
            items[position].event is BirthdayEvent -> birthdayViewType
            items[position].event is PaymentEvent -> paymentViewType
            (items[position].event as ScheduleEvent).isBye -> byeViewType
            (items[position].event as ScheduleEvent).isCancelled -> cancelledViewType
            (items[position].event as ScheduleEvent).isComplete(System.currentTimeMillis()) -> pastViewType
            else -> upcomingViewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // The view type is recomputed from the same row, so each !! and cast agrees with what
        // getItemViewType chose.
        holder?.itemView?.let { itemView ->
            when (getItemViewType(position)) {
                pastViewType -> bindPastEvent(itemView, item.event!! as ScheduleEvent)
                upcomingViewType -> bindUpcomingEvent(itemView, item.event!! as ScheduleEvent)
                byeViewType -> bindByeEvent(itemView, item.event!! as ScheduleEvent)
                cancelledViewType -> bindCancelledEvent(itemView, item.event!! as ScheduleEvent)
                birthdayViewType -> bindBirthdayEvent(itemView, item.event!! as BirthdayEvent)
                paymentViewType -> bindPaymentEvent(itemView, item.event!! as PaymentEvent)
                emptySelectedDateViewType -> bindEmptyDate(itemView, item.date!!)
                monthHeaderViewType -> bindMonthHeader(itemView, item.date!!)
                weekHeaderViewType -> bindWeekHeader(itemView, item.date!!)
            }
        }
    }

    /**
     * Unknown view types fall back to the month header layout. Every row kind shares
     * PlaceholderViewHolder and is bound through its itemView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutId = when (viewType) {
            pastViewType -> R.layout.item_schedule_past
            upcomingViewType -> R.layout.item_schedule_upcoming
            byeViewType -> R.layout.item_schedule_bye
            cancelledViewType -> R.layout.item_schedule_cancelled
            monthHeaderViewType -> R.layout.item_schedule_month_header
            weekHeaderViewType -> R.layout.item_schedule_week_header
            emptySelectedDateViewType -> R.layout.item_schedule_empty_selected_date
            birthdayViewType -> R.layout.item_schedule_birthday
            paymentViewType -> R.layout.item_schedule_payment
            else -> R.layout.item_schedule_month_header
        }
        return com.ixbeto.teamstuff.ui.RecyclerView.PlaceholderViewHolder(LayoutInflater.from(parent?.context).inflate(layoutId, parent, false))
    }

    private fun bindMonthHeader(holder: View, date: Calendar) {
        val monthHeader = holder.findViewById<TRTextView>(R.id.monthHeader)
        // The date is moved to the start of its month before formatting, and shows as the full
        // month name and four-digit year.
        monthHeader.text = date.startOfMonth().time.formatDate(monthYearFormat)
    }

    private fun bindWeekHeader(holder: View, date: Calendar) {
        val startDate = date.withDayOfWeek(weekStart).time
        val endDate = date.withDayOfWeekNextWeek(weekStart).time
        // Only the start date supplies the month name, so a week running from the 31st to the 7th
        // reads as "<month> 31-7".
        holder.findViewById<TRTextView>(R.id.weekHeader).text = "${startDate.formatDate(monthFormat)} ${startDate.formatDate(dayFormat)}-${endDate.formatDate(dayFormat)}"
    }

    /**
     * The column keeps its space but is invisible unless the event is the first of its day on a
     * day other than today. On today it shows for the first event outside the next hour, or for
     * any event inside the next hour.
     */
    fun bindDateColumn(holder: View, viewDateNumber: TRTextView, viewDateDate: TRTextView, event: BaseEvent) {
        val isBye = event is ScheduleEvent && event.isBye
        val isNow = event is ScheduleEvent && event.isNow
        holder.setVisibleOrInvisible((event.isFirstEventOfDay && !event.isToday) || (event.isToday && event.isFirstInNextHour) || (event.isToday && event.isInNextHour))
        // The line and circle mark today's earliest event that is not within the next hour.
        holder.findViewById<View>(R.id.todayViewLine).setVisibleOrGone(event.isToday && event.isFirstInNextHour)
        holder.findViewById<View>(R.id.todayViewCircle).setVisibleOrGone(event.isToday && event.isFirstInNextHour)

        val todayOrHappeningSoon = event.isInNextHour && !isNow && !isBye
        val isToday = event.isToday && event.isFirstInNextHour
        // Orange goes to events within the next hour that are neither happening now nor byes,
        // black to today's marked event, and grey to everything else.
        val color = viewDateNumber.resources.getColor(if (todayOrHappeningSoon) R.color.flush_orange else if (isToday) R.color.black else R.color.dustyGray)
        viewDateNumber.setTextColor(color)
        viewDateDate.setTextColor(color)
        // Byes always show the date, even inside the next hour, because this branch is checked
        // first.
        if (isBye) {
            viewDateNumber.setTextSizeRes(R.dimen.text_size_huge)
            val internationalDateParts = event.internationalDateParts
            viewDateNumber.text = internationalDateParts.dateNumber
            viewDateDate.text = internationalDateParts.dateDay
        } else if (event.isInNextHour) {
            viewDateNumber.setTextSizeRes(R.dimen.text_size_huge)
            // Shows the minutes until the start. For example, an event 25 minutes away gives
            // 1,500,000 ms, which becomes 1500 s after the division, and DurationFormatter's
            // minutes part is displayed.
            viewDateNumber.text = DurationFormatter.fromSeconds((event.dateAndTime.time - System.currentTimeMillis()).toInt() / 1000).minutes.toString()
            viewDateDate.setFormattedText(R.string.min)
        } else {
            viewDateNumber.setTextSizeRes(R.dimen.text_size_huge)
            val internationalDateParts = event.internationalDateParts
            viewDateNumber.text = internationalDateParts.dateNumber
            viewDateDate.text = internationalDateParts.dateDay
        }
    }

    fun bindEmptyDate(view: View, day: Calendar) {
        // A throwaway BaseEvent carries only the day, so the empty row can reuse the date column
        // logic.
        val emptyDateEvent = BaseEvent()
        emptyDateEvent.dateAndTime = day.time
        bindDateColumn(view.findViewById<RelativeLayout>(R.id.eventDateGroup), view.findViewById<TRTextView>(R.id.eventDateNumber), view.findViewById<TRTextView>(R.id.eventDateDay), emptyDateEvent)
        view.findViewById<TRTextView>(R.id.addGame).setOnClickListener { listener.onAddEventClicked(BaseEvent.GAME, day.timeInMillis) }
        view.findViewById<TRTextView>(R.id.addTraining).setOnClickListener { listener.onAddEventClicked(BaseEvent.TRAINING, day.timeInMillis) }
    }

    fun bindCancelledEvent(holder: View, event: ScheduleEvent) {
        bindDateColumn(holder.findViewById<RelativeLayout>(R.id.eventDateGroup), holder.findViewById<TRTextView>(R.id.eventDateNumber), holder.findViewById<TRTextView>(R.id.eventDateDay), event)
        // The ?: turns a missing meet label into an empty suffix after the time.
        val meetTimeText = (event.hasMeetTime()).invokeIf { buildFloatingMeetLabel(event, holder) } ?: ""
        // Participant names appear only when several profiles are in use and the event has roster
        // entries.
        holder.findViewById<TRTextView>(R.id.cancelledEventParticipants).setVisibleOrGone(hasMultipleProfiles && event.memberRosterEntries.isNotEmpty())
        holder.findViewById<TRTextView>(R.id.cancelledEventParticipants).text = event.memberRosterEntries.joinWithAmpersand { it.memberName }
        holder.findViewById<TRTextView>(R.id.cancelledEventTitle).text = buildEventTitle(event, holder.findViewById<TRTextView>(R.id.cancelledEventTitle).lang, hasMultipleTeams)
        holder.findViewById<TRTextView>(R.id.cancelledEventTime).text = event.formatFloatingTime(android.text.format.DateFormat.getTimeFormat(holder.context)) + meetTimeText
        holder.findViewById<TRTextView>(R.id.cancelledEvent).text = " - ${holder.findViewById<TRTextView>(R.id.cancelledEvent).lang.getString(R.string.cancelled)}"
        holder.findViewById<ConstraintLayout>(R.id.cancelledContentGroup).setOnClickListener { listener.onEventClicked(event) }
    }

    fun bindByeEvent(holder: View, event: ScheduleEvent) {
        bindDateColumn(holder.findViewById<RelativeLayout>(R.id.eventDateGroup), holder.findViewById<TRTextView>(R.id.eventDateNumber), holder.findViewById<TRTextView>(R.id.eventDateDay), event)
        // Bye names are shown whenever entries exist, without the hasMultipleProfiles check, and
        // the title is built without hasMultipleTeams.
        holder.findViewById<TRTextView>(R.id.byeEventName).setVisibleOrGone(event.memberRosterEntries.isNotEmpty())
        holder.findViewById<TRTextView>(R.id.byeEventName).text = event.memberRosterEntries.joinWithAmpersand { it.memberName }
        holder.findViewById<TRTextView>(R.id.byeEventTime).text = buildEventTitle(event, holder.findViewById<TRTextView>(R.id.byeEventTime).lang)
        // The delete icon is visible only to team admins.
        holder.findViewById<FontIconView>(R.id.byeEventDeleteIcon).setVisibleOrGone(event.isBeingViewedByTeamAdmin)
        holder.findViewById<ConstraintLayout>(R.id.byeEventContentGroup).setOnClickListener { listener.onByeViewClicked(event) }
    }

    fun bindBirthdayEvent(holder: View, event: BirthdayEvent) {
        bindDateColumn(holder.findViewById<RelativeLayout>(R.id.eventDateGroup), holder.findViewById<TRTextView>(R.id.eventDateNumber), holder.findViewById<TRTextView>(R.id.eventDateDay), event)
        holder.findViewById<TRTextView>(R.id.birthdayEventName).text = buildBirthdayText(event, holder)
        holder.findViewById<ConstraintLayout>(R.id.birthdayEventContentGroup).setOnClickListener { listener.onBirthdayViewClicked(event) }
    }

    fun bindPaymentEvent(holder: View, event: PaymentEvent) {
        val item = event.paymentItem
        bindDateColumn(holder.findViewById<RelativeLayout>(R.id.eventDateGroup), holder.findViewById<TRTextView>(R.id.eventDateNumber), holder.findViewById<TRTextView>(R.id.eventDateDay), event)
        val lang = holder.findViewById<TRTextView>(R.id.paymentEventDescription).lang
        // Without a pro subscription or pro onboarding, the row collapses to one generic title.
        // The description group is hidden and the title is pinned to the top and bottom of the
        // content group so it centres vertically.
        if (!Preferences.getInstance(holder.context).isProSubscribed && !Preferences.getInstance(holder.context).isProMemberOnboarding) {
            holder.findViewById<LinearLayout>(R.id.paymentEventDescriptionGroup).visibility = View.GONE
            val constraintSet = ConstraintSet()
            constraintSet.clone(holder.findViewById<ConstraintLayout>(R.id.paymentEventContentGroup))
            constraintSet.connect(R.id.paymentEventTitle, ConstraintSet.BOTTOM, R.id.paymentEventContentGroup, ConstraintSet.BOTTOM, 0)
            constraintSet.connect(R.id.paymentEventTitle, ConstraintSet.TOP, R.id.paymentEventContentGroup, ConstraintSet.TOP, 0)
            constraintSet.applyTo(holder.findViewById<ConstraintLayout>(R.id.paymentEventContentGroup))
            holder.findViewById<TRTextView>(R.id.paymentEventTitle).text = lang.getString(R.string.teamstuff_pro_schedule_payment_name)
            holder.findViewById<ConstraintLayout>(R.id.paymentEventContentGroup).setOnClickListener { listener.onPaymentViewClicked(event) }
            return
        } else {
            // Views are recycled, so a row last bound in the non-pro branch needs its description
            // group shown again.
            holder.findViewById<LinearLayout>(R.id.paymentEventDescriptionGroup).visibility = View.VISIBLE
        }

        // When paymentItem is null, the title and description are not set here.
        if (item != null) {
            // Admins see the team balance for team payments and their personal balance otherwise.
            // Other members see the personal balance, with the completed title once it is zero or
            // less in cents.
            if (event.isBeingViewedByTeamAdmin) {
                if (event.isTeamPayment) {
                    holder.findViewById<TRTextView>(R.id.paymentEventTitle).text = lang.getString(R.string.team_payment_due_title, item.name)
                    holder.findViewById<TRTextView>(R.id.paymentEventDescription).text = lang.getString(R.string.payment_due_description, item.teamBalanceAmount, item.description)
                } else {
                    holder.findViewById<TRTextView>(R.id.paymentEventTitle).text = lang.getString(R.string.payment_due_title, item.name)
                    holder.findViewById<TRTextView>(R.id.paymentEventDescription).text = lang.getString(R.string.payment_due_description, item.personalBalanceAmount, item.description)
                }
            } else {
                holder.findViewById<TRTextView>(R.id.paymentEventTitle).text = if (event.paymentItem!!.personalBalanceAmountCents <= 0) lang.getString(R.string.payment_complete_title, item.name) else lang.getString(R.string.payment_due_title, item.name)
                holder.findViewById<TRTextView>(R.id.paymentEventDescription).text = lang.getString(R.string.payment_due_description, item.personalBalanceAmount, item.description)
            }
        }

        holder.findViewById<ConstraintLayout>(R.id.paymentEventContentGroup).setOnClickListener { listener.onPaymentViewClicked(event) }
    }

    fun bindPastEvent(holder: View, passedEvent: ScheduleEvent) {
        bindDateColumn(holder.findViewById<RelativeLayout>(R.id.eventDateGroup), holder.findViewById<TRTextView>(R.id.eventDateNumber), holder.findViewById<TRTextView>(R.id.eventDateDay), passedEvent)
        holder.findViewById<TRTextView>(R.id.pastEventName).text = buildEventTitle(passedEvent, holder.findViewById<TRTextView>(R.id.pastEventName).lang, hasMultipleTeams)
        holder.findViewById<TRTextView>(R.id.pastEventTime).text = passedEvent.formatFloatingTime(android.text.format.DateFormat.getTimeFormat(holder.context))
        // Scores appear only for games. The group is enabled and the edit icon shown only for team
        // admins, and both send taps to onPastEventScoreClicked.
        holder.findViewById<LinearLayout>(R.id.pastEventScoreGroup).setVisibleOrGone(passedEvent.isGame)
        holder.findViewById<TextView>(R.id.pastEventScore).text = "${passedEvent.ourScoreOrZero()} : ${passedEvent.theirScoreOrZero()}"
        holder.findViewById<LinearLayout>(R.id.pastEventScoreGroup).setEnabledRecursive(passedEvent.isBeingViewedByTeamAdmin)
        holder.findViewById<LinearLayout>(R.id.pastEventScoreGroup).setOnClickListener { listener.onPastEventScoreClicked(passedEvent) }
        holder.findViewById<FontIconView>(R.id.pastEventScoreEditIcon).setVisibleOrGone(passedEvent.isBeingViewedByTeamAdmin)
        holder.findViewById<FontIconView>(R.id.pastEventScoreEditIcon).setOnClickListener { listener.onPastEventScoreClicked(passedEvent) }
        holder.findViewById<View>(R.id.pastEventWinBanner).setVisibleOrGone(passedEvent.isWin)
        holder.findViewById<ConstraintLayout>(R.id.pastEventContentGroup).setOnClickListener { listener.onEventClicked(passedEvent) }
    }

    fun bindUpcomingEvent(holder: View, upcomingEvent: ScheduleEvent) {
        val lang = holder.findViewById<TRTextView>(R.id.eventTitle).lang
        bindDateColumn(holder.findViewById<RelativeLayout>(R.id.eventDateGroup), holder.findViewById<TRTextView>(R.id.eventDateNumber), holder.findViewById<TRTextView>(R.id.eventDateDay), upcomingEvent)
        val meetTimeText = (upcomingEvent.hasMeetTime()).invokeIf { buildFloatingMeetLabel(upcomingEvent, holder) } ?: ""
        // The international meet label is added only when a meet time exists and
        // hasDifferingTimeZone is true.
        val internationalMeetTimeText = (upcomingEvent.hasMeetTime() && upcomingEvent.hasDifferingTimeZone()).invokeIf { buildInternationalMeetLabel(upcomingEvent, holder) } ?: ""
        // A differing time zone greys the main time and shows the local-time line.
        val timeTextColor = holder.findViewById<TRTextView>(R.id.eventTime).resources.getColor(if (upcomingEvent.hasDifferingTimeZone()) R.color.dustyGray else R.color.black)
        holder.findViewById<TRTextView>(R.id.eventParticipants).setVisibleOrGone(hasMultipleProfiles && upcomingEvent.memberRosterEntries.isNotEmpty())
        holder.findViewById<TRTextView>(R.id.eventParticipants).text = upcomingEvent.memberRosterEntries.joinWithAmpersand { it.memberName }
        holder.findViewById<TRTextView>(R.id.eventTitle).text = buildEventTitle(upcomingEvent, holder.findViewById<TRTextView>(R.id.eventTitle).lang, hasMultipleTeams)
        holder.findViewById<TRTextView>(R.id.eventTime).text = upcomingEvent.formatFloatingTime(android.text.format.DateFormat.getTimeFormat(holder.context)) + meetTimeText
        holder.findViewById<TRTextView>(R.id.eventTime).setTextColor(timeTextColor)
        holder.findViewById<TRTextView>(R.id.eventLocation).setVisibleOrGone(!upcomingEvent.locationName.isNullOrBlank() || !upcomingEvent.address.isNullOrBlank())
        // locationName is preferred, and address is used only when locationName is null, so a
        // blank locationName still wins.
        holder.findViewById<TRTextView>(R.id.eventLocation).text = "${holder.findViewById<TRTextView>(R.id.eventLocation).lang.getString(R.string.at)} ${upcomingEvent.locationName ?: upcomingEvent.address}"
        holder.findViewById<TRTextView>(R.id.eventLocalTime).setVisibleOrGone(upcomingEvent.hasDifferingTimeZone())
        holder.findViewById<TRTextView>(R.id.eventLocalTime).text = "${upcomingEvent.formatInternationalTime(SimpleDateFormat("h:mma")) + internationalMeetTimeText} - ${lang.getString(R.string.my_time)}"
        holder.findViewById<TRTextView>(R.id.eventSpecialInstructions).setVisibleOrGone(upcomingEvent.specialInstructions?.isNotBlank() ?: false)
        holder.findViewById<TRTextView>(R.id.eventSpecialInstructions).text = lang.getString(R.string.event_special_instructions_emdash, upcomingEvent.specialInstructions)
        holder.findViewById<EventHomeAwayIndicator>(R.id.eventHomeAwayIndicator).showScheduleEvent(upcomingEvent)
        holder.findViewById<FontIconView>(R.id.dutyIndicator).setVisibleOrGone(upcomingEvent.memberDuties != null && upcomingEvent.memberDuties!!.isNotEmpty())
        // The attendance control appears only when a roster entry belongs to the signed-in member,
        // matched against the stored credentials id.
        holder.findViewById<LinearLayout>(R.id.eventAttendanceGroup).setVisibleOrGone(upcomingEvent.memberRosterEntries.any { it.memberId == Preferences.getInstance(holder.context).getCredentials().id })
        holder.findViewById<LinearLayout>(R.id.eventAttendanceGroup).setEnabledRecursive(upcomingEvent.isSingleAvailableEntry)
        // With a single available entry, a tap answers attendance for that entry directly. Two
        // entries, or one rostered-off entry, open the event instead.
        holder.findViewById<LinearLayout>(R.id.eventAttendanceGroup).setOnClickListener { if (upcomingEvent.isSingleAvailableEntry) listener.onAttendanceIconClick(upcomingEvent, upcomingEvent.memberRosterEntries.first()) else listener.onEventClicked(upcomingEvent) }
        holder.findViewById<FontIconView>(R.id.eventAttendanceIcon).setText(upcomingEvent.attendanceIconRes)
        holder.findViewById<FontIconView>(R.id.eventAttendanceIcon).setTextColor(holder.findViewById<FontIconView>(R.id.eventAttendanceIcon).resources.getColor(upcomingEvent.attendanceColorRes))
        holder.findViewById<TRTextView>(R.id.eventAttendanceStatus).setFormattedText(upcomingEvent.attendanceStringRes)
        holder.findViewById<FontIconView>(R.id.eventAttendanceCommentIcon).setVisibleOrGone(upcomingEvent.memberRosterEntries?.any { !it.comment.isNullOrBlank() } == true)
        holder.findViewById<ConstraintLayout>(R.id.contentGroup).setOnClickListener { listener.onEventClicked(upcomingEvent) }
    }

    /**
     * Checks run in order: any attending entry wins, then all entries not attending, then all
     * rostered off, else maybe. For example, one attending and one rostered off gives coming, one
     * not attending and one rostered off gives maybe, and no entries gives maybe.
     */
    private val ScheduleEvent.attendanceStringRes
        @StringRes get() = when {
            memberRosterEntries.any { it.isAttending } -> R.string.coming
            !memberRosterEntries.none() && memberRosterEntries.all { it.isNotAttending } -> R.string.not_coming
            !memberRosterEntries.none() && memberRosterEntries.all { it.isRosteredOff } -> R.string.rostered_off
            else -> R.string.maybe_coming
        }

    /**
     * Uses the same conditions in the same order as attendanceStringRes, so the colour matches the
     * status text for every roster state.
     */
    private val ScheduleEvent.attendanceColorRes
        @ColorRes get() = when {
            memberRosterEntries.any { it.isAttending } -> R.color.sushi
            !memberRosterEntries.none() && memberRosterEntries.all { it.isNotAttending } -> R.color.teamstuff_red
            !memberRosterEntries.none() && memberRosterEntries.all { it.isRosteredOff } -> R.color.dustyGray
            else -> R.color.flush_orange
        }

    /**
     * Not coming and rostered off share the close icon; only the text and colour tell them apart.
     */
    private val ScheduleEvent.attendanceIconRes
        @StringRes get() = when {
            memberRosterEntries.any { it.isAttending } -> R.string.ic_coming
            !memberRosterEntries.none() && memberRosterEntries.all { it.isNotAttending } -> R.string.ic_notcoming_close
            !memberRosterEntries.none() && memberRosterEntries.all { it.isRosteredOff } -> R.string.ic_notcoming_close
            else -> R.string.ic_unconfirmed
        }

    private fun buildBirthdayText(event: BirthdayEvent, holder: View): SpannableString {
        val text: SpannableString
        val lang = holder.findViewById<TRTextView>(R.id.birthdayEventName).lang
        // Non-pro users see a placeholder name instead of the member's name. The colour span runs
        // from the start over the placeholder's length plus three characters.
        if (!Preferences.getInstance(holder.context).isProSubscribed && !Preferences.getInstance(holder.context).isProMemberOnboarding) {
            text = SpannableString(lang.getString(R.string.birthday_end_tag, lang.getString(R.string.teamstuff_pro_schedule_birthday_name)))
            val color = ContextCompat.getColor(holder.context, R.color.link_text_selector)
            text.setSpan(ForegroundColorSpan(color), 0, lang.getString(R.string.teamstuff_pro_schedule_birthday_name).length + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            val name = event.member?.nameOrNickname
            // The signed-in member's own birthday on today's date gets the greeting without a
            // coloured span. The name!! in the other branch requires the event to have a member.
            if (event.member?.id == Preferences.getInstance(holder.context).getCredentials().id && event.dateAndTime.toCalendar().startOfDay() == today) {
                text = SpannableString(lang.getString(R.string.happy_birthday, name))
            } else {
                text = SpannableString(lang.getString(R.string.birthday_end_tag, name))
                val color = ContextCompat.getColor(holder.context, R.color.link_text_selector)
                text.setSpan(ForegroundColorSpan(color), 0, name!!.length + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return text
    }

    private fun buildFloatingMeetLabel(event: ScheduleEvent, holder: View): String? {
        // The meet date comes from meetDate in "d MMM" format; a null meetDate passes null into
        // the string resource.
        return holder.findViewById<TRTextView>(R.id.eventTime).lang.getString(R.string.event_meet_floating_date_floating_time, event.meetDate?.formatDate(monthDayFormat), event.formatFloatingTime(meetTimeFormat))
    }

    private fun buildInternationalMeetLabel(event: ScheduleEvent, holder: View): String? {
        // Both parts come from the international meet time, formatted in the device's default time
        // zone.
        return holder.findViewById<TRTextView>(R.id.eventTime).lang.getString(R.string.event_meet_international_date_international_time, event.formatInternationalForToday(monthDayFormat, event.meetDateAndTime), event.formatInternationalForToday(meetTimeFormat, event.meetDateAndTime))
    }

    companion object {
        /**
         * View type ids returned by getItemViewType and mapped to layouts in onCreateViewHolder;
         * each must stay distinct.
         */
        private var pastViewType = 1
        private var upcomingViewType = 2
        private var byeViewType = 3
        private var monthHeaderViewType = 4
        private var weekHeaderViewType = 5
        private var emptySelectedDateViewType = 6
        private var birthdayViewType = 7
        private var paymentViewType = 8
        private var cancelledViewType = 9
        /**
         * Marker values written into the millisecond field of header row dates. They must stay
         * distinct from one another for the isMonthRange, isWeekRange and isSelectedDateRange
         * checks.
         */
        private var monthRangeType = 1
        private var weekRangeType = 2
        private var selectedDateRangeType = 3
        var maxRangeDays = 40
            private set
        /**
         * SimpleDateFormat(pattern) uses the default locale. These instances are shared by every
         * row, and formatInternationalForToday changes the time zone of the ones it receives.
         */
        @SuppressLint("SimpleDateFormat")
        private val dayFormat = SimpleDateFormat("d")
        @SuppressLint("SimpleDateFormat")
        private val monthFormat = SimpleDateFormat("MMMM")
        @SuppressLint("SimpleDateFormat")
        private val monthYearFormat = SimpleDateFormat("MMMM yyyy")
        @SuppressLint("SimpleDateFormat")
        private val monthDayFormat = SimpleDateFormat("d MMM")
        @SuppressLint("SimpleDateFormat")
        private val meetTimeFormat = SimpleDateFormat("h:mma")
        /**
         * Rows scrolled to by ScrollToPositionRunnable end up this many pixels below the top.
         */
        const val scrollOffset = 0
    }
}


/**
 * Scrolls the list so the given position sits at the adapter's scroll offset.
 */
internal class ScrollToPositionRunnable(private val view: RecyclerView, private val position: Int) : Runnable {
  /**
   * The cast requires a LinearLayoutManager. With offset 0, the row's top lines up with the list's
   * top.
   */
  override fun run() {
    (view.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, ScheduleListAdapter.scrollOffset)
  }
}

internal class EventTimeComparator : Comparator<BaseEvent> {
  /**
   * compareValues orders a null dateAndTime before any date.
   */
  override fun compare(p0: BaseEvent, p1: BaseEvent): Int = compareValues(p0.dateAndTime, p1.dateAndTime)
}

internal class EventTimeOrderComparator : Comparator<BaseEvent> {
  /**
   * Orders exactly as EventTimeComparator does.
   */
  override fun compare(p0: BaseEvent, p1: BaseEvent): Int = (compareValues(p0.dateAndTime, p1.dateAndTime))
}

internal class EventIdMatcher(private val event: BaseEvent?) : (BaseEvent) -> Boolean {
  /**
   * With a null event, this matches events whose id is null.
   */
  override fun invoke(it: BaseEvent): Boolean = it.id == event?.id
}

internal class HasMultipleProfilesObserver(private val adapter: ScheduleListAdapter, initialValue: Boolean) : ObservableProperty<Boolean>(initialValue) {
  /**
   * afterChange runs after every assignment through this delegate and rebinds all rows.
   */
  override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
    adapter.notifyDataSetChanged()
  }
}

internal class TeamOrNameFormatter(private val event: ScheduleEvent) : (RosterEntry) -> String {
  /**
   * The label comes from getTeamNameOrNameOrNickname with the event's team id, or with null when
   * the event has no team.
   */
  override fun invoke(it: RosterEntry) = it.member.getTeamNameOrNameOrNickname(event.team?.id)
}

internal class TeamOrNameLookup(private val event: ScheduleEvent) : (RosterEntry) -> String {
  /**
   * Gives the same result as TeamOrNameFormatter for the same event and entry.
   */
  override fun invoke(it: RosterEntry): String {
    return it.member.getTeamNameOrNameOrNickname(event.team?.id)
  }
}

internal class TeamOrNameLabel(private val event: ScheduleEvent) : (RosterEntry) -> String {
  /**
   * Gives the same result as TeamOrNameFormatter for the same event and entry.
   */
  override fun invoke(it: RosterEntry): String {
    return it.member.getTeamNameOrNameOrNickname(event.team?.id)
  }
}

/**
 * Floating meets
 */
internal class FloatingMeetLangSuffix(private val event: ScheduleEvent, private val view: View, private val lang: TranslationManager) : () -> String {
  /**
   * Builds " / ", then the meet time from formatFloatingMeetTime in the device's 12- or 24-hour
   * format, then a space and the translated time_meet string.
   */
  override fun invoke(): String {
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
   * Same suffix as FloatingMeetLangSuffix, but the translation is read from the
   * cancelledEventTitle view inside view, which must exist there.
   */
  fun formatFloatingMeetLabel(): String =
      " / " + formatFloatingMeetTime(event, DateFormat.getTimeFormat(view.context)) + " " + view.findViewById<TRTextView>(R.id.cancelledEventTitle).lang.getString(R.string.time_meet)
}

/**
 * International meets.
 */
internal class InternationalMeetLangSuffix(private val event: ScheduleEvent, private val view: View, private val lang: TranslationManager) : () -> String {
  /**
   * Same shape as the floating suffix, but the time comes from formatInternationalMeetTime.
   */
  override fun invoke(): String {
    return formatInternationalMeetLabel()
  }

  fun formatInternationalMeetLabel(): String =
      " / " + formatInternationalMeetTime(event, DateFormat.getTimeFormat(view.context)) + " " + lang.getString(R.string.time_meet)
}

internal class HasMultipleTeamsObserver(private val adapter: ScheduleListAdapter, initialValue: Boolean) : ObservableProperty<Boolean>(initialValue) {
  /**
   * Rebinds all rows after every assignment, as HasMultipleProfilesObserver does.
   */
  override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
    adapter.notifyDataSetChanged()
  }
}

/*
 * Draws a header of seven weekday names above a ViewPager of 1200 pages, each either a six-row
 * month grid or a one-row week. Page numbers map to dates by their offset from PAGE_CENTER, which
 * holds today. The selected day, the mode and the events-by-day map are shared state, and every
 * change to them goes through refresh, which rebinds every page the adapter has alive. A swipe
 * moves the selection to the matching day on the new page and reports it to the listener. Page
 * moves made from code are muted by pageChangeFromCode, so they neither move the selection nor
 * notify.
 */
package com.ixbeto.teamstuff.schedule

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ixbeto.teamstuff.model.schedule.BaseEvent
import com.ixbeto.teamstuff.util.Preferences
import com.ixbeto.teamstuff.util.dpToPx
import com.ixbeto.teamstuff.util.plus
import com.ixbeto.teamstuff.util.startOfDay
import com.ixbeto.teamstuff.util.startOfMonth
import com.ixbeto.teamstuff.util.toCalendar
import com.ixbeto.teamstuff.util.withDayOfWeek
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Swipeable calendar of one month or one week per page, with a dot under each day that has events
 * and the selected day circled. The page at PAGE_CENTER holds today.
 */
class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    enum class ViewMode { MONTH, WEEK }

    interface CalendarViewListener {
        /** A day was tapped. */
        fun onDateSelected(date: Calendar)

        /** The user swiped to another page; the date is the matching day on that page. */
        fun onFocusedDateChanged(date: Calendar)
    }

    /**
     * getCount is twice this, so the pager reaches 600 months or 600 weeks either side of today;
     * pageOf results outside that range are clamped to the first or last page.
     */
    val PAGE_CENTER = 600

    /**
     * Set once at construction and never moved by this class, so page numbering and the today
     * highlight stay tied to the day the view was made.
     */
    var today: Calendar = Calendar.getInstance().startOfDay()
        private set

    val selectedPage: Int get() = pager.currentItem

    /**
     * A day cell of the shown page, for pointing at the calendar; null before layout.
     */
    val randomDateView: View?
        get() = pages[pager.currentItem]?.let { page -> dayCells(page).randomOrNull() }

    /**
     * Read once; the header names and every page start follow this day of the week.
     */
    private val weekStart = Preferences.getInstance(context).startOfWeekSetting
    private var mode = ViewMode.WEEK
    private var selectedDate: Calendar = today
    private var listener: CalendarViewListener? = null
    /**
     * True only while showPageOf runs setCurrentItem, whose non-smooth page change reports
     * onPageSelected before it returns.
     */
    private var pageChangeFromCode = false
    /** Events by the start of their day, then by id. */
    private val eventsByDay = HashMap<Long, MutableMap<String, BaseEvent>>()
    /**
     * Holds only the pages the adapter has instantiated, by position; destroyItem drops them, so
     * refresh never binds a page that is off the pager.
     */
    private val pages = HashMap<Int, LinearLayout>()
    private val cellHeight = 40.dpToPx()
    private val titleView = TextView(context)
    private val pager = ViewPager(context)

    init {
        orientation = VERTICAL
        titleView.gravity = Gravity.CENTER
        titleView.setTypeface(titleView.typeface, Typeface.BOLD)
        titleView.setPadding(0, 8.dpToPx(), 0, 8.dpToPx())
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        val dayNames = LinearLayout(context)
        val dayNameFormat = SimpleDateFormat("EEE")
        for (i in 0..6) {
            dayNames.addView(TextView(context).apply {
                gravity = Gravity.CENTER
                // Each name comes from a real date in today's week counted from weekStart, so with
                // weekStart Monday the labels run Monday to Sunday, matching the cell order in
                // bindPage.
                text = dayNameFormat.format(today.withDayOfWeek(weekStart).plus(days = i).time)
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        addView(dayNames, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        pager.id = View.generateViewId()
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, cellHeight))
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                bindTitle()
                // The title always follows the page; only user swipes go on to move the selection.
                if (pageChangeFromCode) return
                // The same day of the month, or weekday, on the new page, kept inside its month.
                val focused = if (mode == ViewMode.MONTH) {
                    val start = pageStart(position)
                    // Example: with Jan 31 selected, a swipe to February of a 28-day year gives
                    // min(31, 28) - 1 = 27 days after Feb 1, which is Feb 28.
                    start.plus(days = minOf(selectedDate.get(Calendar.DAY_OF_MONTH), start.getActualMaximum(Calendar.DAY_OF_MONTH)) - 1)
                } else {
                    // The weekday is kept: a Wednesday on page 600 swiped to page 601 becomes the
                    // next Wednesday.
                    selectedDate.plus(weeks = position - pageOf(selectedDate))
                }
                selectedDate = focused
                refresh()
                listener?.onFocusedDateChanged(focused)
            }
        })
        setMode(ViewMode.WEEK)
    }

    fun setMode(mode: ViewMode) {
        this.mode = mode
        // Old pages belong to the old adapter and have the wrong row count, so they are forgotten
        // before the new adapter builds fresh ones.
        pages.clear()
        // Six rows fit any month: even a month starting on the last day of the week needs only 6 +
        // 31 = 37 of the 42 cells.
        pager.layoutParams = pager.layoutParams.apply { height = cellHeight * if (mode == ViewMode.MONTH) 6 else 1 }
        pager.adapter = CalendarPagerAdapter()
        showPageOf(selectedDate)
    }

    fun setCalendarViewListener(listener: CalendarViewListener) {
        this.listener = listener
    }

    /**
     * Circles the date and shows its page, without telling the listener.
     */
    fun setSelectedDate(date: Calendar) {
        selectedDate = date.startOfDay()
        showPageOf(selectedDate)
        refresh()
    }

    fun addEvent(event: BaseEvent) {
        // The inner map is keyed by event id, so adding the same id again replaces the entry
        // instead of adding a second one.
        eventsByDay.getOrPut(dayKey(event.dateAndTime)) { HashMap() }[event.id] = event
        refresh()
    }

    /**
     * Files the event under its current day, wherever it was before.
     */
    fun updateEvent(event: BaseEvent) {
        // The event's previous date isn't known here, so every day is searched for the id.
        eventsByDay.values.forEach { it.remove(event.id) }
        addEvent(event)
    }

    fun removeEvent(id: String, date: Date) {
        // Only the day filed under the given date is searched, so the date must be the one the
        // event was last added with.
        eventsByDay[dayKey(date)]?.remove(id)
        refresh()
    }

    /**
     * This key and the keys bindPage looks up are both start-of-day millis, so they match exactly.
     */
    private fun dayKey(date: Date) = date.toCalendar().startOfDay().timeInMillis

    private fun pageStart(position: Int): Calendar = if (mode == ViewMode.MONTH) {
        // Example: position 598 in month mode is the first of the month two months before today's.
        today.startOfMonth().plus(months = position - PAGE_CENTER)
    } else {
        today.withDayOfWeek(weekStart).plus(weeks = position - PAGE_CENTER)
    }

    private fun pageOf(date: Calendar): Int = if (mode == ViewMode.MONTH) {
        // Calendar months count from zero, but only differences are used: with today in March
        // 2024, a date in November 2023 gives 600 - 12 + 10 - 2 = 596.
        PAGE_CENTER + (date.get(Calendar.YEAR) - today.get(Calendar.YEAR)) * 12 + date.get(Calendar.MONTH) - today.get(Calendar.MONTH)
    } else {
        // Both dates are first snapped to their week start, so any two days of one week map to the
        // same page; floorDiv keeps weeks before today's at negative offsets instead of rounding
        // them toward zero.
        val weekMillis = DateUtils.WEEK_IN_MILLIS
        // Half a day absorbs daylight-saving shifts between the two week starts.
        PAGE_CENTER + Math.floorDiv(date.withDayOfWeek(weekStart).timeInMillis - today.withDayOfWeek(weekStart).timeInMillis + weekMillis / 14, weekMillis).toInt()
    }

    private fun showPageOf(date: Calendar) {
        pageChangeFromCode = true
        pager.setCurrentItem(pageOf(date).coerceIn(0, PAGE_CENTER * 2 - 1), false)
        pageChangeFromCode = false
        // The title is rebound here as well, because setCurrentItem to the page already shown
        // fires no onPageSelected.
        bindTitle()
    }

    private fun bindTitle() {
        // The title always names the month of the page start, so a week spanning two months shows
        // the month of its first day.
        titleView.text = SimpleDateFormat("MMMM yyyy").format(pageStart(pager.currentItem).time)
    }

    private fun dayCells(page: LinearLayout): List<View> =
            (0 until page.childCount).flatMap { row -> (page.getChildAt(row) as ViewGroup).let { r -> (0 until r.childCount).map { r.getChildAt(it) } } }

    private fun refresh() {
        // Every alive page is rebound in full, not only the one that changed.
        pages.forEach { (position, page) -> bindPage(page, position) }
    }

    /**
     * A month page starts at the week holding the 1st and runs six weeks; days of other months are
     * greyed. A week page is one row.
     */
    private fun bindPage(page: LinearLayout, position: Int) {
        val start = pageStart(position)
        val first = start.withDayOfWeek(weekStart)
        dayCells(page).forEachIndexed { index, cell ->
            val day = first.plus(days = index).startOfDay()
            val number = (cell as ViewGroup).getChildAt(0) as TextView
            val dot = cell.getChildAt(1)
            number.text = day.get(Calendar.DAY_OF_MONTH).toString()
            // Both sides are start-of-day values, so this is a same-day test.
            val selected = day == selectedDate
            // In week mode every cell counts as in the page, so no day is greyed.
            val inPage = mode == ViewMode.WEEK || day.get(Calendar.MONTH) == start.get(Calendar.MONTH)
            // Selection wins over today, and today wins over the in-month and greyed shades.
            number.setTextColor(when {
                selected -> Color.WHITE
                day == today -> Color.parseColor("#1E88E5")
                inPage -> Color.BLACK
                else -> Color.parseColor("#9E9E9E")
            })
            number.background = if (selected) circle(Color.parseColor("#1E88E5")) else null
            // INVISIBLE rather than GONE keeps the number at the same height whether or not the
            // day has a dot.
            dot.visibility = if (eventsByDay[day.timeInMillis].isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
            // The click listener is set again on every bind and captures this binding's day.
            cell.setOnClickListener {
                selectedDate = day
                // Tapping a greyed day of a neighbouring month moves to that month's page without
                // firing onFocusedDateChanged.
                if (!inPage) showPageOf(day)
                refresh()
                listener?.onDateSelected(day)
            }
        }
    }

    private fun circle(color: Int) = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(color)
    }

    private fun createPage(rows: Int): LinearLayout = LinearLayout(context).apply {
        orientation = VERTICAL
        repeat(rows) {
            addView(LinearLayout(context).apply {
                repeat(7) {
                    addView(LinearLayout(context).apply {
                        orientation = VERTICAL
                        gravity = Gravity.CENTER
                        addView(TextView(context).apply { gravity = Gravity.CENTER }, LayoutParams(28.dpToPx(), 28.dpToPx()))
                        addView(View(context).apply { background = circle(Color.parseColor("#FB8C00")) }, LayoutParams(5.dpToPx(), 5.dpToPx()))
                    }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
                }
            }, LayoutParams(LayoutParams.MATCH_PARENT, cellHeight))
        }
    }

    private inner class CalendarPagerAdapter : PagerAdapter() {
        override fun getCount() = PAGE_CENTER * 2

        override fun isViewFromObject(view: View, item: Any) = view === item

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The row count is read only when a page is built, which is why setMode replaces the
            // whole adapter.
            val page = createPage(if (mode == ViewMode.MONTH) 6 else 1)
            pages[position] = page
            bindPage(page, position)
            container.addView(page)
            return page
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            pages.remove(position)
            container.removeView(item as View)
        }
    }
}

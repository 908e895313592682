/*
 * Shows activity events in a RecyclerView, grouped into date sections that each take one header
 * row followed by their events, newest section first. Events are deduplicated by canonicalId
 * through eventIds and filed by dateBucketer into a descending TreeMap. getItemCount,
 * getItemViewType, getEventAt and getSectionAt all walk that map's entries in order to turn a flat
 * adapter position into a header, an event or a trailing row. Bucket and timestamp boundaries come
 * from setReferenceDate and are read when events are added, removed, bound and formatted.
 * Engagement events keep an EngagementResult per canonicalId, which is handed to their holders on
 * every bind.
 */
package com.ixbeto.teamstuff.activityfeed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.model.ActivityEvent
import com.ixbeto.teamstuff.model.EngagementResult
import com.ixbeto.teamstuff.model.ui.ActivityEventBase
import com.ixbeto.teamstuff.model.ui.ActivityEventEngagement
import com.ixbeto.teamstuff.ui.FontIconView
import com.ixbeto.teamstuff.ui.RecyclerView.HeaderViewHolder
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.image.ProfileDrawee
import com.ixbeto.teamstuff.util.DistinctList
import com.ixbeto.teamstuff.util.Preferences
import com.ixbeto.teamstuff.util.inflateView
import com.ixbeto.teamstuff.util.setVisibleOrGone
import java.util.Calendar
import java.util.Comparator
import java.util.Date
import java.util.TreeMap

/**
 * The adapter only reads actionedActivities, to tell each event's smart button group whether that
 * event has an entry. paginated only affects isEndReached.
 */
class ActivityFeedAdapter(private val paginated: Boolean,
                          val listener: ActivityFeedAdapter.ActivityListener,
                          private val teamstuffEngagementListener: BaseEngagementViewHolder.EngagementListener,
                          private val actionedActivities: MutableMap<String, ActivityEvent>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  /**
   * Callbacks raised by rows and their child views; the adapter passes clicks through and keeps no
   * click state of its own.
   */
  interface ActivityListener {
    fun onActivityActionClicked(activityTrackingType: String, engage:Boolean, buttonType:String?, index: Int? = null)
    fun onSmartButtonClicked(group: ActivitySmartInfoButtonGroup, activity: ActivityEvent,
                             btn: ActivityEvent.ActivitySmartInfo.ActivitySmartButton)

    fun onSmartIconClicked(activity: ActivityEvent, action: ActivityEvent.ActivitySmartInfo.ActivitySmartIcon)
    fun onActivityItemClicked(activity: ActivityEvent, smartActionClicked: Boolean = false)
    fun onSneakPeekClicked(event: ActivityEvent)
    fun onProBadgeClicked()
  }

  // Paginated fields
  private var headerType = 0
  /**
   * View type ids, matched against each other in getItemViewType and onCreateViewHolder, so each
   * must stay distinct.
   */
  private val itemType = 1
  private val loadingType = 2
  /**
   * Both are set from outside and currentPage is zero-based: with pageCount 3, currentPage 1 gives
   * 2 < 3 (next page), while currentPage 2 gives none.
   */
  var pageCount = 0
  var currentPage = 0

  fun hasNextPage(): Boolean {
    return currentPage + 1 < pageCount
  }

  /**
   * True only for a paginated adapter whose pages are known (pageCount > 0) and whose last page is
   * loaded; it selects the capped footer row.
   */
  val isEndReached: Boolean
    get() {
      if (paginated) {
        if (pageCount > 0) {
          return currentPage + 1 >= pageCount
        }
      }
      return false
    }

  // Search Fields
  var searching = false
  /**
   * Shown in the empty row's message when searching is true.
   */
  var searchQuery: String? = null

  private val cappedType = 3
  private val emptyType = 4
  private val tsEngagementType = 5
  private val clubEngagementType = 6

  // Datasource
  private val eventIds = DistinctList<ActivityEventBase, String>({ it.canonicalId })
  /**
   * The descending comparator makes the latest section date come first, and this iteration order
   * defines every position.
   */
  private val eventsByDate: TreeMap<Date, MutableList<ActivityEventBase>> = TreeMap(DateDescendingComparator)
  /**
   * A live view of eventsByDate.entries, so it tracks changes to the map.
   */
  private var eventEntries = eventsByDate.entries

  /**
   * Keyed by canonicalId, so a recycled holder rebinding the same engagement gets the same result
   * object back.
   */
  private val engagementResults: MutableMap<String, EngagementResult> = LinkedHashMap()

  // Date Bucketing
  private var referenceDate: Calendar = Calendar.getInstance()
  var todayStart: Calendar = Calendar.getInstance()
    private set
  private var yesterdayStart: Calendar = Calendar.getInstance()
  var lastWeekStart: Calendar = Calendar.getInstance()
    private set
  var monthStart: Calendar = Calendar.getInstance()
    private set

  init {
    setReferenceDate(Calendar.getInstance())
  }

  /**
   * Clears events and paging, then moves the bucket boundaries to the current time.
   */
  fun reset() {
    eventIds.clear()
    eventsByDate.clear()
    eventEntries.clear()

    pageCount = 0
    currentPage = 0

    setReferenceDate(Calendar.getInstance())
  }

  /**
   * Boundaries are derived from midnight of the reference day: for a reference of 15 March 14:30
   * this gives today 15 March, yesterday 14 March, last week 8 March and month start 1 March. If
   * today is 3 March, last week is 24 Feb, so month start becomes 1 Feb. Events already added are
   * not re-bucketed.
   */
  fun setReferenceDate(value: Calendar) {
    referenceDate = value
    todayStart = referenceDate.clone() as Calendar
    todayStart.set(Calendar.HOUR_OF_DAY, 0)
    todayStart.set(Calendar.MINUTE, 0)
    todayStart.set(Calendar.SECOND, 0)
    todayStart.set(Calendar.MILLISECOND, 0)
    yesterdayStart = todayStart.clone() as Calendar
    yesterdayStart.add(Calendar.DAY_OF_YEAR, -1)
    lastWeekStart = todayStart.clone() as Calendar
    lastWeekStart.add(Calendar.DAY_OF_YEAR, -7)
    monthStart = lastWeekStart.clone() as Calendar
    monthStart.set(Calendar.DAY_OF_MONTH, 1)
  }

  /**
   * The bucket key is recomputed, so the boundaries must be the same as when the event was added
   * or the event stays in its old section.
   */
  fun removeEvent(event: ActivityEventBase) {
    eventIds.remove(event)
    eventsByDate[dateBucketer(event)]?.remove(event)
    eventEntries = eventsByDate.entries
  }

  /**
   * Only events that eventIds accepts are filed. Within a section they keep arrival order, not
   * timestamp order. Engagement view types also get a fresh EngagementResult.
   */
  fun addEvents(events: List<ActivityEventBase>) {
    events.forEach {
      if (eventIds.add(it)) {
        val bucket = dateBucketer(it)
        val sectionEvents = eventsByDate.getOrPut(bucket) { mutableListOf() }

        sectionEvents.add(it)

        if (it.viewType == "engagement_teamstuff") {
          engagementResults[it.canonicalId] = EngagementResult()
        } else if (it.viewType == "engagement_club"){
          engagementResults[it.canonicalId] = EngagementResult()}
      }
    }

    eventEntries = eventsByDate.entries
  }

  /**
   * Checks boundaries from newest to oldest, each inclusive. With today 15 March: an event on 15
   * March goes to today; 14 or 10 March go to last week (yesterday has no bucket of its own); 2
   * March goes to month start; 20 Feb goes to 1 Feb. Any non-ActivityEvent is filed under today.
   */
  private val dateBucketer: (ActivityEventBase) -> Date = { event ->
    when (event) {
      is ActivityEvent -> {
        if (event.timestamp.after(todayStart.time) || event.timestamp == todayStart.time) {
          todayStart.time
        } else if (event.timestamp.after(lastWeekStart.time) || event.timestamp == lastWeekStart.time) {
          lastWeekStart.time
        } else if (event.timestamp.after(monthStart.time) || event.timestamp == monthStart.time) {
          monthStart.time
        } else {
          // start of the timestamp's month
          val timestampMonth = Calendar.getInstance()
          timestampMonth.time = event.timestamp
          timestampMonth.set(Calendar.HOUR_OF_DAY, 0)
          timestampMonth.set(Calendar.MINUTE, 0)
          timestampMonth.set(Calendar.SECOND, 0)
          timestampMonth.set(Calendar.MILLISECOND, 0)
          timestampMonth.set(Calendar.DAY_OF_MONTH, 1)

          timestampMonth.time
        }
      }
      else -> todayStart.time
    }
  }

  /**
   * Each section takes its header position plus its events. With sections of 2 and 3 events,
   * position 0 is header A, positions 1–2 are A's events, 3 is header B and 4–6 are B's events.
   * Index 5 skips A, reaches B with sectionStart 4, and returns B's event 1. Header and footer
   * positions return null.
   */
  fun getEventAt(index: Int): ActivityEventBase? {
    var _index = 0

    eventEntries.forEach { (date, dateEvents) ->

      val sectionStart = _index + 1
      val sectionEnd = _index + dateEvents.size

      if (sectionStart <= index && sectionEnd >= index) {
        return dateEvents[index - sectionStart]
      } else {
        // next section
        _index += dateEvents.size + 1
      }
    }

    return null
  }

  /**
   * Matches only header positions, using the same walk as getEventAt.
   */
  fun getSectionAt(index: Int): Pair<Date, MutableList<ActivityEventBase>>? {
    var _index = 0

    eventEntries.forEach { (date, dateEvents) ->

      if (index == _index) {
        return Pair(date, dateEvents)
      }

      // next section
      _index += dateEvents.size + 1
    }

    return null
  }

  /**
   * Reverses natural Date order so later dates sort first.
   */
  object DateDescendingComparator : Comparator<Date> {
    override fun compare(o1: Date, o2: Date): Int {
      return o2.compareTo(o1)
    }
  }

  /**
   * With no events there is a single empty row, whatever the paging state. Otherwise the count is
   * events plus headers plus at most one footer: 5 events in 2 sections with a next page gives 5 +
   * 2 + 1 = 8.
   */
  override fun getItemCount(): Int {
    if (eventIds.isEmpty()) return 1
    val contentCount = eventIds.size + eventsByDate.size
    val paginationCount = if (hasNextPage()) 1 else 0
    val capCount = if (isEndReached) 1 else 0
    return contentCount + paginationCount + capCount
  }

  /**
   * Repeats the section walk to tell headers from items, then looks at the item's viewType string
   * to pick an engagement or generic row. Positions past the content become the loading or capped
   * footer.
   */
  override fun getItemViewType(position: Int): Int {
    if (eventIds.isEmpty()) {
      return emptyType
    }

    var _index = 0

    eventEntries.forEach { (date, dateEvents) ->
      if (position == _index) return headerType

      val sectionStart = _index + 1
      val sectionEnd = _index + dateEvents.size

      if (sectionStart <= position && sectionEnd >= position) {
        val item = getEventAt(position)

        when (item?.viewType){
          "engagement_teamstuff" -> return tsEngagementType
          "engagement_club" -> return clubEngagementType
          else -> return itemType
        }
      } else {
        // next section
        _index += dateEvents.size + 1
      }
    }

    if (hasNextPage()) {
      return loadingType
    } else if (isEndReached) {
      return cappedType
    }

    return loadingType
  }

  /**
   * Any unknown type inflates a section header.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return when (viewType) {
      headerType -> {
        HeaderViewHolder.FACTORY.create(parent, R.layout.item_section_header)
      }
      itemType -> {
        ActivityViewHolder(parent.inflateView(R.layout.item_activity_generic, false))
      }
      loadingType -> {
        LoadingViewHolder(parent.inflateView(R.layout.item_loading, false))
      }
      cappedType -> {
        ProBadgeViewHolder(parent.inflateView(R.layout.item_activity_capped, false))
      }
      emptyType -> {
        EmptyViewHolder(parent.inflateView(R.layout.item_activity_empty, false))
      }
      tsEngagementType -> {
        TeamstuffEngagementViewHolder(parent.inflateView(R.layout.item_activity_ts_engagement, false))
      }
      clubEngagementType -> {
        EngagementViewHolder(parent.inflateView(R.layout.item_activity_club_engagement, false))
      }
      else -> {
        HeaderViewHolder.FACTORY.create(parent, R.layout.item_section_header)
      }
    }
  }

  /**
   * Item holders return early when their position does not map to the expected event class.
   */
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (holder is ActivityViewHolder) {
      val event = getEventAt(position) as? ActivityEvent ?: return
      holder.bind(event, listener, actionedActivities)
    } else if (holder is HeaderViewHolder) {
       val section = getSectionAt(position) ?: return
      // Section keys are compared with Date equality, so a header says today or last seven days
      // only when its key is that exact boundary instant. Every other bucket is shown as month and
      // year.
      holder.header.text = when (section.first) {

        todayStart.time -> holder.header.lang.getString(R.string.today)
        lastWeekStart.time -> holder.header.lang.getString(R.string.last_seven_days)
        else -> DateUtils.formatDateTime(holder.itemView.context, section.first.time, DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_NO_MONTH_DAY)
      }

      // specific to activity feed adapter
      val proButton = holder.itemView?.findViewById<TRTextView>(R.id.proLabel)
      if (proButton != null) {
        // The pro label shows when any event in the section is a pro preview.
        val showProBanner = section.second.any { it is ActivityEvent && it.isProPreview }
        proButton.setVisibleOrGone(showProBanner)
      }
    } else if (holder is ProBadgeViewHolder) {
      holder.bind(listener)
    } else if (holder is EmptyViewHolder) {
      holder.bindEmpty(searching, searchQuery)
    } else if(holder is BaseEngagementViewHolder) {
      val event = getEventAt(position) as? ActivityEventEngagement ?: return
      // getOrPut covers engagements bound without an entry from addEvents.
      val engagementResult = engagementResults.getOrPut(event.canonicalId, { EngagementResult() })

      holder.bind(engagementResult, event.engagement, teamstuffEngagementListener)
    }
  }

  /**
   * Looks up each child view on every bind. Empty or null smart-info title, subtitle and prompt
   * hide their views.
   */
  inner class ActivityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(activityEvent: ActivityEvent, listener: ActivityListener, actionedActivities: MutableMap<String, ActivityEvent>) {
      itemView.findViewById<ProfileDrawee>(R.id.icon).setImageItem(activityEvent)
      itemView.findViewById<TRTextView>(R.id.title).text = activityEvent.title
      itemView.findViewById<TRTextView>(R.id.text).text = activityEvent.text
      itemView.findViewById<TRTextView>(R.id.timestamp).text = formatTimestamp(activityEvent.timestamp, itemView.context)
      itemView.findViewById<FontIconView>(R.id.openIcon).setVisibleOrGone(activityEvent.clickThroughEnabled)


      // The row's enabled state follows isProPreview.
      itemView.isEnabled = activityEvent.isProPreview

      itemView.findViewById<RelativeLayout>(R.id.container).setOnClickListener {
        listener.onActivityItemClicked(activityEvent)
      }

      val smartInfo = activityEvent.smartInfo

      itemView.findViewById<TRTextView>(R.id.activityTitleHeader).text = smartInfo?.title
      itemView.findViewById<TRTextView>(R.id.activityTitleHeader).setVisibleOrGone(!TextUtils.isEmpty(smartInfo?.title))

      itemView.findViewById<TRTextView>(R.id.activitySubtitleHeader).text = smartInfo?.subtitle
      itemView.findViewById<TRTextView>(R.id.activitySubtitleHeader).setVisibleOrGone(!TextUtils.isEmpty(smartInfo?.subtitle))

      itemView.findViewById<TRTextView>(R.id.prompt).setVisibleOrGone((smartInfo?.prompt?.isNullOrBlank() == false))
      itemView.findViewById<TRTextView>(R.id.prompt).text = smartInfo?.prompt

      bindProRibbon(activityEvent, itemView.findViewById<LinearLayout>(R.id.sneakPeakRibbon))
      
      val container = itemView.findViewById<RelativeLayout>(R.id.container)
      itemView.findViewById<ActivityIconView>(R.id.activityIconsContainer).bindIcons(activityEvent, listener, container)
      itemView.findViewById<ActivityPhotoView>(R.id.activityPhotosThumbnailsContainer).bindPhotos(activityEvent, listener)
      itemView.findViewById<ActivityLiveInfoView>(R.id.liveInfo).bindEvent(activityEvent)
      // The button group is told whether actionedActivities holds an entry for this event's
      // canonicalId.
      itemView.findViewById<ActivitySmartInfoButtonGroup>(R.id.activitySmartInfoButtonGroup).bindButtons(activityEvent, listener, actionedActivities[activityEvent.canonicalId] != null )
    }
  }

  /**
   * The click listener is set only while the ribbon is visible; a hidden ribbon keeps whatever
   * listener it had.
   */
  fun bindProRibbon(activityEvent: ActivityEvent, proRibbonView: View) {
    if (activityEvent.isProSneakPeek) {
      proRibbonView.setVisibleOrGone(true)
      proRibbonView.setOnClickListener {
        listener.onSneakPeekClicked(activityEvent)
      }
    } else {
      proRibbonView.setVisibleOrGone(false)
    }
  }

  /**
   * Uses the same boundaries as bucketing: today shows only an abbreviated time, yesterday a
   * relative date-time string, the last seven days a weekday, and anything older an abbreviated
   * date.
   */
  fun formatTimestamp(timestamp: Date, context: Context): String {
    return if (timestamp.after(todayStart.time) || timestamp == todayStart.time) {
      DateUtils.formatDateTime(context, timestamp.time, DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_TIME)
    } else if (timestamp.after(yesterdayStart.time) || timestamp == yesterdayStart.time) {
      DateUtils.getRelativeDateTimeString(context, timestamp.time, DateUtils.SECOND_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL).toString()
    } else if (timestamp.after(lastWeekStart.time) || timestamp == lastWeekStart.time) {
      DateUtils.formatDateTime(context, timestamp.time, DateUtils.FORMAT_SHOW_WEEKDAY)
    } else {
      DateUtils.formatDateTime(context, timestamp.time, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_MONTH)
    }
  }

  /**
   * Has no binding; its layout needs no data.
   */
  inner class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  }

  /**
   * Nested rather than inner, so it gets the listener as an argument. The badge is hidden for
   * users who are subscribed or onboarding as pro members.
   */
  class ProBadgeViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    fun bind(listener: ActivityFeedAdapter.ActivityListener) {
      val prefs = Preferences.getInstance(itemView.context)
      if (prefs.isProSubscribed || prefs.isProMemberOnboarding) {
        itemView.findViewById<LinearLayout>(R.id.proBadgeContainer).setVisibleOrGone(false)
      } else {
        itemView.findViewById<LinearLayout>(R.id.proBadgeContainer).setVisibleOrGone(true)
        itemView.findViewById<LinearLayout>(R.id.proBadgeContainer).setOnClickListener { listener.onProBadgeClicked() }

      }
    }
  }

  /**
   * Casts itemView to LinearLayout, so the empty layout's root must be one. Search results sit
   * top-aligned with larger text that includes the query; the plain empty state is centered and
   * small.
   */
  inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bindEmpty(search: Boolean, query: String?) {
      if (search) {
        (itemView as LinearLayout).gravity = Gravity.NO_GRAVITY
        itemView.findViewById<TRTextView>(R.id.emptyText).setFormattedText(R.string.activity_search_empty, query)
        itemView.findViewById<TRTextView>(R.id.emptyText).setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.resources.getDimension(R.dimen.text_size_xlarge))
      } else {
        (itemView as LinearLayout).gravity = Gravity.CENTER
        itemView.findViewById<TRTextView>(R.id.emptyText).setFormattedText(R.string.activity_empty)
        itemView.findViewById<TRTextView>(R.id.emptyText).setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.resources.getDimension(R.dimen.text_size_small))
      }
    }
  }
}

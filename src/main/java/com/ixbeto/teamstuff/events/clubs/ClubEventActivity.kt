/*
 * Shows one club event and lets the member change their own attendance and extra guest counts. A
 * loader (id 24) fetches the event, and `handleLoadResult` stores it in `clubEvent` and calls
 * `showClubEvent`. That method fills the date banner, time, time zone and description views and
 * hands the event to `ClubEventAdapter` for the list. Attendance taps change the counts and the
 * list at once, then queue the entry on `RosterDelayHandler`, whose callback saves it through
 * `EventService`. Guest counts go from `ExtraMembersDialogFragment` to `onCountsSaved`. Every
 * successful save clears the club events HTTP cache so the next load fetches fresh data.
 */
package com.ixbeto.teamstuff.events.clubs

import android.os.Bundle
import android.os.Handler
import android.support.design.widget.Snackbar
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.format.DateFormat
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.ixbeto.teamstuff.util.ActivityNavigator
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TeamstuffMenuActivity
import com.ixbeto.teamstuff.actions.ShareClickListener
import com.ixbeto.teamstuff.event.ClubEventLoader
import com.ixbeto.teamstuff.model.data.ClubEvent
import com.ixbeto.teamstuff.model.data.ClubEvent.MemberExtraPeople
import com.ixbeto.teamstuff.model.ui.formatFloatingMeetTime
import com.ixbeto.teamstuff.model.ui.formatFloatingTime
import com.ixbeto.teamstuff.model.ui.formatInternationalTime
import com.ixbeto.teamstuff.model.ui.getFloatingDateParts
import com.ixbeto.teamstuff.model.ui.hasDifferingTimeZone
import com.ixbeto.teamstuff.model.ui.hasDuration
import com.ixbeto.teamstuff.model.ui.hasMeetTime
import com.ixbeto.teamstuff.model.ui.isToday
import com.ixbeto.teamstuff.service.HttpCacheService
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback
import com.ixbeto.teamstuff.service.resources.EventService
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.ui.dialog.DelayedProgressDialog
import com.ixbeto.teamstuff.ui.listener.RosterDelayHandler
import com.ixbeto.teamstuff.model.RosterEntry
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.DateFormatHelper
import com.ixbeto.teamstuff.util.DurationFormatter
import com.ixbeto.teamstuff.util.getClassName
import com.ixbeto.teamstuff.util.isVisibleOrInvisible
import com.ixbeto.teamstuff.util.sendHitInContext
import com.ixbeto.teamstuff.util.setVisibleOrGone
import com.ixbeto.teamstuff.util.ViewHelpers
import kotlinx.android.synthetic.main.activity_club_event.*
import java.text.SimpleDateFormat

/**
 * As the name suggests, this is the main screen for a club event.
 *
 */
class ClubEventActivity : TeamstuffMenuActivity(), LoaderManager.LoaderCallbacks<ServiceResponse<ClubEvent>>,
        SwipeRefreshLayout.OnRefreshListener,
        EventActionListener,
        GuestCountListener {
    /**
     * Holds the intent extra keys and the line limits used when collapsing and expanding the
     * description.
     */
    companion object ClubEventExtras {
        val clubIdKey = "EXTRA_CLUB_ID"
        val eventIdKey = ActivityNavigator.EXTRA_ID

        // maximum default line count for a description
        private val collapsedLines = 2

        // maximum line count to expand the description
        private val expandedLines = 10
    }

    /**
     * Read lazily from the launching intent, so each value is null if that extra was not supplied.
     */
    val clubId: String? by lazy { intent.getStringExtra(clubIdKey) }
    val clubEventId: String? by lazy { intent.getStringExtra(eventIdKey) }

    val currentMemberId: String? by lazy { prefs.credentials.id }

    /**
     * Starts as an empty event so sharing and callbacks have an object before the first load, and
     * is replaced by each successful load.
     */
    var clubEvent = ClubEvent()
    /**
     * Created on the first `showClubEvent` call and reused afterwards through `bindEvent`.
     */
    var adapter: ClubEventAdapter? = null

    /**
     * -1 means not yet measured; the first `showClubEvent` call sets it once to the description's
     * line count, capped at `expandedLines` (a 14-line text gives 10).
     */
    var descriptionLineCount: Int = -1

    /**
     * Receives the `RosterEntry` queued by `sendDelayedEntry` and saves it; returning true marks
     * the message as handled even when `obj` is not a `RosterEntry`.
     */
    private val handler = RosterDelayHandler(Handler.Callback { message ->
        val rosterEntry = message.obj
        if (rosterEntry is RosterEntry) {
            EventService.updateRosterEntry(this@ClubEventActivity, rosterEntry, object : TeamstuffCallback<RosterEntry>() {
                override fun onSuccess(response: ServiceResponse<RosterEntry>?) {
                    Snackbar.make(recycler,
                            lang.getString(R.string.attendance_saved), Snackbar.LENGTH_SHORT).show()

                    // try to find the member roster entry
                    var index = 0
                    // Looks for the first entry of the same member whose id is still null, so it
                    // can be replaced by the server's copy; with entries [A(id=5), B(id=null)] and
                    // a response for B, `foundIndex` becomes 1.
                    var foundIndex = -1
                    for (entry in clubEvent.memberRosterEntries) {
                        if (entry.memberId == response?.result?.memberId &&
                                entry.id == null) {
                            foundIndex = index
                            break
                        }

                        index++
                    }
                    val entry = response?.result
                    if (foundIndex != -1 && entry != null) {
                        (clubEvent.memberRosterEntries as MutableList<RosterEntry>)[foundIndex] = entry
                        // `toAdapterPosition` maps the roster list index to a recycler position; 0
                        // is used only when the adapter is null.
                        adapter?.notifyItemChanged(adapter?.toAdapterPosition(foundIndex) ?: 0)
                    }

                    HttpCacheService.clearByTag(this@ClubEventActivity, HttpCacheService.CACHE_TAG_CLUB_EVENTS)
                }

                // On failure the local toggle and counts are left as they are, and only a message
                // is shown.
                override fun onFailure(response: ServiceResponse<RosterEntry>) {
                    Snackbar.make(recycler,
                            lang.getString(R.string.save_failed), Snackbar.LENGTH_SHORT).show()
                }
            })
        }

        true
    })

    override fun onLoadFinished(loader: Loader<ServiceResponse<ClubEvent>>,
                                data: ServiceResponse<ClubEvent>?) {
        handleLoadResult(loader, data)
    }

    /**
     * Counts are adjusted around the toggle: a previously attending entry is subtracted first, and
     * the new state is added after. Attending to not attending gives -1, and the reverse gives +1.
     * The member's own entry changes the adult count, and any other entry changes the child count.
     * The server save is deferred through `handler`.
     */
    override fun onRosterEntrySelected(rosterEntry: RosterEntry?) {
        if (rosterEntry != null) {
            val myEntry = rosterEntry.memberId == prefs.credentials.id

            if (rosterEntry.isAttending) {
                if (myEntry) clubEvent.numAdultsAttending-- else clubEvent.numChildrenAttending--

                // show attendance on admin card, if visible
                if (adapter?.isViewedByClubAdmin() == true) {
                    adapter?.notifyItemChanged(adapter?.getAdminPosition() ?: 0)
                }
            }
            rosterEntry.toggleAttendance()
            if (rosterEntry.isAttending) {
                if (myEntry) clubEvent.numAdultsAttending++ else clubEvent.numChildrenAttending++

                // show attendance on admin card, if visible
                if (adapter?.isViewedByClubAdmin() == true) {
                    adapter?.notifyItemChanged(adapter?.getAdminPosition() ?: 0)
                }
            }
            adapter?.notifyRosterEntryChanged(rosterEntry)

            handler.sendDelayedEntry(rosterEntry)
        }
    }

    /**
     * Opens the guest dialog prefilled with the current extra counts (0 when there are none), with
     * this activity as the listener that receives `onCountsSaved`.
     */
    override fun onClubEventSelected(clubEvent: ClubEvent) {
        ExtraMembersDialogFragment.newInstance(clubEvent.memberExtraPeople?.adults ?: 0,
                clubEvent.memberExtraPeople?.children ?: 0, this)
                .show(supportFragmentManager, this.getClassName())
    }

    override fun onCountsSaved(adults: Int, children: Int) {
        progressDialog.setMessage(lang.getString(R.string.saving))
        progressDialog.show()
        // Sends the existing extra people id with the new counts, so the server can tell an update
        // from a first save.
        EventService.updateEventExtraMembers(this, clubEventId, MemberExtraPeople(
                clubEvent.memberExtraPeople?.id, adults, children),
                object : TeamstuffCallback<MemberExtraPeople>() {
                    override fun onSuccess(response: ServiceResponse<MemberExtraPeople>?) {
                        clubEvent.numAdultsAttending += adults - (clubEvent.memberExtraPeople?.adults ?: 0)
                        clubEvent.numChildrenAttending += children - (clubEvent.memberExtraPeople?.children ?: 0)
                        clubEvent.memberExtraPeople = response?.result

                        // Redraws the end item, and the admin card too when it is visible.
                        adapter?.notifyItemChanged(adapter?.getEndPosition() ?: 0)
                        if (adapter?.isViewedByClubAdmin() == true) {
                            adapter?.notifyItemChanged(adapter?.getAdminPosition() ?: 0)
                        }

                        HttpCacheService.clearByTag(this@ClubEventActivity, HttpCacheService.CACHE_TAG_CLUB_EVENTS)
                    }

                    override fun onFailure(response: ServiceResponse<MemberExtraPeople>) {
                        Snackbar.make(recycler,
                                lang.getString(R.string.save_failed), Snackbar.LENGTH_SHORT).show()
                    }

                    // Dismisses the progress dialog once a response arrives, after the base class
                    // handling.
                    override fun onResponse(response: ServiceResponse<MemberExtraPeople>?) {
                        super.onResponse(response)
                        progressDialog.dismiss()
                    }
                })
    }

    /**
     * Restarts the same loader id used in `onCreate`, passing `refresh_cache` so the loader is
     * created with its refresh flag set.
     */
    override fun onRefresh() {
        val args = Bundle(1)
        args.putBoolean("refresh_cache", true)
        supportLoaderManager.restartLoader(24, args, this)
    }

    /**
     * `args` is null for the initial `initLoader` call, so the refresh flag is false then.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<ServiceResponse<ClubEvent>> {
        return ClubEventLoader(this, clubId, clubEventId,
                args?.getBoolean("refresh_cache") ?: false)
    }

    override fun onLoaderReset(loader: Loader<ServiceResponse<ClubEvent>>) {
        // nothing to do
    }

    /**
     * The progress dialog and the pull-to-refresh spinner are cleared on any outcome. Only an OK
     * response with a result replaces and redraws the event, so a failed refresh keeps the
     * previous event on screen.
     */
    fun handleLoadResult(loader: Loader<ServiceResponse<ClubEvent>>,
                         response: ServiceResponse<ClubEvent>?) {
        progressDialog.dismiss()
        if (response != null && response.isOkWithResult()) {
            clubEvent = response.result ?: ClubEvent()
            showClubEvent(clubEvent)
        }
        ptrLayout.isRefreshing = false
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_club_events, menu)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.menu_share -> {
                shareEvent()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    fun shareEvent() {
        // Bye events are formatted with the date only; other events also include the time.
        val eventText = formatFloatingTime(clubEvent,
                SimpleDateFormat(if (clubEvent.isBye) "EEE dd MMM yyyy" else "h:mma, EEE dd MMM yyyy"))
        ShareClickListener(this,
                "${lang.getString(R.string.club_event)}\n${clubEvent.name}\n$eventText\n\n${clubEvent.eventDescription}\n\n${clubEvent.locationName}\n${clubEvent.address}",
                clubEvent.name).onClick(null)
    }

    /**
     * `menuAvailable` is set before `super.onCreate`, so it is already in place when the base
     * class `onCreate` runs.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        // update menu availability from extra, if available
        menuAvailable = intent.getBooleanExtra("MENU_AVAILABLE", false)

        super.onCreate(savedInstanceState)

        setTitle(R.string.club_event)

        setContentView(R.layout.activity_club_event)

        ptrLayout.setOnRefreshListener(this)
        // The dialog must exist before `initLoader`, because `handleLoadResult` dismisses it.
        progressDialog = DelayedProgressDialog(this)
        progressDialog.show()
        supportLoaderManager.initLoader(24, null, this)
        // The following line turns off change animations, so `notifyItemChanged` redraws rows in
        // place without a cross-fade.
        recycler.layoutManager = LinearLayoutManager(this)
        (recycler.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
    }

    override fun onResume() {
        super.onResume()

        // Sends the screen view and a viewed-event hit on every resume, with the event hit
        // labelled by the club and event ids.
        AnalyticsTracker.trackScreen("Club Event", this)

        val tracker = AnalyticsTracker.newEventBuilder()
                .setCategory("Club Metrics")
                .setAction("Viewed Club Event")
        val clickTracker = tracker.setLabel(String.format("Club %s : Event %s", clubId, clubEventId))
        clickTracker.sendHitInContext(this)
    }

    /**
     * The first call creates the adapter and later calls rebind it. An event counts as "now" once
     * its start time has passed and it is not yet complete. Start and time zone times are hidden
     * for events that are now or complete.
     */
    fun showClubEvent(clubEvent: ClubEvent) {
        if (adapter == null) {
            adapter = ClubEventAdapter(clubEvent, supportFragmentManager, recycler, this)
        } else {
            adapter?.bindEvent(clubEvent)
        }

        recycler.adapter = adapter

        val eventIsComplete = clubEvent.isComplete(System.currentTimeMillis())
        val eventIsToday = clubEvent.isToday()
        val eventIsNow = System.currentTimeMillis() >= clubEvent.dateAndTime.time &&
                !eventIsComplete
        val hideTimes = eventIsComplete || eventIsNow

        updateDateViews(eventIsNow, eventIsToday, eventIsComplete)
        updateTimeViews(!hideTimes)
        updateTimeZoneViews(!hideTimes)

        eventName.text = clubEvent.name
        eventDescription.text = clubEvent.eventDescription

        // remember the expanded line count, capped at expandedLines
        if (descriptionLineCount == -1) {
            descriptionLineCount = if (eventDescription.lineCount > expandedLines) {
                expandedLines
            } else {
                eventDescription.lineCount
            }
        }
        // `maxLines` is -1 only before this method first sets it below. So the expand control is
        // hidden only when the first measured text fits in two lines, and on later calls it stays
        // visible.
        if (eventDescription.maxLines == -1 && eventDescription.lineCount <= collapsedLines) {
            // the description already fits, so there is nothing to expand
            expandView.setVisibleOrGone(false)
        } else {
            expandView.setVisibleOrGone(true)
            expandView.setFormattedText(R.string.more)
        }
        eventDescription.maxLines = collapsedLines

        expandView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // True when the text is currently collapsed, so a click expands it to
                // `descriptionLineCount` and shows the collapse label; otherwise it collapses back
                // to two lines.
                val expanded = eventDescription.maxLines == collapsedLines

                eventDescription.maxLines =
                        if (expanded) descriptionLineCount else collapsedLines
                expandView.setFormattedText(if (expanded) R.string.collapse else R.string.more)
            }
        })

        eventCancelled.setVisibleOrGone(clubEvent.isCancelled)
    }

    /**
     * The banner is green while the event is on, orange for a later event today, and white
     * otherwise, with date text in white on green or orange. `timeDiff` is the time until the
     * start in seconds; for today's events its formatted parts fill the large and small text in
     * place of the date.
     */
    fun updateDateViews(isNow: Boolean, isToday: Boolean, isComplete: Boolean) {
        val dateParts = clubEvent.getFloatingDateParts()

        val timeDiff = DurationFormatter.fromSeconds(
                (clubEvent.dateAndTime.time - System.currentTimeMillis()).toInt() / 1000)

        ViewHelpers.setBackgroundKeepPadding(timeBanner, when {
            isNow -> R.drawable.bg_green_rounded_bottom
            isToday && !isComplete -> R.drawable.bg_orange_rounded_bottom
            else -> R.drawable.bg_white_rounded_bottom
        })
        dateLarge.setTextColor(resources.getColor(
                if ((isToday && !isComplete) || isNow) R.color.white else R.color.black))
        dateSmall.setTextColor(resources.getColor(
                if ((isToday && !isComplete) || isNow) R.color.white else R.color.black))

        dateLarge.text = when {
            isNow -> lang.getString(R.string.now).uppercase()
            isToday && !isComplete -> timeDiff.getFormattedParts(lang, false)[0]
            else -> dateParts.date
        }
        dateLarge.setTextSize(TypedValue.COMPLEX_UNIT_PX, if (isNow) resources.getDimension(
                R.dimen.text_size_large) else resources.getDimension(R.dimen.text_size_xxxlarge))
        dateSmall.text = when {
            isNow -> ""
            isToday && !isComplete -> timeDiff.getFormattedParts(lang, false)[1]
            else -> SpannableString("${dateParts.day.uppercase()} ${dateParts.month}").apply {
                setSpan(ForegroundColorSpan(resources.getColor(R.color.required_text)),
                        dateParts.day.length, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    fun updateTimeViews(isUpcoming: Boolean) {
        val eventDuration = DurationFormatter.fromSeconds(clubEvent.durationInSeconds)

        val timeText = DateFormatHelper.buildAmPmSpan(formatFloatingTime(clubEvent,
                DateFormat.getTimeFormat(this)))

        // When the event is happening now or is complete, the view is hidden but its text is still
        // built.
        eventTime.setVisibleOrGone(isUpcoming)

        eventTime.text = SpannableStringBuilder(timeText).apply {
            if (clubEvent.hasDuration()) {
                // The duration is appended after the start time at half size in the required-text
                // colour; `durationStart` marks where the spans begin.
                val durationStart = length
                append(" ").append(eventDuration.format(this@ClubEventActivity, true).uppercase())
                setSpan(RelativeSizeSpan(0.5f), durationStart, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(ForegroundColorSpan(resources.getColor(R.color.required_text)),
                        durationStart, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            if (clubEvent.hasMeetTime()) {
                val meetStart = length
                val meetTime = DateFormatHelper.buildAmPmSpan(
                        formatFloatingMeetTime(clubEvent, DateFormat.getTimeFormat(this@ClubEventActivity)))
                append(" ").append(meetTime).append(" ")

                // The meet label is drawn at half size. The orange span covers the meet time and
                // label from `meetStart`, and `SPAN_EXCLUSIVE_INCLUSIVE` extends it over any text
                // later appended at its end.
                val labelStart = length
                append(lang.getString(R.string.time_meet).uppercase())
                setSpan(RelativeSizeSpan(0.5f), labelStart, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(ForegroundColorSpan(resources.getColor(R.color.teamstuff_orange)),
                        meetStart, length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            }
        }
    }

    fun updateTimeZoneViews(isUpcoming: Boolean) {
        // The background visibility set here is overridden two lines below, where it follows
        // `eventTimeZone`.
        eventTimeZoneBackground.setVisibleOrGone(clubEvent.dateAndTime != clubEvent.whistleTime)
        // The international time is shown only for events that are not yet on or complete and that
        // have a differing time zone.
        eventTimeZone.setVisibleOrGone(isUpcoming && clubEvent.hasDifferingTimeZone())
        eventTimeZoneBackground.setVisibleOrGone(eventTimeZone.isVisibleOrInvisible)

        val timeZoneText = DateFormatHelper.buildAmPmSpan(formatInternationalTime(clubEvent,
                DateFormat.getTimeFormat(this)))
        eventTimeZone.text = SpannableStringBuilder(timeZoneText).append(" ")
                .append(lang.getString(R.string.my_time)).apply {
            // Shrinks everything after the time text, meaning the space and the "my time" label,
            // to 0.8 size.
            setSpan(RelativeSizeSpan(0.8f), timeZoneText.length,
                    length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}

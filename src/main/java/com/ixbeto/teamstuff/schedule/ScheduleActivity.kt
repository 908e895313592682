/*
 * Runs the schedule screen, which shows the same events three ways: a calendar strip, a scrollable
 * list and a map with a bottom sheet. A date change from any of these goes through onDateSelected
 * and onFocusDateRange. Those widen the dates to whole months, fetch each month in parallel, merge
 * and filter the responses, and push the events into the list, calendar and map, either as
 * additions or, on a forced refresh, as updates. Child screens for creating, editing, scoring and
 * mass-deleting events report back through onActivityResult request codes, which patch the views
 * in place and drop the cached response for the affected month. The teams loader decides whether
 * the FAB offers admin entries, and a local broadcast from background sync forces a refresh while
 * the screen is started.
 */
package com.ixbeto.teamstuff.schedule

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TeamstuffLinks
import com.ixbeto.teamstuff.TeamstuffMenuActivity
import com.ixbeto.teamstuff.dialogs.AlertDialogFragment
import com.ixbeto.teamstuff.dialogs.ProDialogs
import com.ixbeto.teamstuff.events.CreateOrEditEventActivity
import com.ixbeto.teamstuff.events.EventActivity
import com.ixbeto.teamstuff.events.score.ChangeScoreActivity
import com.ixbeto.teamstuff.actions.DirectionsClickListener
import com.ixbeto.teamstuff.actions.EventClickListener
import com.ixbeto.teamstuff.actions.ShareClickListener
import com.ixbeto.teamstuff.event.ScheduleLoader
import com.ixbeto.teamstuff.event.TeamsLoader
import com.ixbeto.teamstuff.model.Member
import com.ixbeto.teamstuff.model.MemberInfo
import com.ixbeto.teamstuff.model.RosterEntry
import com.ixbeto.teamstuff.model.Team
import com.ixbeto.teamstuff.model.data.Event
import com.ixbeto.teamstuff.model.schedule.BaseEvent
import com.ixbeto.teamstuff.model.schedule.BirthdayEvent
import com.ixbeto.teamstuff.model.schedule.PaymentEvent
import com.ixbeto.teamstuff.model.schedule.ScheduleEvent
import com.ixbeto.teamstuff.model.ui.isGame
import com.ixbeto.teamstuff.payments.item.PaymentItemActivity
import com.ixbeto.teamstuff.profiles.invitations.ProfileDialog
import com.ixbeto.teamstuff.service.BackgroundSyncJobIntentService
import com.ixbeto.teamstuff.service.HttpCacheService
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback
import com.ixbeto.teamstuff.service.request.GameScoreUpdateRequest
import com.ixbeto.teamstuff.service.resources.EventService
import com.ixbeto.teamstuff.service.resources.MemberService
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.service.response.teamstuff.MemberInfoResponse
import com.ixbeto.teamstuff.service.response.teamstuff.ProfilesResponse
import com.ixbeto.teamstuff.service.response.teamstuff.ScheduleResponse
import com.ixbeto.teamstuff.service.response.teamstuff.TeamsResponse
import com.ixbeto.teamstuff.teams.schedule.DeleteByeDialog
import com.ixbeto.teamstuff.ui.FontIconView
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog
import com.ixbeto.teamstuff.ui.view.FabMenuCoordinator
import com.ixbeto.teamstuff.util.ActivityNavigator
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.CalendarRange
import com.ixbeto.teamstuff.util.Preferences
import kotlinx.coroutines.awaitAll
import com.ixbeto.teamstuff.util.runThenTrue
import com.ixbeto.teamstuff.util.endOfMonth
import com.ixbeto.teamstuff.util.formatDate
import com.ixbeto.teamstuff.util.invokeIf
import com.ixbeto.teamstuff.util.launchCoroutine
import com.ixbeto.teamstuff.util.letPairValues
import com.ixbeto.teamstuff.util.setVisibleOrGone
import com.ixbeto.teamstuff.util.startOfDay
import com.ixbeto.teamstuff.util.startOfMonth
import com.ixbeto.teamstuff.util.getClassName
import com.ixbeto.teamstuff.util.toArrayList
import com.ixbeto.teamstuff.util.toCalendar
import com.ixbeto.teamstuff.util.rangeTo
import com.ixbeto.teamstuff.util.sendHitInContext
import kotlinx.android.synthetic.main.activity_schedule.*
import kotlinx.coroutines.async
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlin.properties.ReadWriteProperty
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.properties.Delegates

class ScheduleActivity : TeamstuffMenuActivity(), LoaderManager.LoaderCallbacks<ServiceResponse<TeamsResponse>>,
        Loader.OnLoadCompleteListener<ServiceResponse<TeamsResponse>>,
        AttendancePickedListener,
        ScheduleListAdapter.ScheduleListener, ScheduleSheetAdapter.ScheduleSheetListener,
        DeleteByeDialog.OnByeDeletedListener, FabMenuCoordinator.OnFabMenuItemClickListener {

    /**
     * Shared constants: content indices, FAB positions, intent extra keys and the two FAB menu
     * definitions.
     */
    companion object {
        /**
         * Values for activeContentIndex. setContentIndex only acts on these two values, and the
         * toolbar toggle flips between them.
         */
        val MAP_INDEX = 0
        val LIST_INDEX = 1

        /**
         * Admin FAB positions are indices into fabAdminMenuList, so they must follow its order: 0
         * new game, 1 new training, 2 share, 3 delete game, 4 delete training.
         */
        private val ADMIN_FAB_NEW_GAME = 0
        private val ADMIN_FAB_NEW_TRAINING = 1
        private val ADMIN_FAB_SHARE = 2
        private val ADMIN_FAB_DELETE_GAME = 3
        private val ADMIN_FAB_DELETE_TRAINING = 4
        /**
         * In the non-admin menu, share is the only entry, at position 0.
         */
        private val FAB_SHARE = 0

        /**
         * The content index that shows the FAB.
         */
        val fabContentIndex = LIST_INDEX

        /**
         * Intent extra keys. Of these, only EXTRA_INITIAL_CONTENT_INDEX is read here, in initView.
         */
        val EXTRA_INITIAL_CONTENT_INDEX = "INITIAL_CONTENT_INDEX"
        val EXTRA_INITIAL_DATE_STRING = "INITIAL_DATE_STRING"
        val EXTRA_INITIAL_DATE_FORMAT_STRING = "INITIAL_DATE_FORMAT_STRING"

        /**
         * Formats the toolbar title as month and year. initView and onFocusDateRange use it, the
         * latter with the first month of the fetched range.
         */
        val monthHeadingFormat = SimpleDateFormat("MMMM yyyy")

        /**
         * Each pair holds a label string resource and an icon string resource, handed to
         * fabCoordinator.setMenuEntries in initFab.
         */
        private val fabAdminMenuList = listOf(
                Pair(R.string.schedule_new_game, R.string.ic_game),
                Pair(R.string.schedule_new_training, R.string.ic_training),
                Pair(R.string.share, R.string.ic_share_Android),
                Pair(R.string.schedule_delete_game, R.string.ic_game_delete),
                Pair(R.string.schedule_delete_training, R.string.ic_training_delete))

        private val fabMenuList = listOf(
                Pair(R.string.share, R.string.ic_share_Android))
    }

    /**
     * The visible content (map or list). Every assignment goes through the ContentIndexObserver
     * delegate, and the cast fixes the delegate to an Int property.
     */
    var activeContentIndex: Int by (ContentIndexObserver(null, MAP_INDEX, this) as ReadWriteProperty<Any?, Int>)
    /**
     * Teams and profiles are both delegated, so assigning them (as profilesLoaderCallback does)
     * runs the delegate's code and not just a field store.
     */
    var teams: List<Team> by (RosterListSizeObserver(null, listOf<Team>(), this) as ReadWriteProperty<Any?, List<Team>>)
    var profiles: List<Member> by (RosterListSizeEnabler(null, listOf<Member>(), this) as ReadWriteProperty<Any?, List<Member>>)
    /**
     * Start of the current day, taken once when the activity is created. The "to today" menu
     * action jumps to this date.
     */
    var today: Calendar = Calendar.getInstance().startOfDay()

    /**
     * Looked up on every access, so it is null until the fragment is attached. Every use goes
     * through a safe call.
     */
    val mapFragment: ScheduleMapFragment? get() = supportFragmentManager.findFragmentById(R.id.scheduleMap) as ScheduleMapFragment?
    val listAdapter: ScheduleListAdapter = ScheduleListAdapter(this, Preferences.getInstance(this).startOfWeekSetting)
    val scheduleListLayoutManager = LinearLayoutManager(this)

    /**
     * Not read or written elsewhere in this class.
     */
    var hasRunWalkthrough = false

    /**
     * Handles results for loader id 3, which onCreate registers with loaderCallbackHandler. It
     * replaces both lists wholesale, and a null response or missing map gives empty lists.
     */
    private val profilesLoaderCallback = Loader.OnLoadCompleteListener<ServiceResponse<ProfilesResponse>> { _, data ->
        profiles = data?.result?.members?.values?.toList() ?: emptyList()
        teams = data?.result?.teams?.values?.toList() ?: emptyList()
    }

    /**
     * Set to true by onLoadComplete once a loaded team shows the current user as coach or manager.
     * It selects the admin FAB menu and the meaning of FAB positions.
     */
    var showFabAdminItems = false
    /**
     * The month-aligned range of the last fetch. onFocusDateRange skips refetching while the
     * visible range maps to the same months.
     */
    var lastEventsRequestRange: CalendarRange? = null
    /**
     * True while the list's last scroll moved upward (negative dy). It allows fetching an earlier
     * month that is not yet loaded, and it suppresses the refresh spinner.
     */
    var preloadPrevious = false
    var todayActionView: View? = null
    var toggleActionView: View? = null

    /**
     * Registered in onStart and unregistered in onStop. When background sync reports that the
     * schedule refresh is complete, the visible months are re-fetched with the cache cleared.
     */
    private val onBroadcastEventPullToRefresh = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshVisibleData(clearCache = true)
        }
    }

    /**
     * Loader id 1 (started in onCreate) loads the teams. The loader's result goes through
     * loaderCallbackHandler to onLoadComplete below.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<ServiceResponse<com.ixbeto.teamstuff.service.response.teamstuff.TeamsResponse>> {
        return TeamsLoader(this, false)
    }

    /**
     * Forwards to the shared handler, which dispatches to the listener registered for this
     * loader's id.
     */
    override fun onLoadFinished(loader: Loader<ServiceResponse<com.ixbeto.teamstuff.service.response.teamstuff.TeamsResponse>>, data: ServiceResponse<com.ixbeto.teamstuff.service.response.teamstuff.TeamsResponse>?) {
        loaderCallbackHandler.notifyLoadComplete(loader, data)
    }

    /**
     * Only a successful response with a result can switch on admin mode. Failures and non-admin
     * teams leave the plain share-only FAB in place.
     */
    override fun onLoadComplete(loader: Loader<ServiceResponse<com.ixbeto.teamstuff.service.response.teamstuff.TeamsResponse>>, data: ServiceResponse<com.ixbeto.teamstuff.service.response.teamstuff.TeamsResponse>?) {
        if (data?.isOkWithResult == true) {
            val teams = data?.result?.teams
            // Admin if any team lists the stored credential id as coach or manager. initFab then
            // rebuilds the FAB menu with the admin entries.
            if (teams?.any { it.isCoachOrManager(Preferences.getInstance(this).credentials.id) } == true) {
                showFabAdminItems = true
                initFab()
            }
        }
    }

    override fun onLoaderReset(loader: Loader<ServiceResponse<com.ixbeto.teamstuff.service.response.teamstuff.TeamsResponse>>) {

    }


    /**
     * Opens directions for the event's location and address, then logs which view (map or list)
     * the tap came from.
     */
    override fun onNavToEventClicked(event: ScheduleEvent) {
        DirectionsClickListener(this, event.locationData, event.address).onClick(null)
        AnalyticsTracker.newEventBuilder()
                .setCategory("Schedule")
                .setAction("Directions Triggered")
                .setLabel(if (activeContentIndex == MAP_INDEX) "Map View" else "List View").sendHitInContext(this)
    }

    override fun onExpandCollapseToggleClicked(expand: Boolean) {
        mapFragment?.bottomSheetBehavior?.setState(if (expand) BottomSheetBehavior.STATE_COLLAPSED else BottomSheetBehavior.STATE_EXPANDED)
    }

    /**
     * The create screen receives a boolean event_type extra (true only for TRAINING) and the start
     * date. Its result comes back under request code 6010.
     */
    override fun onAddEventClicked(type: Int, startDateMillis: Long) {
        val intent = Intent(this, CreateOrEditEventActivity::class.java)
        intent.putExtra("event_type", type == BaseEvent.TRAINING)
        intent.putExtra("date_data", Date(startDateMillis))
        ActivityNavigator.startForResult(this, intent, false, false, R.anim.abc_slide_in_bottom, R.anim.abc_fade_out, 6010)
    }

    /**
     * Opens the event via EventClickListener with the schedule event wrapped in Event, then logs
     * the source view.
     */
    override fun onEventClicked(event: ScheduleEvent) {
        EventClickListener(this, Event(event)).onClick(null)
        AnalyticsTracker.newEventBuilder()
                .setCategory("Schedule")
                .setAction("Event Triggered")
                .setLabel(if (activeContentIndex == MAP_INDEX) "Map View" else "List View").sendHitInContext(this)
    }

    /**
     * Only a team admin tapping a bye gets the delete dialog. The dialog reports back to
     * onBYEDeleted through this activity as listener.
     */
    override fun onByeViewClicked(event: ScheduleEvent) {
        if (event.isBeingViewedByTeamAdmin && event.isBye) {
            val byeDialog = DeleteByeDialog.newInstance(event.id, event.dateAndTime, this)
            byeDialog.show(supportFragmentManager, DeleteByeDialog.getClassName())
        }
    }

    /**
     * Birthday details are a pro feature. Users who are neither subscribed nor in pro onboarding
     * get the upsell dialog, and nothing else happens.
     */
    override fun onBirthdayViewClicked(event: BirthdayEvent) {
        AnalyticsTracker.newEventBuilder()
                .setCategory("Schedule")
                .setAction("Birthday Event Tapped").sendHitInContext(this)

        if (!Preferences.getInstance(this).isProSubscribed && !Preferences.getInstance(this).isProMemberOnboarding) {
            showScheduleGoProDialog(lang.getString(R.string.teamstuff_pro_schedule_birthday_name))
            return
        }

        // Tapping your own birthday (member id equal to myId) or one with no member does nothing.
        // Any other member's profile is fetched and shown.
        if (event.member != null && event.member?.id != myId) {
            showTeamMember(event.member!!.id)
        }
    }


    /**
     * Shows a loading dialog, fetches the member's info and opens a read-only profile dialog. A
     * failed response only dismisses the progress dialog.
     */
    private fun showTeamMember(memberId: String) {
        progressDialog.setMessage(lang.getString(R.string.loading))
        progressDialog.show()
        // Clears cache entries tagged as member settings before the request, so a cached copy of
        // them is not reused.
        HttpCacheService.clearByTag(this, HttpCacheService.CACHE_TAG_MEMBER_SETTINGS)

        MemberService.getMemberInfo(this, memberId, object : TeamstuffCallback<MemberInfoResponse>(false) {

            override fun onResponse(response: ServiceResponse<MemberInfoResponse>?) {
                progressDialog.dismiss()
                if (response?.isOkWithResult == true) {

                    val memberInfo = response.result?.data
                    // Attaches the fetched member to each of its memberships, so the profile
                    // dialog receives memberships that carry their member.
                    memberInfo?.teamMemberships?.forEach {
                        it.member = memberInfo.member
                    }

                    showTeamMemberDialog(memberInfo)
                }
            }
        })
    }

    /**
     * Does nothing when the info or its member is null. The dialog is given the member id, the
     * memberships as a parcelable list, and editing turned off.
     */
    fun showTeamMemberDialog(memberInfo: MemberInfo?) {
        if (memberInfo?.member != null) {
            val profileDialog = ProfileDialog()
            val args = Bundle()
            args.putString(ProfileDialog.ARG_MEMBER_ID, memberInfo.member.id)
            args.putParcelableArrayList(ProfileDialog.ARG_TEAM_MEMBERSHIPS, memberInfo.teamMemberships.toArrayList())
            args.putBoolean(ProfileDialog.ARG_ALLOW_EDIT, false)
            profileDialog.arguments = args
            profileDialog.show(supportFragmentManager, ProfileDialog.getClassName())
        }
    }

    /**
     * Like birthdays, payment details require pro or pro onboarding. Otherwise the upsell dialog
     * is shown instead.
     */
    override fun onPaymentViewClicked(event: PaymentEvent) {
        AnalyticsTracker.newEventBuilder()
                .setCategory("Schedule")
                .setAction("Payment Event Tapped").sendHitInContext(this)

        if (!Preferences.getInstance(this).isProSubscribed && !Preferences.getInstance(this).isProMemberOnboarding) {
            showScheduleGoProDialog(lang.getString(R.string.teamstuff_pro_schedule_smart_features_flavour))
            return
        }

        showPaymentItem(event)
    }

    /**
     * Opens the payment item by id. Admin mode is passed on from the event's team-admin flag.
     */
    private fun showPaymentItem(event: PaymentEvent) {
        val intent = Intent(this, PaymentItemActivity::class.java)
        intent.putExtra("EXTRA_ITEM_ID", event.paymentItem?.id)
        intent.putExtra("EXTRA_ADMIN_MODE", event.isBeingViewedByTeamAdmin)

        ActivityNavigator.startActivity(this, intent)
    }


    /**
     * Opens the attendance picker for this roster entry. The choice comes back through
     * onAttendancePicked.
     */
    override fun onAttendanceIconClick(event: ScheduleEvent, rosterEntry: RosterEntry) {
        AttendanceSheet.newInstance(event.toAttendanceItem(lang), rosterEntry, this).show(supportFragmentManager, AttendanceSheet.TAG)
        AnalyticsTracker.newEventBuilder()
                .setCategory("Schedule")
                .setAction("Change Attendance Status").sendHitInContext(this)
    }

    /**
     * Score editing is only for team admins on games. The current score, result and timestamp go
     * out as a GameScoreUpdateRequest, and the edited copy returns under request code 6008.
     */
    override fun onPastEventScoreClicked(event: ScheduleEvent) {
        if (event.isBeingViewedByTeamAdmin && event.isGame) {
            val intent = Intent(this, ChangeScoreActivity::class.java)
            intent.putExtra(ChangeScoreActivity.scoreInfoKey,
                    GameScoreUpdateRequest(event.id, event.ourScore, event.theirScore, event.result, event.scoreCurrentAt))
            intent.putExtra(ChangeScoreActivity.eventOppositionKey, event.opposition)
            intent.putExtra(ChangeScoreActivity.eventDateKey, event.whistleTime)

            ActivityNavigator.startForResult(this, intent, 6008)
        }
    }

    /**
     * Removes the bye from the list and calendar, then drops that month's cached events so a later
     * fetch cannot bring the bye back from cache.
     */
    override fun onBYEDeleted(eventId: String, eventDate: Date) {
        listAdapter.removeEvent(eventId)
        calendarView.removeEvent(eventId, eventDate)
        clearCacheByMonth(eventDate.toCalendar())
    }

    /**
     * Updates the entry and redraws its row before saving, so the new status shows at once while
     * the save runs in a coroutine.
     */
    override fun onAttendancePicked(rosterEntry: RosterEntry, attendanceStatus: Int) {
        rosterEntry.setAttendanceStatus(attendanceStatus)
        listAdapter.notifyItemChanged(listAdapter.indexOfEvent(rosterEntry.eventId))

        AnalyticsTracker.newEventBuilder()
                .setCategory("Schedule")
                .setAction("Attendance Changed").sendHitInContext(this)

        tryUpdateRosterEntry(rosterEntry)
    }

    /**
     * The save runs in a coroutine through SaveAttendanceCoroutine. Its outcome is not reflected
     * back into the row here.
     */
    private fun tryUpdateRosterEntry(rosterEntry: RosterEntry) = launchCoroutine {
        SaveAttendanceCoroutine(this@ScheduleActivity, rosterEntry).invoke(this)
    }

    /**
     * A position means different things depending on showFabAdminItems, because it indexes
     * whichever menu list initFab installed last.
     */
    override fun onFabMenuItemClicked(position: Int) {
        if (showFabAdminItems) {
            when (position) {
                ADMIN_FAB_NEW_GAME -> {
                    val intent = Intent(this, CreateOrEditEventActivity::class.java)
                    intent.putExtra("event_type", false)
                    // New events start on the list's selected date. Creation results share request
                    // code 6010 with onAddEventClicked.
                    intent.putExtra("date_data", listAdapter.selectedDate.time)
                    ActivityNavigator.startForResult(this, intent, false, false, R.anim.abc_slide_in_bottom, R.anim.abc_fade_out, 6010)
                    AnalyticsTracker.newEventBuilder()
                            .setCategory("Schedule")
                            .setAction("Add Game Triggered").sendHitInContext(this)
                }
                ADMIN_FAB_NEW_TRAINING -> {
                    val intent = Intent(this, CreateOrEditEventActivity::class.java)
                    intent.putExtra("event_type", true)
                    intent.putExtra("date_data", listAdapter.selectedDate.time)
                    ActivityNavigator.startForResult(this, intent, false, false, R.anim.abc_slide_in_bottom, R.anim.abc_fade_out, 6010)
                    AnalyticsTracker.newEventBuilder()
                            .setCategory("Schedule")
                            .setAction("Add Training Triggered").sendHitInContext(this)
                }
                // Both mass-delete screens return deleted ids and dates under request code 6015,
                // which onActivityResult applies.
                ADMIN_FAB_DELETE_TRAINING -> {
                    val intent = Intent(this, DeleteScheduleEventsActivity::class.java)
                    intent.putExtra(DeleteScheduleEventsActivity.EXTRA_IS_TRAINING, true)
                    ActivityNavigator.startForResult(this, intent, false, false, R.anim.abc_slide_in_bottom, R.anim.abc_fade_out, 6015)
                    AnalyticsTracker.newEventBuilder()
                            .setCategory("Schedule")
                            .setAction("Mass Delete Trainings").sendHitInContext(this)
                }
                ADMIN_FAB_DELETE_GAME -> {
                    val intent = Intent(this, DeleteScheduleEventsActivity::class.java)
                    intent.putExtra(DeleteScheduleEventsActivity.EXTRA_IS_TRAINING, false)
                    ActivityNavigator.startForResult(this, intent, false, false, R.anim.abc_slide_in_bottom, R.anim.abc_fade_out, 6015)
                    AnalyticsTracker.newEventBuilder()
                            .setCategory("Schedule")
                            .setAction("Mass Delete Games").sendHitInContext(this)
                }
                // Shares a webcal subscription link, made of a localized prefix plus the user's
                // webcal URL.
                ADMIN_FAB_SHARE -> ShareClickListener(this, "${lang.getString(R.string.subscribe_to_my_cal)} ${TeamstuffLinks.getWebcalUrl(this)}", lang.getString(R.string.teamstuff_calendar)).onClick(null)
            }
        } else if (position == FAB_SHARE) {
            ShareClickListener(this, "${lang.getString(R.string.subscribe_to_my_cal)} ${TeamstuffLinks.getWebcalUrl(this)}", lang.getString(R.string.teamstuff_calendar)).onClick(null)
        }
    }

    /**
     * The central date-selection path. It loads the date's month, moves the map, and syncs the
     * list and calendar. The two flags stop the change from being pushed back to the view it came
     * from, which would cause a scroll or selection loop.
     */
    fun onDateSelected(date: Calendar, selectedFromList: Boolean = false, selectedFromCalendar: Boolean = false) {
        onFocusDateRange(date, date)

        mapFragment?.focusDate(date)

        if (!selectedFromList) {
            listAdapter.scrollToDate(date, scheduleList, true)
        }

        if (!selectedFromCalendar) {
            calendarView.setSelectedDate(date)
        }
    }

    /**
     * Returns a launched coroutine. Dates are widened to whole months: a start of 14 March and an
     * end of 2 April give 1 March to 30 April. That range is fetched and merged into the views
     * when the condition below holds.
     */
    fun onFocusDateRange(startDate: Calendar, endDate: Calendar, force: Boolean = false) = launchCoroutine {
        val range = startDate.startOfMonth()..endDate.endOfMonth()

        // calendarHistory records start-of-month dates already fetched by an upward preload.
        // Finding one means this month was preloaded before.
        val previouslyLoadedMonth = calendarHistory.firstOrNull { it == startDate.startOfMonth() }
        title = range.startCalendar.time.formatDate(monthHeadingFormat)

        // Load again when the range changed, a refresh is forced or a not yet loaded earlier month is preloaded
        if (lastEventsRequestRange != range || force || (previouslyLoadedMonth == null && preloadPrevious)) {
            // Stored before the fetch, so focus calls made while it runs see the same range and
            // skip a duplicate request.
            lastEventsRequestRange = range

            // Marks the month only on the preload path, so later upward scrolls into the same
            // month do not count it as new.
            if (previouslyLoadedMonth == null && preloadPrevious) {
                calendarHistory.add(startDate.startOfMonth())
            }

            val scheduleResponse = fetchScheduleData(range, force)
            updateEvents(scheduleResponse, force)
        }
    }


    /**
     * A forced refresh passes events to the update methods, because they may already be shown.
     * Otherwise they are added. The map gets games, trainings and club events only, so birthdays
     * and payments never reach it.
     */
    fun updateEvents(scheduleResponse: ScheduleResponse, force: Boolean) {
        if (force) {
            updateEventsToScheduleList(scheduleResponse)
            updateEventsToCalendar(scheduleResponse)
            updateEventsToScheduleMap(scheduleResponse)
        } else {
            addEventsToScheduleList(scheduleResponse)
            addEventsToCalendar(scheduleResponse)
            addEventsToScheduleMap(scheduleResponse)
        }
    }

    /**
     * Each event type goes to the calendar in the same fixed order: games, birthdays, payments,
     * trainings, club events.
     */
    private fun updateEventsToCalendar(scheduleResponse: ScheduleResponse) {
        scheduleResponse.games.forEach { event -> calendarView.updateEvent(event) }
        scheduleResponse.birthdays.forEach { event -> calendarView.updateEvent(event) }
        scheduleResponse.payments.forEach { event -> calendarView.updateEvent(event) }
        scheduleResponse.trainings.forEach { event -> calendarView.updateEvent(event) }
        scheduleResponse.clubEvents.forEach { event -> calendarView.updateEvent(event) }
    }

    private fun addEventsToCalendar(scheduleResponse: ScheduleResponse) {
        scheduleResponse.games.forEach { event -> calendarView.addEvent(event) }
        scheduleResponse.birthdays.forEach { event -> calendarView.addEvent(event) }
        scheduleResponse.payments.forEach { event -> calendarView.addEvent(event) }
        scheduleResponse.trainings.forEach { event -> calendarView.addEvent(event) }
        scheduleResponse.clubEvents.forEach { event -> calendarView.addEvent(event) }
    }

    private fun addEventsToScheduleMap(scheduleResponse: ScheduleResponse) {
        scheduleResponse.games.forEach { event -> mapFragment?.addEvent(event) }
        scheduleResponse.trainings.forEach { event -> mapFragment?.addEvent(event) }
        scheduleResponse.clubEvents.forEach { event -> mapFragment?.addEvent(event) }
    }

    private fun updateEventsToScheduleMap(scheduleResponse: ScheduleResponse) {
        scheduleResponse.games.forEach { event -> mapFragment?.updateEvent(event) }
        scheduleResponse.trainings.forEach { event -> mapFragment?.updateEvent(event) }
        scheduleResponse.clubEvents.forEach { event -> mapFragment?.updateEvent(event) }
    }

    private fun addEventsToScheduleList(scheduleResponse: ScheduleResponse) {
        listAdapter.addEvents(scheduleResponse.games)
        listAdapter.addEvents(scheduleResponse.birthdays)
        listAdapter.addEvents(scheduleResponse.payments)
        listAdapter.addEvents(scheduleResponse.trainings)
        listAdapter.addEvents(scheduleResponse.clubEvents)
    }

    /**
     * The forced-refresh path for the list passes the fetched events to removeEvents.
     * onActivityResult applies edited events with the same call.
     */
    private fun updateEventsToScheduleList(scheduleResponse: ScheduleResponse) {
        listAdapter.removeEvents(scheduleResponse.games)
        listAdapter.removeEvents(scheduleResponse.birthdays)
        listAdapter.removeEvents(scheduleResponse.payments)
        listAdapter.removeEvents(scheduleResponse.trainings)
        listAdapter.removeEvents(scheduleResponse.clubEvents)
    }

    /**
     * Splits the range into one-month pieces and loads each piece with ScheduleLoader on
     * Dispatchers.Default. It waits for all of them, then folds the successful results into one
     * ScheduleResponse. A failed month is dropped without any error being shown.
     */
    suspend fun fetchScheduleData(range: CalendarRange,
                                  forceCacheRefresh: Boolean = false): ScheduleResponse {


        // The spinner only shows for normal loads. During an upward preload it stays hidden.
        refreshIndicator.setRefreshing(preloadPrevious == false)

        // One request per month of the range, run in parallel
        val responses: List<ServiceResponse<ScheduleResponse>> = range.byMonths(1)
                .map { month ->
                    GlobalScope.async(Dispatchers.Default) {
                        ScheduleLoader(this@ScheduleActivity, month, forceCacheRefresh).loadInBackground()
                    }
                }
                .awaitAll()

        refreshIndicator.setRefreshing(false)

        // The fold starts from an empty ScheduleResponse and appends each month's lists to it. The
        // response is filtered and collected in month order.
        val scheduleResponse: ScheduleResponse = responses
                .filter {
                    it.isOkWithResult
                }
                .map {
                    it.result
                }
                .fold(ScheduleResponse()) { totalScheduleResponse, response ->

                    response.birthdays.removeAll(OwnBirthdayFilter(this@ScheduleActivity))

                    // Payments whose item has a non-empty team balance are also turned into team
                    // payment events. A payment with both balances can therefore appear twice,
                    // once as a levy event and once as a personal payment.
                    val levyEvents = response.payments
                            .filter {
                                !it.paymentItem?.teamBalanceAmount.isNullOrEmpty()
                            }
                            .map {
                                it.toNewTeamPaymentEvent()
                            }

                    // Payments with a personal balance; for admins the balance must also be above zero
                    val personalPayments = response.payments
                            .filter {
                                (!it.isBeingViewedByTeamAdmin || it.paymentItem!!.personalBalanceAmountCents > 0)
                                        && !it.paymentItem?.personalBalanceAmount.isNullOrEmpty()
                            }

                    // Adds the levy events before the personal ones. Birthdays are appended after
                    // the own-birthday removal above.
                    totalScheduleResponse.payments.addAll(levyEvents)
                    totalScheduleResponse.payments.addAll(personalPayments)
                    totalScheduleResponse.birthdays.addAll(response.birthdays)
                    totalScheduleResponse.games.addAll(response.games)
                    totalScheduleResponse.trainings.addAll(response.trainings)
                    totalScheduleResponse.clubEvents.addAll(response.clubEvents)

                    totalScheduleResponse
                }

        return scheduleResponse
    }

    /**
     * Start-of-month dates of months fetched by upward preloading. It only grows while the
     * activity lives.
     */
    private var calendarHistory: MutableList<Calendar> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read from the launching intent before super.onCreate runs, and defaults to true when the
        // extra is missing.
        menuAvailable = intent.getBooleanExtra("MENU_AVAILABLE", true)

        super.onCreate(savedInstanceState)
        progressDialog = AsyncProgressDialog(this)
        setContentView(R.layout.activity_schedule)
        setSupportActionBar(toolbar)
        // Starts the teams loader (id 1). Its result reaches onLoadComplete through
        // loaderCallbackHandler, and id 3 is routed to profilesLoaderCallback.
        supportLoaderManager.initLoader(1, null, this)
        loaderCallbackHandler.addListener(1, this)
        loaderCallbackHandler.addListener(3, profilesLoaderCallback)
        // The calendar and list must be set up before initView, because initView calls
        // onDateSelected, which uses both. initMap attaches the bottom sheet before initView picks
        // the content index.
        initCalendar()
        initScheduleList()
        initFab()
        initMap()
        initView()
        handleMigration()
    }

    /**
     * Menu items with a custom action view do not trigger onOptionsItemSelected on their own. So
     * each action view's click is routed there by hand.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        menuInflater.inflate(R.menu.menu_schedule, menu)

        menu?.findItem(R.id.menuMapToggle)?.let { item ->
            MenuItemCompat.getActionView(item).setOnClickListener {
                onOptionsItemSelected(item)
            }
        }

        menu?.findItem(R.id.menuToToday)?.let { item ->
            MenuItemCompat.getActionView(item).setOnClickListener {
                onOptionsItemSelected(item)
            }
        }

        // Kept for use outside the menu callbacks. Neither view is read elsewhere in this class.
        todayActionView = menu?.findItem(R.id.menuToToday)?.actionView
        toggleActionView = menu?.findItem(R.id.menuMapToggle)?.actionView

        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {

        // The toggle shows the view it would switch to: in list mode it shows the location icon
        // with the map-view title, and in map mode the list icon with the list-view title.
        menu?.findItem(R.id.menuMapToggle)?.actionView?.findViewById<FontIconView>(R.id.badgeIconLayoutIcon)?.setText(if (activeContentIndex == LIST_INDEX) R.string.ic_location else R.string.ic_list)
        menu?.findItem(R.id.menuMapToggle)?.title = lang.getString(if (activeContentIndex == LIST_INDEX) R.string.map_view else R.string.list_view)
        menu?.findItem(R.id.menuToToday)?.actionView?.findViewById<FontIconView>(R.id.badgeIconLayoutIcon)?.setText(R.string.ic_today_summary)

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        return when (item?.itemId) {
            R.id.menuMapToggle -> runThenTrue {
                // Flips between the two content indices through the delegated property.
                // runThenTrue reports the item as handled.
                activeContentIndex = if (activeContentIndex == LIST_INDEX) MAP_INDEX else LIST_INDEX
                val analyticsAction = if (activeContentIndex == LIST_INDEX) "Show Map" else "Show List"
                AnalyticsTracker.newEventBuilder()
                        .setCategory("Schedule")
                        .setAction(analyticsAction).sendHitInContext(this)
            }
            R.id.menuToToday -> runThenTrue {
                onDateSelected(today)
                AnalyticsTracker.newEventBuilder().setCategory("Schedule").setAction("Go to Today").sendHitInContext(this)
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Records the screen view each time the screen comes to the foreground.
     */
    override fun onResume() {
        super.onResume()

        AnalyticsTracker.trackScreen("Schedule", this)
    }

    /**
     * The refresh receiver is only registered between onStart and onStop, so sync broadcasts sent
     * while the screen is stopped are not received.
     */
    override fun onStart() {
        super.onStart()

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(onBroadcastEventPullToRefresh, IntentFilter(BackgroundSyncJobIntentService.ACTION_SCHEDULE_REFRESH_COMPLETE))
    }

    override fun onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onBroadcastEventPullToRefresh)
        super.onStop()
    }

    /**
     * While the migration flag is set, an explanation dialog is shown. Confirming it clears the
     * flag, refreshes the drawer list and starts the walkthrough.
     */
    fun handleMigration() {
        if (prefs.isScheduleV3Migrating) {

            AlertDialogFragment.Builder()
                    .setTitle(lang.getString(R.string.schedule_v3_migration_dialog_title))
                    .setMessage(lang.getString(R.string.schedule_v3_migration_dialog_text))
                    .setPositiveButton(lang.getString(R.string.got_it))
                    .setPositiveListener {
                        prefs.isScheduleV3Migrating = false
                        drawerList.refresh()
                        startWalkthrough()
                    }.build()
                    .show(supportFragmentManager, Companion.getClassName())

        }

    }

    /**
     * Sets the initial title and date, picks the content view, wires the pro and navbar callbacks,
     * and sets up the pull-to-refresh indicator.
     */
    private fun initView() {

        title = Date().formatDate(monthHeadingFormat)
        onDateSelected(today)

        val preferences = prefs.scheduleViewAndMap

        // The list wins when either the extra or the saved preference asks for it. The map is
        // chosen only when the extra asks for MAP and the preference is not LIST. With no extra
        // (-1) and no list preference, the list is used.
        activeContentIndex = intent.getIntExtra(EXTRA_INITIAL_CONTENT_INDEX, -1).let {
            when {
                it == LIST_INDEX -> LIST_INDEX
                preferences.second == LIST_INDEX -> LIST_INDEX
                it == MAP_INDEX -> MAP_INDEX
                else -> return@let LIST_INDEX
            }
        }

        // The pro switcher opens the upsell dialog with the default calendar text.
        proSwitcher.setOnProClickedListener {
            showScheduleGoProDialog()
        }

        appbar.setOnContextualNavbarToggled { show: Boolean ->
            show.invokeIf {
                AnalyticsTracker.newEventBuilder()
                        .setCategory("Schedule")
                        .setAction("Show Calendar").sendHitInContext(this)
            }
        }

        // Swipe to refresh is turned off, so the indicator only moves when fetchScheduleData sets
        // it.
        refreshIndicator.isEnabled = false
        refreshIndicator.setColorSchemeResources(R.color.dodger_blue)
    }

    /**
     * Shows the pro upsell, using the calendar text when no text is given. After an upgrade the
     * activity restarts with its own intent, so initCalendar picks the calendar mode again with
     * the new pro flags.
     */
    private fun showScheduleGoProDialog(text: String? = null) {
        ProDialogs.newInstance(text ?: lang.getString(R.string.teamstuff_pro_schedule_calendar_flavour), null, "Schedule - Calendar") { result: Int ->
            if (result == ProDialogs.RESULT_UPGRADED) {
                finish()
                startActivity(intent)
            }
        }.show(supportFragmentManager, getClassName())
    }

    private fun initMap() {
        mapFragment?.attachBottomSheet(bottomSheet)
    }

    /**
     * Wires the list's layout manager, animations and scroll listeners, then attaches the adapter
     * and starts in the middle of its items.
     */
    private fun initScheduleList() {
        scheduleList.layoutManager = scheduleListLayoutManager

        // Disable change animations
        (scheduleList.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // The adapter's header listener goes first, before the listener that loads data when
        // scrolling stops.
        scheduleList.addOnScrollListener(listAdapter.createHeaderScrollListener(scheduleListLayoutManager))
        scheduleList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When scrolling stops, the dates of the first and last visible rows become
                    // the focus range, and the first date becomes the selection. The selection is
                    // flagged as coming from the list so the list does not scroll again.
                    val firstPosition = scheduleListLayoutManager.findFirstVisibleItemPosition()
                    val lastPosition = scheduleListLayoutManager.findLastVisibleItemPosition()

                    listAdapter.getDateAt(firstPosition).letPairValues(listAdapter.getDateAt(lastPosition)) { start, end ->
                        onFocusDateRange(start, end)
                        onDateSelected(start, selectedFromList = true)
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Remembers the direction of the latest scroll step. Only an upward step enables
                // preloading of an earlier month in onFocusDateRange.
                preloadPrevious = dy < 0
            }
        })

        scheduleList.adapter = listAdapter
        // Scrolls to the middle item, so both earlier and later dates can be reached by scrolling.
        scheduleList.scrollToPosition(listAdapter.itemCount / 2)
    }

    private fun initCalendar() {

        // Pro subscribers and members in pro onboarding get the month grid. Everyone else gets the
        // week strip.
        calendarView.setMode(if (prefs.isProSubscribed) {
            CalendarView.ViewMode.MONTH
        } else if (prefs.isProMemberOnboarding) {
            CalendarView.ViewMode.MONTH
        } else {
            CalendarView.ViewMode.WEEK
        })


        // Calendar taps and page changes both select the date, flagged as coming from the calendar
        // so the calendar is not told to select it again.
        calendarView.setCalendarViewListener(object : CalendarView.CalendarViewListener {
            override fun onDateSelected(date: Calendar) {
                this@ScheduleActivity.onDateSelected(date, selectedFromCalendar = true)

                AnalyticsTracker.newEventBuilder()
                        .setCategory("Schedule")
                        .setAction("Select Date").sendHitInContext(this@ScheduleActivity)
            }

            override fun onFocusedDateChanged(date: Calendar) {
                this@ScheduleActivity.onDateSelected(date, selectedFromCalendar = true)

                // The analytics value is the page offset from the calendar's center page: negative
                // for earlier pages, positive for later ones.
                AnalyticsTracker.newEventBuilder()
                        .setCategory("Schedule")
                        .setAction("Calendar Scrolled")
                        .setValue((calendarView.selectedPage - calendarView.PAGE_CENTER).toLong()).sendHitInContext(this@ScheduleActivity)
            }
        })
    }

    /**
     * Runs once from onCreate and again after admin rights are found, replacing the menu entries.
     * The FAB is only visible in list mode.
     */
    private fun initFab() {
        val fabMenuList = if (showFabAdminItems) fabAdminMenuList else fabMenuList

        fabCoordinator.attachFader(fader)
        fabCoordinator.attachToggleFab(fab)
        fabCoordinator.setMenuEntries(fabMenuList, this)

        fab.setVisibleOrGone(activeContentIndex == LIST_INDEX)
    }

    /**
     * Dispatches on the request codes used above: 6008 score edit, 6030 event screen, 6010 create
     * event, 6015 mass delete. Any other code goes to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            6008 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val updatedScore = data?.getParcelableExtra<GameScoreUpdateRequest?>(ChangeScoreActivity.scoreInfoKey)
                    updatedScore?.let {
                        mapFragment?.updateScore(updatedScore)

                        // The map always receives the new score. The list row is only patched when
                        // the event is in the adapter, and is otherwise left alone.
                        val event = listAdapter.findEvent(it.id)?.second as? ScheduleEvent ?: return@let

                        event.ourScore = updatedScore.ourScore
                        event.theirScore = updatedScore.theirScore
                        event.scoreCurrentAt = updatedScore.scoreCurrentAt
                        event.result = updatedScore.result

                        listAdapter.notifyItemChanged(listAdapter.indexOfEvent(it.id))
                    }
                }
            }
            // A deletion removes the event everywhere, drops its month's cache and scrolls to its
            // date. An edit passes the event to removeEvents, the same call the forced-refresh
            // path uses.
            6030 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val updatedEvent: ScheduleEvent? = data?.getParcelableExtra(EventActivity.EXTRA_EVENT)
                    val isDeletion = data?.getBooleanExtra(EventActivity.EXTRA_IS_DELETED, false)

                    if (updatedEvent != null) {
                        if (isDeletion == true) {
                            listAdapter.removeEvent(updatedEvent.id)
                            calendarView.removeEvent(updatedEvent.id, updatedEvent.dateAndTime)
                            clearCacheByMonth(updatedEvent.dateAndTime.toCalendar())

                            listAdapter.scrollToDate(updatedEvent.dateAndTime.toCalendar(), scheduleList)
                        } else {
                            listAdapter.removeEvents(listOf(updatedEvent))
                        }
                    }
                }
            }

            6010 -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The new event's date, defaulting to 0 when the extra is missing. Its
                        // month's cache is cleared before the forced refresh, so the new event is
                        // not hidden by a cached response.
                        val eventDate = data.getLongExtra("date_data", 0)
                        val calendarFocusedDate = Date(eventDate).toCalendar()
                        clearCacheByMonth(calendarFocusedDate)
                        listAdapter.scrollToDate(calendarFocusedDate, scheduleList)
                        refreshVisibleData(clearCache = true)
                    }
                }
            }

            6015 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val deletedIds: List<String> = data?.getStringArrayListExtra(DeleteScheduleEventsActivity.EXTRA_RESULT_EVENT_IDS) ?: listOf()
                    val deletedDates: List<Date> = data?.getLongArrayExtra(DeleteScheduleEventsActivity.EXTRA_RESULT_EVENT_DATES)?.map { Date(it) } ?: listOf()
                    // The id and date extras are used as parallel arrays: the i-th date belongs to
                    // the i-th id. Each deleted event's month cache is cleared.
                    for (i in deletedIds.indices) {
                        listAdapter.removeEvent(deletedIds[i])
                        calendarView.removeEvent(deletedIds[i], deletedDates[i])
                        clearCacheByMonth(deletedDates[i].toCalendar())
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Re-fetches the span the list has loaded. With clearCache set, the fetch is forced, bypassing
     * the skip check and requesting fresh data.
     */
    fun refreshVisibleData(clearCache: Boolean = false) = launchCoroutine {
        onFocusDateRange(listAdapter.startDate, listAdapter.endDate, force = clearCache)
    }

    /**
     * Clears the cache entry keyed by the events-for-range URL for the date's whole calendar
     * month. For 17 May, the start and end of May are formatted with ScheduleLoader.dateFormat.
     */
    private fun clearCacheByMonth(focusedDate: Calendar) {
        val startEndString = focusedDate.startOfMonth().time.formatDate(ScheduleLoader.dateFormat)
        val endEndString = focusedDate.endOfMonth().time.formatDate(ScheduleLoader.dateFormat)
        HttpCacheService.clearByKey(this, EventService.eventsForRangeUrl(startEndString, endEndString))
    }

    /**
     * Every title assignment in this class, including the month headings, goes into the custom app
     * bar title view.
     */
    override fun setTitle(title: CharSequence?) {
        appbarTitle.setText(title)
    }

    /**
     * Any index other than LIST_INDEX or MAP_INDEX is ignored.
     */
    fun setContentIndex(displayIndex: Int) {
        if (displayIndex == LIST_INDEX) {
            setListActive()
        } else if (displayIndex == MAP_INDEX) {
            setMapActive()
        }
    }

    fun setListActive() {
        mapFragment?.view?.setVisibleOrGone(false)
        scheduleList.setVisibleOrGone(true)
        bottomSheet.setVisibleOrGone(false)

        AnalyticsTracker.newEventBuilder()
                .setCategory("Schedule")
                .setAction("Date Change")
                .setLabel("List View").sendHitInContext(this)
    }

    /**
     * Shows the map and bottom sheet, hides the list, and tells the fragment it is now visible.
     */
    fun setMapActive() {
        mapFragment?.view?.setVisibleOrGone(true)
        scheduleList.setVisibleOrGone(false)
        bottomSheet.setVisibleOrGone(true)
        mapFragment?.onShown()

        AnalyticsTracker.newEventBuilder()
                .setCategory("Schedule")
                .setAction("Date Change")
                .setLabel("Map View").sendHitInContext(this)
    }

}

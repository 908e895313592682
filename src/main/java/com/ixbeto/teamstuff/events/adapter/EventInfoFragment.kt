/*
 * Displays one event's details in a RecyclerView through an EventDetailAdapter and acts on that
 * adapter's callbacks for attendance, comments, scores, duties, reminders and directions. The
 * event comes from the base class through loader 7, and onEventLoaded builds or refreshes the
 * adapter. Local edits change the shared event, update the adapter, and re-broadcast the event to
 * the other listeners of key 7 on loadingStateManager before being saved. Edit, score, duty and
 * cancel screens are started for results with request codes 6010, 6008, 6011 and 6031, and
 * onActivityResult merges what they return into the same event.
 */
package com.ixbeto.teamstuff.events.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.Snackbar
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.actions.DirectionsClickListener
import com.ixbeto.teamstuff.dialogs.FormDialogBuilder
import com.ixbeto.teamstuff.dialogs.ProDialogs
import com.ixbeto.teamstuff.duties.TransferDutyActivity
import com.ixbeto.teamstuff.events.AttendanceRemindDialog
import com.ixbeto.teamstuff.events.BaseEventFragment
import com.ixbeto.teamstuff.events.CancelEventActivity
import com.ixbeto.teamstuff.events.CreateOrEditEventActivity
import com.ixbeto.teamstuff.events.EventActivity
import com.ixbeto.teamstuff.events.score.ChangeScoreActivity
import com.ixbeto.teamstuff.events.score.ChangeScoreFragment
import com.ixbeto.teamstuff.model.Duty
import com.ixbeto.teamstuff.model.RosterEntry
import com.ixbeto.teamstuff.model.data.Event
import com.ixbeto.teamstuff.model.ui.ourScoreOrZero
import com.ixbeto.teamstuff.model.ui.theirScoreOrZero
import com.ixbeto.teamstuff.schedule.AttendancePickedListener
import com.ixbeto.teamstuff.schedule.AttendanceSheet
import com.ixbeto.teamstuff.service.HttpCacheService
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback
import com.ixbeto.teamstuff.service.request.GameScoreUpdateRequest
import com.ixbeto.teamstuff.service.resources.EventService
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.ui.listener.RosterDelayHandler
import com.ixbeto.teamstuff.ui.view.FabMenuCoordinator
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.Preferences
import com.ixbeto.teamstuff.util.getClassName
import com.ixbeto.teamstuff.util.launchCoroutine
import com.ixbeto.teamstuff.util.sendHitInContext
import com.ixbeto.teamstuff.util.startForResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.Dispatchers

class EventInfoFragment : BaseEventFragment(),
        EventDetailAdapter.Listener,
        ChangeScoreFragment.ScoreListener,
        AttendancePickedListener {

    /**
     * Applies the picked status to the entry and to the matching entry in event.rosterEntries,
     * found by id, so both copies agree. The event is broadcast to the other key 7 listeners,
     * leaving out this fragment and the EventActivity, before the save starts.
     */
    override fun onAttendancePicked(rosterEntry: RosterEntry, status: Int) {
        rosterEntry.attendanceStatus = status
        event.rosterEntries.firstOrNull { rosterEntry.id == it.id }?.attendanceStatus = status

        adapter?.onRosterEntryChanged(rosterEntry)
        loadingStateManager.notifyLoadCompleteExcept(7, ServiceResponse<Event>().also { it.result = event },
                this, activity as? EventActivity)
        launchRosterUpdate(rosterEntry)
    }

    // Saves the roster entry in the background and reports the outcome in a snackbar
    private fun launchRosterUpdate(entry: RosterEntry): Job {
        // Only the network call runs on Dispatchers.Default; the snackbars run in the coroutine's
        // own context. A response that is not ok is thrown so it shares the failure snackbar with
        // real exceptions. view is checked because the fragment may have lost its view by the time
        // the save ends.
        return launchCoroutine {
            try {
                val response = async(Dispatchers.Default) {
                    EventService.updateRosterEntry(context, entry)
                }.await()
                if (response.isOk) {
                    view?.let {
                        Snackbar.make(it, lang.getString(R.string.attendance_saved), Snackbar.LENGTH_SHORT).show()
                    }
                } else throw Exception()
            } catch (e: Exception) {
                view?.let {
                    Snackbar.make(it, lang.getString((R.string.save_failed)), Snackbar.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onRosterEntryClicked(rosterEntry: RosterEntry) {
        // The sheet gets this fragment as its listener, so the chosen status comes back through
        // onAttendancePicked.
        AttendanceSheet.newInstance(rosterEntry, this).show(fragmentManager, AttendanceSheet.TAG)
        AnalyticsTracker.newEventBuilder()
                .setCategory("Events")
                .setAction("Change Attendance Status").sendHitInContext(context)
    }


    /**
     * Key that both the comment field and the submit listener use, so the typed text can be read
     * back from the dialog's result bundle.
     */
    val commentKey = "COMMENT_DIALOG_DATA"

    override fun onCommentClicked(rosterEntry: RosterEntry) {
        // The validator returns null for every input, and the field is prefilled with the entry's
        // current comment.
        FormDialogBuilder(context)
                .addMultilineField(lang.getString(R.string.add_comment),
                        commentKey, rosterEntry.comment, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
                        FormDialogBuilder.Validator { null })
                .build(lang.getString(R.string.add_comment), lang.getString(R.string.save), lang.getString(R.string.cancel),
                        FormDialogBuilder.SubmitListener {
                            AnalyticsTracker.newEventBuilder()
                                    .setCategory("Events")
                                    .setAction("Change Attendance Comment").sendHitInContext(context)
                            // Follows the same order as attendance changes: update both entry
                            // copies, refresh the row, queue the save, then broadcast the event.
                            // Unlike attendance, the save is not immediate; it goes through the
                            // delayed handler.
                            rosterEntry.comment = it.getString(commentKey)
                            event.rosterEntries.firstOrNull { rosterEntry.id == it.id }?.comment = rosterEntry.comment

                            adapter?.onRosterEntryChanged(rosterEntry)
                            handler.sendDelayedEntry(rosterEntry)
                            loadingStateManager.notifyLoadCompleteExcept(7, ServiceResponse<Event>().also { it.result = event },
                                    this, activity as? EventActivity)
                        }
                )
                .show()
    }

    // Roster entries posted here are saved once the delay has passed
    private val handler = RosterDelayHandler(Handler.Callback {
        (it.obj as? RosterEntry)?.let { rosterEntry ->
            context?.also { context ->
                EventService.updateRosterEntry(context, rosterEntry, object : TeamstuffCallback<RosterEntry>() {
                    // A match needs the same memberId and a null id, so only a member entry
                    // without an id is swapped for the server's copy. For example, with no id on
                    // member entry 2, that list slot gets the result and adapter row
                    // toMemberPosition(2) is redrawn.
                    override fun onSuccess(response: ServiceResponse<RosterEntry>?) {
                        val index = event.memberRosterEntries.indexOfFirst {
                            it.memberId == response?.result?.memberId && it.id == null
                        }
                        if (index != -1) {
                            response?.result?.also {
                                (event.memberRosterEntries as MutableList<RosterEntry>)[index] = it
                                adapter?.notifyItemChanged(adapter?.toMemberPosition(index) ?: 0)
                            }
                        }
                        // The same swap is done in event.rosterEntries, so both lists hold the
                        // server's copy with its id.
                        val entry = event.rosterEntries?.indexOfFirst {
                            it.memberId == response?.result?.memberId && it.id == null
                        }?.takeUnless { it == -1 }
                        entry?.also { event.rosterEntries[it] = response?.result }
                    }

                    override fun onFailure(response: ServiceResponse<RosterEntry>?) {
                        view?.let {
                            Snackbar.make(it, lang.getString(R.string.save_failed), Snackbar.LENGTH_SHORT).show()
                        }
                    }

                })
            }
        }
        // Returning true marks the message as handled by this callback.
        true
    })

    /**
     * All four values are stored on the event, but only the two scores are pushed to the adapter.
     */
    override fun onScoreUpdated(ourScore: String, theirScore: String, result: String, scoreCurrentAt: String) {
        event.ourScore = ourScore
        event.theirScore = theirScore
        event.result = result
        event.scoreCurrentAt = scoreCurrentAt
        adapter?.setScores(
                ourScore,
                theirScore
        )
    }

    /**
     * Read-only view of adapterInternal, which stays null until onEventLoaded creates it.
     */
    val adapter get() = adapterInternal

    /**
     * These ids match the positions of the edit and cancel items in fabMenuItems, which is how
     * onFabMenuItemClicked tells them apart.
     */
    private var editMenuItemId = 0
    private val cancelMenuItemId = 1

    private var adapterInternal: EventDetailAdapter? = null

    /**
     * Callbacks to the host for actions this fragment does not handle itself: a deleted event and
     * the four summary shortcuts.
     */
    interface EventActionListener {
        fun onEventDeleted(event: Event)
        fun onShowRoster()
        fun onShowLocation()
        fun onShowDuties()
        fun onShowScore()

    }

    var listener: EventActionListener? = null

    /**
     * Each of these four adapter callbacks is passed to exactly one listener method and does
     * nothing else.
     */
    override fun onComingClicked(event: Event) {
        listener?.onShowRoster()
    }

    override fun onNotComingClicked(event: Event) {
        listener?.onShowLocation()
    }

    override fun onUnconfirmedClicked(event: Event) {
        listener?.onShowDuties()
    }

    override fun onRosteredOffClicked(event: Event) {
        listener?.onShowScore()
    }

    companion object Factory {
        /**
         * Only the event id and the forfeit flag go in the arguments Bundle. The listener and the
         * FAB delegate are assigned as plain fields on the instance.
         */
        fun create(eventId: String,
                   hasForfeited: Boolean,
                   fabMenuDelegate: FabMenuCoordinator.MenuBinder,
                   summaryClickListener: EventActionListener): EventInfoFragment {
            return EventInfoFragment().also {
                it.listener = summaryClickListener
                it.arguments = Bundle(1).apply {
                    putString(BaseEventFragment.eventIdKey, eventId)
                    putBoolean(BaseEventFragment.ARG_HAS_FORFEITED, hasForfeited)
                }
                it.fabMenuDelegate = fabMenuDelegate
            }
        }
    }

    override fun onRemindClicked(event: Event) {
        AnalyticsTracker.newEventBuilder()
                .setCategory("Events")
                .setAction("Remind Unconfirmed").sendHitInContext(context)
        // The dialog is shown in the child fragment manager, tagged with the dialog's class name.
        AttendanceRemindDialog.companion.newInstance(eventId, event.eventType).show(childFragmentManager, AttendanceRemindDialog.companion.getClassName())
    }

    override fun onDutyChanged(event: Event, duty: Duty) {
        AnalyticsTracker.newEventBuilder()
                .setCategory("Events")
                .setAction("Transfer Duty").sendHitInContext(context)

        // The transfer screen's result comes back in onActivityResult under 6011, where it is
        // attached to the matching duty.
        startForResult(Intent(context, TransferDutyActivity::class.java).apply {
            putExtra("EXTRA_DUTY", duty)
            putExtra("EXTRA_TEAM", event.team)
            putExtra("EXTRA_EVENT", event)
        }, 6011)
    }

    override fun onEventEditClicked(event: Event) {
        AnalyticsTracker.newEventBuilder()
                .setCategory("Events")
                .setAction("Change Score").sendHitInContext(context)
        // The score screen receives a GameScoreUpdateRequest built from the event, and its result
        // is merged under 6008.
        startForResult(Intent(context, ChangeScoreActivity::class.java).apply {
            putExtra(ChangeScoreActivity.scoreInfoKey, GameScoreUpdateRequest(event))
            putExtra(ChangeScoreActivity.eventOppositionKey, event.opposition)
            putExtra(ChangeScoreActivity.eventDateKey, event.whistleTime)
        }, 6008)
    }

    override fun onLocationClicked(event: Event) {
        AnalyticsTracker.newEventBuilder()
                .setCategory("Events")
                .setAction("Map Directions").sendHitInContext(context)
        // Reuses the click listener's logic by calling onClick directly with the fragment's root
        // view.
        DirectionsClickListener(context, event.locationData, event.address).onClick(view)
    }

    override fun onFabMenuItemClicked(menuItemId: Int) {

        if (menuItemId == editMenuItemId) {

            AnalyticsTracker.newEventBuilder()
                    .setCategory("Events")
                    .setAction("Edit Event").sendHitInContext(context)
            startForResult(Intent(context, CreateOrEditEventActivity::class.java).apply {
                putExtra("event_type", eventType)
                putExtra("event_data", event)
            }, clearTop = false, newTask = false,
                    animationIn = R.anim.abc_slide_in_bottom,
                    animationOut = R.anim.abc_fade_out,
                    request = 6010)

        } else if (menuItemId == cancelMenuItemId) {

            // Users without pro access get an upgrade dialog in place of the cancel screen. After
            // an upgrade the activity is finished and restarted with its own intent.
            val preferences = Preferences.getInstance(context)
            if (!preferences.hasProAccess()) {
                ProDialogs.newInstance(lang.getString(R.string.teamstuff_pro_today_cancel_event_flavour), null, "Cancel Event") {
                    if (it == ProDialogs.RESULT_UPGRADED) {
                        activity!!.finish()
                        startActivity(activity!!.intent)
                    }
                }.show(fragmentManager, ProDialogs.getClassName())
            } else {
                // The action flips the current state: a cancelled event is restored, and any other
                // event is cancelled.
                val cancel: Boolean = !event.isCancelled
                val std = if (cancel) {
                    "Cancel Event"
                } else {
                    "Restore Event"
                }
                AnalyticsTracker.newEventBuilder()
                        .setCategory("Events")
                        .setAction(std).sendHitInContext(context)
                startForResult(Intent(context, CancelEventActivity::class.java).apply {
                    putExtra(CancelEventActivity.companion.eventDataKey, event)
                    putExtra(CancelEventActivity.companion.cancelEventKey, cancel)
                    putExtra(CancelEventActivity.companion.trainingKey, eventType)
                }, clearTop = false, newTask = false,
                        animationIn = R.anim.abc_slide_in_bottom,
                        animationOut = R.anim.abc_fade_out,
                        request = 6031)
            }
        }
    }

    override val fabMenuItems: List<Pair<Int, Int>> get() {
        // Only team admins get the edit and the cancel (or restore) items, at editMenuItemId and cancelMenuItemId.
        return if (event.isBeingViewedByTeamAdmin) {
            // Label and icon follow the state and the type: a cancelled training gives
            // restore_training with ic_undo, and an active game gives cancel_game with ic_close.
            listOf(R.string.edit to R.string.ic_edit,
                    (if (event.isCancelled) (if (eventType) R.string.restore_training else R.string.restore_game)
                    else if (eventType) R.string.cancel_training else R.string.cancel_game) to if (event.isCancelled) R.string.ic_undo else R.string.ic_close)
        } else emptyList()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The loader starts only when the page is visible, added, not detached, and its list has
        // no adapter yet, so going back to an already filled page does not reload it.
        if (isVisibleToUser && isAdded && !isDetached) {
            if (view?.findViewById<RecyclerView>(R.id.recycler)?.adapter == null) {
                loaderManager.initLoader(7, null, this)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            6008 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val scoreUpdate: GameScoreUpdateRequest? = data?.getParcelableExtra(ChangeScoreActivity.scoreInfoKey)

                    // The score is applied only when the result belongs to the event shown here.
                    // Missing scores are shown as zero through the OrZero helpers.
                    if (scoreUpdate?.id == event.id) {
                        event.ourScore = scoreUpdate?.ourScore
                        event.theirScore = scoreUpdate?.theirScore
                        event.scoreCurrentAt = scoreUpdate?.scoreCurrentAt
                        event.result = scoreUpdate?.result

                        adapter?.setScores(
                                event.ourScoreOrZero(),
                                event.theirScoreOrZero()
                        )
                    }
                }
            }
            6010 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The calendar cache is cleared before anything else, so other screens do not
                    // show the pre-edit event. A deleted event is handed to the listener;
                    // otherwise the page reloads.
                    HttpCacheService.clearByTag(context!!, HttpCacheService.CACHE_TAG_CALENDAR)
                    if (data?.getBooleanExtra("event_is_deleted", false) == true) {
                        listener?.onEventDeleted(event)
                    } else {
                        onRefresh()
                    }
                }
            }
            6011 -> {
                if (resultCode == Activity.RESULT_OK) {
                    data?.getParcelableExtra<Duty.DutyTransfer>("EXTRA_DUTY_RESULT").also {
                        // The duty is looked up by the transfer's duty id, with an empty string
                        // when there is no transfer. A duty with no transfer list gets a new
                        // one-element list, and otherwise the transfer is appended.
                        val duty = event.duties.firstOrNull { duty -> duty.id == (it?.duty?.id ?: "") }
                        if (duty?.dutyTransfers == null && it != null) {
                            duty?.also { target ->
                                target.dutyTransfers = ArrayList<Duty.DutyTransfer>(1).apply {
                                    add(it)
                                }
                            }
                        } else {
                            duty?.dutyTransfers?.add(it)
                        }
                        duty?.also { adapter?.updateDuty(it) }
                    }
                    // The event is broadcast without an activity exclusion here, unlike in the
                    // attendance and comment paths.
                    loadingStateManager.notifyLoadCompleteExcept(7, ServiceResponse<Event>().also { resp ->
                        resp.result = event
                    }, this)
                }
            }
            6031 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The event returned by the cancel screen is broadcast first, and then the
                    // page reloads from the server.
                    data?.getParcelableExtra<Event>(CancelEventActivity.companion.cancelEventKey)?.also {
                        loadingStateManager.notifyLoadCompleteExcept(7, ServiceResponse<Event>().also { resp ->
                            resp.result = it
                        }, this)
                        onRefresh()
                    }
                }
            }
        }
        // Runs for every request code, including those handled above.
        super.onActivityResult(requestCode, resultCode, data)
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registers this fragment under key 7, which is the key every broadcast in this class uses
        // and which it excludes from them.
        loadingStateManager.addListener(7, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Old child fragments are detached before the loader starts and the layout is inflated, so
        // the new adapter can reuse the child manager.
        detachChildFragments()
        loaderManager.initLoader(7, null, this)
        return inflater?.inflate(R.layout.fragment_event_info, container, false)?.also {
            it.findViewById<RecyclerView>(R.id.recycler)?.also { rv ->
                rv.layoutManager = LinearLayoutManager(context)
            }
        }
    }

    fun detachChildFragments() {
        // All attached children are detached in one transaction. executePendingTransactions runs
        // it immediately instead of later.
        childFragmentManager.beginTransaction().also {
            childFragmentManager.fragments?.filter { !it.isDetached }?.forEach { fragment ->
                it.detach(fragment)
            }
        }.commit()
        childFragmentManager.executePendingTransactions()
    }

    override fun onEventLoaded(view: View, event: Event) {
        // The swipe layout triggers onRefresh and is added as a key 7 target so it follows the
        // loading state.
        view.findViewById<SwipeRefreshLayout>(R.id.ptrLayout).setOnRefreshListener(this)
        loadingStateManager.addTarget(7, view.findViewById<SwipeRefreshLayout>(R.id.ptrLayout))

        if (view.findViewById<RecyclerView>(R.id.recycler)?.adapter == null) {
            // The adapter is built once per list. Later loads pass the new event to the existing
            // adapter through setEvent.
            adapterInternal = EventDetailAdapter(
                    event,
                    isAdmin,
                    isMember,
                    eventType,
                    childFragmentManager,
                    view.findViewById<RecyclerView>(R.id.recycler),
                    this
            )

            view.findViewById<RecyclerView>(R.id.recycler).also {
                // Change animations are turned off so that notifyItemChanged calls from attendance
                // and comment edits redraw rows without the change animation.
                it.adapter = adapterInternal
                (it.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            }
        } else {
            (view.findViewById<RecyclerView>(R.id.recycler)?.adapter as? EventDetailAdapter)?.setEvent(event)
        }

    }

    /**
     * Does nothing beyond the base class; adapterInternal is not cleared here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}

/*
 * Lets a user pick one of their teams and a date range, loads that team's trainings or games in
 * the range, and deletes all of them from the action bar. onCreate fills the team picker through
 * loadTeams; choosing a team or a range both call loadEvents, which reads the shared team,
 * startDate and endDate fields. loadEvents stores the list in events and turns on deleteVisible,
 * and invalidateOptionsMenu then lets onPrepareOptionsMenu show the delete item. deleteEvents
 * deletes exactly that stored list and returns the IDs and dates of the successful deletions to
 * the caller before finishing.
 */
package com.ixbeto.teamstuff.schedule

import android.annotation.SuppressLint
import android.app.ActionBar
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TeamstuffMenuActivity
import com.ixbeto.teamstuff.model.Team
import com.ixbeto.teamstuff.model.data.Event
import com.ixbeto.teamstuff.service.resources.EventService
import com.ixbeto.teamstuff.service.resources.TeamService
import com.ixbeto.teamstuff.ui.CircleItemPicker
import com.ixbeto.teamstuff.ui.ToastHelper
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.dialog.DelayedProgressDialog
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.getClassName
import com.ixbeto.teamstuff.util.endOfMonth
import com.ixbeto.teamstuff.util.formatDate
import com.ixbeto.teamstuff.util.launchCoroutine
import com.ixbeto.teamstuff.util.letTripleValues
import com.ixbeto.teamstuff.util.runThenTrue
import com.ixbeto.teamstuff.util.sendHitInContext
import com.ixbeto.teamstuff.util.setVisibleOrGone
import com.ixbeto.teamstuff.util.startOfMonth
import com.ixbeto.teamstuff.util.toArrayList
import com.ixbeto.teamstuff.util.toCalendar
import kotlinx.android.synthetic.main.activity_delete_schedule_events.*
import kotlinx.coroutines.async
import kotlinx.coroutines.Dispatchers
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

class DeleteScheduleEventsActivity : TeamstuffMenuActivity(), DateRangePickerDialog.OnRangeSelectedListener {

    companion object {
        /**
         * Boolean extra: true deletes trainings, absent or false deletes games.
         */
        @get:JvmStatic val EXTRA_IS_TRAINING = "EXTRA_IS_TRAINING"
        /**
         * Result extras: a string list of deleted event IDs and a long array of their times, in
         * the same order so index i in both refers to one event.
         */
        @get:JvmStatic val EXTRA_RESULT_EVENT_IDS = "RESULT_EVENT_IDS"
        @get:JvmStatic val EXTRA_RESULT_EVENT_DATES = "RESULT_EVENT_DATES"
    }

    /**
     * Lazy, so the intent is only read on first use rather than at construction.
     */
    val isTrainingsOnly: Boolean by lazy { intent.getBooleanExtra(EXTRA_IS_TRAINING, false) }
    val dateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM)
    /**
     * Null until a range is chosen; set only in onRangeSelected, after startOfMonth and endOfMonth
     * are applied.
     */
    private var startDate: Date? = null
    private var endDate: Date? = null
    var team: Team? = null
    /**
     * Stays false until a load has finished, so the delete item is hidden before anything is
     * loaded.
     */
    var deleteVisible = false
    /**
     * The last loaded list; deleteEvents acts on this, not on a fresh query.
     */
    var events = listOf<Event>()

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        menuAvailable = false
        super.onCreate(savedInstanceState)
        // Created before loadTeams, which shows it right away.
        progressDialog = DelayedProgressDialog(this)
        setContentView(R.layout.activity_delete_schedule_events)
        loadTeams()
        titleText.setFieldText(if(isTrainingsOnly) R.string.delete_trainings_from else R.string.delete_games_from)
        startDateInput.setOnClickListener{showDatePicker()}
        endDateInput.setOnClickListener{showDatePicker()}
        teamPicker.getPickerHelper<Team>().setItemClickListener(object : CircleItemPicker.ItemClickListener<Team> {
            override fun onItemClick(team: Team?, view: View?) { this@DeleteScheduleEventsActivity.team = team; loadEvents() }
            override fun onPickerClosed() {}
        })
        setTitle(if(isTrainingsOnly) R.string.schedule_delete_training else R.string.schedule_delete_game)
        actionBar?.displayOptions = ActionBar.DISPLAY_SHOW_HOME or ActionBar.DISPLAY_HOME_AS_UP or ActionBar.DISPLAY_SHOW_TITLE
    }

    fun showDatePicker() {
        // Before any range is picked, both ends default to the current date.
        val dialog = DateRangePickerDialog.newInstance(startDate ?: Date(),endDate ?: Date(), this)
        dialog.show(supportFragmentManager, DateRangePickerDialog.getClassName())
    }

    override fun onRangeSelected(start: Date, end: Date) {
        startDate = start.toCalendar().startOfMonth().time
        endDate = end.toCalendar().endOfMonth().time
        startDateInput.text = startDate?.formatDate(dateFormat)
        endDateInput.text = endDate?.formatDate(dateFormat)
        loadEvents()
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen("Event Mass Delete", this)
    }

    fun loadTeams() = launchCoroutine {
        progressDialog.show()
        val teams = async(Dispatchers.Default) {TeamService.getTeams(this@DeleteScheduleEventsActivity, false)}.await().result.teams
        // Only teams where the current member is an admin, or is coach or manager by myId, are
        // offered.
        teamPicker.getPickerHelper<Team>().setItemAdapter(CircleItemPicker.CircleItemAdapter(teams.filter {team -> team.isCurrentMemberAdminOfTeam || team.isCoachOrManager(myId) }))
        progressDialog.dismiss()
    }

    fun loadEvents() = team.letTripleValues(startDate, endDate) { selectedTeam, start, end ->
        launchCoroutine {
            progressDialog.show()
            // Exactly one of the games and trainings flags is true, and only the matching list
            // from the result is kept.
            events = async(Dispatchers.Default) {EventService.getEvents(this@DeleteScheduleEventsActivity, !isTrainingsOnly, isTrainingsOnly, team?.id, null, start.time,end.time, false)}.await().result.let{if(isTrainingsOnly) it.trainings else it.games }
            // Set even when the list is empty, so the delete item also shows for zero events.
            deleteVisible = true
            loadedEventsTray.setVisibleOrGone(true)
            if(events.isNotEmpty()) eventsToBeDeletedConfirmation.setFormattedText(R.string.delete_num_events_for_dates_confirmation, events.size, selectedTeam.name) else eventsToBeDeletedConfirmation.setFormattedText(R.string.delete_no_events_for_dates, selectedTeam.name)
            eventsToBeDeletedDates.text = "${start.formatDate(dateFormat)} ${lang.getString(R.string.to)} ${end.formatDate(dateFormat)}"
            // Makes the framework call onPrepareOptionsMenu again, which reads deleteVisible.
            invalidateOptionsMenu()
            progressDialog.dismiss()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.delete_action_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Hides or shows delete using the flag from the last load.
        menu.findItem(R.id.action_delete).isVisible = deleteVisible
        return super.onPrepareOptionsMenu(menu)
    }
    override fun onOptionsItemSelected(item: MenuItem) = when(item.itemId) {
        // Delete starts deleteEvents; any other item goes to the base class.
        R.id.action_delete -> runThenTrue{deleteEvents()}
        else -> super.onOptionsItemSelected(item)
    }

    fun deleteEvents() = launchCoroutine {
        progressDialog.show()
        // The analytics value is the number of events sent for deletion, not the number that
        // succeeded.
        val builder = AnalyticsTracker.newEventBuilder().setCategory("Event Mass Delete").setAction(if(isTrainingsOnly) "Delete Training" else "Delete Game").setValue(events.size.toLong())
        builder.sendHitInContext(this@DeleteScheduleEventsActivity)
        // Each async is awaited inside map before the next one starts, so deletions run one at a
        // time. The responses keep the order of events.
        val responses = events.map{async(Dispatchers.Default){EventService.deleteEvent(this@DeleteScheduleEventsActivity, it.id,isTrainingsOnly, null)}.await()}
        // Because the order matches, index i of responses is the result for events[i].
        val successes = events.filterIndexed{index, _ -> responses[index].isOk()  }
        val failures = responses.any{response  -> !response.isOk()}
        // Shows one toast however many deletions failed.
        if(failures) ToastHelper.showShortToast(this@DeleteScheduleEventsActivity,  R.string.multiple_updates_error)
        progressDialog.dismiss()
        val intent = Intent().apply{
            putStringArrayListExtra(EXTRA_RESULT_EVENT_IDS, successes.map {it.id}.toArrayList())
            putExtra(EXTRA_RESULT_EVENT_DATES, successes.map {it.dateAndTime.time}.toLongArray())}
        // RESULT_OK is returned even when some or all deletions fail. For example, with 5 events
        // and 2 failures, 3 IDs and 3 dates are sent back.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}

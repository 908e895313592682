/*
 * Lets the user edit a member's out-of-action flag, date range and reason, starting from the
 * Member passed in the launching intent. onCreate fills the form from that member, binds the
 * switch and both date fields, and enables the inputs to match the switch. Date pickers report
 * back through onDateSelected, which edits the two shared calendars and redraws both fields. The
 * complete menu action builds an update request from the switch, calendars and reason and sends
 * it. On success it returns the updated member as the activity result under resultMemberKey.
 */
package com.ixbeto.teamstuff.profiles

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.view.Menu
import android.view.MenuItem
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TeamstuffMenuActivity
import com.ixbeto.teamstuff.dialogs.DatePickerFragment
import com.ixbeto.teamstuff.model.Member
import com.ixbeto.teamstuff.service.request.MemberOutOfActionUpdateRequest
import com.ixbeto.teamstuff.service.resources.MemberProfileService
import com.ixbeto.teamstuff.ui.TREditText
import com.ixbeto.teamstuff.ui.TRSwitch
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.formatDate
import com.ixbeto.teamstuff.util.launchCoroutine
import com.ixbeto.teamstuff.util.runThenTrue
import com.ixbeto.teamstuff.util.sendHitInContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ProfileOutOfActionEditActivity : TeamstuffMenuActivity(), DatePickerFragment.DateSelectedListener {

    companion object {
        /**
         * Intent extra key under which the launching intent carries the Member being edited.
         */
        val profileDataExtraKey = "EXTRA_PROFILE_DATA"
        val startPickerTag = "DATE_START_PICKER_DIALOG"
        val endPickerTag = "DATE_END_PICKER_DIALOG"
        val resultMemberKey = "RESULT_MEMBER"
        /**
         * Ids passed to DatePickerFragment and returned in onDateSelected to say which calendar
         * the picked date belongs to.
         */
        val startActionId = 1
        val endActionId = 2
    }

    /**
     * Read from the intent on first access, which happens in populateFields during onCreate.
     */
    val profileInfo: Member by lazy { intent.getParcelableExtra<Member>(profileDataExtraKey) }
    /**
     * Both calendars start at the current time and are overwritten in populateFields; they hold
     * the form's range and are read by buildUpdateRequest.
     */
    val startCalendar: Calendar = Calendar.getInstance()
    val endCalendar: Calendar = Calendar.getInstance()

    override fun onDateSelected(actionId: Int, year: Int, month: Int, day: Int) {
        // When the dates cross, move the other end so the range keeps its previous length
        val diff = endCalendar.timeInMillis - startCalendar.timeInMillis
        if (actionId == startActionId) {
            startCalendar.set(year, month, day)
            // Example: start Jan 1, end Jan 5 (diff four days); picking start Jan 10 moves end to
            // Jan 14. set(year, month, day) keeps the calendar's existing time of day.
            if (startCalendar.timeInMillis > endCalendar.timeInMillis) {
                endCalendar.timeInMillis = startCalendar.timeInMillis + diff
            }
        } else if (actionId == endActionId) {
            endCalendar.set(year, month, day)
            // Example: start Jan 3, end Jan 6 (diff three days); picking end Jan 1 moves start to
            // Dec 29.
            if (endCalendar.timeInMillis < startCalendar.timeInMillis) {
                startCalendar.timeInMillis = endCalendar.timeInMillis - diff
            }
        }
        // Both fields are redrawn because either calendar may have moved.
        updateDateFields()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.form_action_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if(item?.itemId == R.id.action_complete) {
            return runThenTrue { launchSave() }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // These are assigned before super.onCreate, so they already hold their values while the
        // base class's onCreate runs.
        menuAvailable = false
        progressDialog = AsyncProgressDialog(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_out_of_action)
        populateFields()
        bindListeners()
        // Inputs start enabled only if the member is already out of action; after that the switch
        // listener toggles them.
        setFormEnabled(profileInfo.outOfAction)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen("Profile Edit OOA", this)
    }

    private fun bindListeners() {
        findViewById<TRSwitch>(R.id.outOfActionSwitch).setOnCheckedChangeListener { _, isChecked ->
            setFormEnabled(isChecked)
        }
        findViewById<TREditText>(R.id.startDateInput).setOnClickListener {
            DatePickerFragment.newInstance(startActionId, startCalendar).run {
                setListener(this@ProfileOutOfActionEditActivity)
                this.show(supportFragmentManager, startPickerTag)
            }
        }
        findViewById<TREditText>(R.id.endDateInput).setOnClickListener {
            // Unlike the start picker, the end picker also receives the current date as a third
            // argument.
            DatePickerFragment.newInstance(endActionId, endCalendar, Date()).run {
                setListener(this@ProfileOutOfActionEditActivity)
                this.show(supportFragmentManager, endPickerTag)
            }
        }
    }

    private fun populateFields() {
        // A missing start or end date falls back to today, so a member with no range shows today
        // in both fields.
        startCalendar.time = profileInfo.outOfActionStartDate ?: Date()
        endCalendar.time = profileInfo.outOfActionEndDate ?: Date()
        findViewById<TRSwitch>(R.id.outOfActionSwitch).isChecked = profileInfo.outOfAction
        findViewById<TREditText>(R.id.reasonInput).setText(profileInfo.outOfActionReason)
        updateDateFields()
    }

    private fun updateDateFields() {
        showDate(findViewById<TREditText>(R.id.endDateInput), endCalendar)
        showDate(findViewById<TREditText>(R.id.startDateInput), startCalendar)
    }

    private fun setFormEnabled(enabled: Boolean) {
        findViewById<TRTextView>(R.id.outOfActionDescription).setFormattedText(
            if (enabled) R.string.out_of_action_instructions_on else R.string.out_of_action_instructions_off
        )
        findViewById<TREditText>(R.id.reasonInput).isEnabled = enabled
        findViewById<TREditText>(R.id.endDateInput).isEnabled = enabled
        findViewById<TREditText>(R.id.startDateInput).isEnabled = enabled
    }

    private fun showDate(editText: TREditText, calendar: Calendar) = with(editText) {
        // Uses the default locale's date format.
        setText(calendar.time.formatDate(SimpleDateFormat.getDateInstance()))
    }

    fun buildUpdateRequest(): MemberOutOfActionUpdateRequest {
        val isOutOfAction = findViewById<TRSwitch>(R.id.outOfActionSwitch).isChecked
        // The dates and reason are sent even when the switch is off.
        return MemberOutOfActionUpdateRequest(isOutOfAction, startCalendar.time, endCalendar.time, findViewById<TREditText>(R.id.reasonInput).text.toString())
    }

    fun launchSave() = launchCoroutine {
        progressDialog.show()
        try {
            // The service call runs in an async block on Dispatchers.Default and is awaited before
            // the response is checked.
            val response = async(Dispatchers.Default) { MemberProfileService.saveMemberOutOfAction(this@ProfileOutOfActionEditActivity, profileInfo.id, buildUpdateRequest()) }.await()
            // The member is returned only when the response is OK and has a result; any other
            // response falls to the error branch.
            if (response.isOkWithResult()) {
                AnalyticsTracker.newEventBuilder().setCategory("Profile").setAction("Out Of Action Edited").sendHitInContext(this@ProfileOutOfActionEditActivity)
                val result = Intent()
                result.putExtra(resultMemberKey, response.result)
                setResult(Activity.RESULT_OK, result)
                finish()
            } else {
                // A failed response and a thrown exception show the same generic error and leave
                // the activity open.
                Snackbar.make(findViewById<TRSwitch>(R.id.outOfActionSwitch), lang.getString(R.string.generic_error_message), Snackbar.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            Snackbar.make(findViewById<TRSwitch>(R.id.outOfActionSwitch), lang.getString(R.string.generic_error_message), Snackbar.LENGTH_LONG).show()
        } finally {
            // Dismissed in finally so the dialog closes after success, failure or exception alike.
            progressDialog.dismiss()
        }
    }

}

/*
 * Loads the team with TeamService, binds its values to the form's switches, radio group and input,
 * and on the menu's complete action builds a TeamSettingsUpdateRequest from the current form state
 * and sends it. team stays null until the load succeeds, which keeps the late change alerts button
 * and saving inactive. Late change alert settings are edited in their own screen and copied back
 * in onActivityResult. Errors show a snackbar and leave the screen open.
 */
package com.ixbeto.teamstuff.teams

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RadioGroup
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TeamstuffMenuActivity
import com.ixbeto.teamstuff.model.RosterEntry
import com.ixbeto.teamstuff.model.Team
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback
import com.ixbeto.teamstuff.service.request.TeamSettingsUpdateRequest
import com.ixbeto.teamstuff.service.resources.TeamService
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.teams.settings.LateChangeAlertIntents
import com.ixbeto.teamstuff.ui.TREditText
import com.ixbeto.teamstuff.ui.TRSwitch
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog

/**
 * Team settings for coaches and managers: email copies, kids team, open invitation, results shown
 * in the team header, default attendance, attendance limit, whole-team messaging and the late
 * change alerts. Saving returns RESULT_OK so the team screen reloads.
 */
class TeamSettingsActivity : TeamstuffMenuActivity() {

    companion object {
        val teamIdKey = "EXTRA_TEAM_ID"
        /**
         * Request code by which onActivityResult recognises the late change alert screen's result.
         */
        private const val lateChangeAlertRequestCode = 6040

        /** Radio ids in the order of the results formats they stand for. */
        private val resultFormats = listOf(
                R.id.resultsNone to Team.RESULT_STRING_NONE,
                R.id.resultsLastFive to Team.RESULT_STRING_LAST_FIVE,
                R.id.resultsWinCount to Team.RESULT_STRING_WIN_COUNT,
                R.id.resultsWonDrawnLost to Team.RESULT_STRING_WDL)
    }

    /**
     * An intent without the extra gives an empty id, which is passed to the service unchanged.
     */
    private val teamId: String by lazy { intent.getStringExtra(teamIdKey) ?: "" }
    private var team: Team? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        menuAvailable = false
        // This is the dialog that loadTeam and saveSettings show and dismiss around their
        // requests.
        progressDialog = AsyncProgressDialog(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_settings)
        title = lang.getString(R.string.team_settings)

        // Turning the switch off disables the player limit input but keeps its text, which is
        // still sent when saving.
        findViewById<TRSwitch>(R.id.limitAttendanceSwitch).setOnCheckedChangeListener { _, checked ->
            findViewById<View>(R.id.limitPlayerPerGameInput).isEnabled = checked
        }
        findViewById<TRTextView>(R.id.lateChangeAlertsBtn).setOnClickListener {
            // Before the team has loaded, team is null and the tap does nothing.
            team?.let { startActivityForResult(LateChangeAlertIntents.INSTANCE.toIntent(this, it), lateChangeAlertRequestCode) }
        }
        loadTeam()
    }

    private fun loadTeam() {
        progressDialog.show()
        TeamService.getTeam(this, teamId, true, object : TeamstuffCallback<Team>() {
            override fun onResponse(response: ServiceResponse<Team>?) {
                super.onResponse(response)
                progressDialog.dismiss()
                val loaded = response?.result
                // Success needs both no error and a result; otherwise team stays null and only the
                // snackbar shows.
                if (response?.error == null && loaded != null) {
                    team = loaded
                    bindTeam(loaded)
                } else {
                    showError()
                }
            }
        })
    }

    private fun bindTeam(team: Team) {
        findViewById<TRSwitch>(R.id.bccEmailsSwitch).isChecked = team.bccEmails
        findViewById<TRSwitch>(R.id.kidsTeamSwitch).isChecked = team.kidsTeam
        // The switch reflects whether an invitation URL exists; saving sends only the switch
        // state.
        findViewById<TRSwitch>(R.id.openInvitationSwitch).isChecked = !team.openInvitationUrl.isNullOrBlank()
        findViewById<TRSwitch>(R.id.wholeTeamMessagingSwitch).isChecked = team.wholeTeamMessagingEnabled
        // Only ATTENDING turns the switch on; any other default status shows as off, and saving
        // then writes NO_RESPONSE through attendingStatus.
        findViewById<TRSwitch>(R.id.trainingAttendingSwitch).isChecked =
                team.defaultTrainingRosterEntryStatus == RosterEntry.ATTENDANCE_ATTENDING
        findViewById<TRSwitch>(R.id.gameAttendingSwitch).isChecked =
                team.defaultGameRosterEntryStatus == RosterEntry.ATTENDANCE_ATTENDING
        findViewById<TRSwitch>(R.id.limitAttendanceSwitch).isChecked = team.limitAttendanceEnabled
        // The limit is kept as text; a missing value shows an empty field.
        findViewById<TREditText>(R.id.limitPlayerPerGameInput).setText(team.limitPlayerPerGame ?: "")
        findViewById<TREditText>(R.id.limitPlayerPerGameInput).isEnabled = team.limitAttendanceEnabled
        bindLateChangeAlerts(team)
        // An unknown or missing format checks resultsNone, e.g. RESULT_STRING_WDL checks
        // resultsWonDrawnLost.
        val checkedId = resultFormats.firstOrNull { it.second == team.resultsStringFormat }?.first ?: R.id.resultsNone
        findViewById<RadioGroup>(R.id.resultsFormatGroup).check(checkedId)
    }

    private fun bindLateChangeAlerts(team: Team) {
        findViewById<TRSwitch>(R.id.lateChangeAlertsSwitch).isChecked = team.attendanceChangesAlertsEnabled
    }

    /**
     * A switch that is on maps to ATTENDING, one that is off to NO_RESPONSE; no other status is
     * ever sent.
     */
    private fun attendingStatus(switchId: Int): String =
            if (findViewById<TRSwitch>(switchId).isChecked) RosterEntry.ATTENDANCE_ATTENDING else RosterEntry.ATTENDANCE_NO_RESPONSE

    private fun saveSettings() {
        // Nothing is sent until a load has succeeded, since the request needs the team's current
        // season id.
        val team = team ?: return
        // With no radio checked, checkedRadioButtonId is -1, which matches no entry, so
        // RESULT_STRING_NONE is sent.
        val checkedId = findViewById<RadioGroup>(R.id.resultsFormatGroup).checkedRadioButtonId
        val request = TeamSettingsUpdateRequest(
                findViewById<TRSwitch>(R.id.bccEmailsSwitch).isChecked,
                attendingStatus(R.id.trainingAttendingSwitch),
                attendingStatus(R.id.gameAttendingSwitch),
                findViewById<TRSwitch>(R.id.kidsTeamSwitch).isChecked,
                findViewById<TRSwitch>(R.id.openInvitationSwitch).isChecked,
                resultFormats.firstOrNull { it.first == checkedId }?.second ?: Team.RESULT_STRING_NONE,
                findViewById<TRSwitch>(R.id.lateChangeAlertsSwitch).isChecked,
                findViewById<TRSwitch>(R.id.limitAttendanceSwitch).isChecked,
                findViewById<TREditText>(R.id.limitPlayerPerGameInput).text.toString(),
                findViewById<TRSwitch>(R.id.wholeTeamMessagingSwitch).isChecked,
                team.currentSeasonId)
        progressDialog.show()
        TeamService.updateTeam(this, teamId, request, object : TeamstuffCallback<Team>() {
            override fun onResponse(response: ServiceResponse<Team>?) {
                super.onResponse(response)
                progressDialog.dismiss()
                // On success RESULT_OK tells the caller the team changed; on error the form stays
                // so the user can save again.
                if (response?.error == null) {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    showError()
                }
            }
        })
    }

    private fun showError() {
        // Any view of the layout works as anchor, since Snackbar looks up the view tree for its
        // parent.
        Snackbar.make(findViewById(R.id.resultsFormatGroup), lang.getString(R.string.generic_error_message), Snackbar.LENGTH_LONG).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The alert screen saves its own settings; they are copied onto the team shown here.
        if (requestCode == lateChangeAlertRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            team?.let {
                // readFromIntent updates the loaded team from the returned data, and only the
                // alerts switch is rebound.
                LateChangeAlertIntents.INSTANCE.readFromIntent(it, data)
                bindLateChangeAlerts(it)
                // Set even if this screen is then left without saving, so the caller still learns
                // of the change.
                setResult(Activity.RESULT_OK)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.form_action_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_complete) {
            // The complete action is the only path that saves; leaving by back sends nothing.
            saveSettings()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}

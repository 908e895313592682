/*
 * Lets a user edit a team passed in through the launching intent and sends the changes to the team
 * service. onCreate fills the form from teamInfo, and shows the contact and location block only
 * for teams without a club id. The location picker's result comes back through onActivityResult
 * into applyLocation, which updates the view and teamInfo.locationData. Tapping the complete menu
 * action runs saveTeam, which reads the form into a TeamUpdateRequest and awaits updateTeam off
 * the main thread. On success it returns the updated Team under resultTeamKey and finishes;
 * teamInfo is the state every step shares, and applyLocation changes its locationData in place.
 */
package com.ixbeto.teamstuff.teams

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TeamstuffLinks
import com.ixbeto.teamstuff.TeamstuffMenuActivity
import com.ixbeto.teamstuff.location.PickLocationActivity
import com.ixbeto.teamstuff.model.Team
import com.ixbeto.teamstuff.model.data.Location
import com.ixbeto.teamstuff.service.request.TeamUpdateRequest
import com.ixbeto.teamstuff.service.resources.TeamService
import com.ixbeto.teamstuff.ui.MapView
import com.ixbeto.teamstuff.ui.TREditText
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog
import com.ixbeto.teamstuff.util.ActivityNavigator
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.launchCoroutine
import com.ixbeto.teamstuff.util.runThenTrue
import com.ixbeto.teamstuff.util.sendHitInContext
import com.ixbeto.teamstuff.util.setVisibleOrGone
import com.ixbeto.teamstuff.util.setVisibleOrInvisible
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class TeamEditActivity : TeamstuffMenuActivity() {

    /**
     * Read once, on first access, from the extra that intentFor stores under teamExtraKey; it
     * stays the same object for the activity's lifetime, so the location changes made to it are
     * the ones saveTeam later sends.
     */
    private val teamInfo: Team by lazy { intent.getParcelableExtra<Team>(teamExtraKey) }

    companion object {
        /**
         * Callers should build the launch intent here so the Team is stored under the key that
         * teamInfo reads.
         */
        fun intentFor(context: Context, team: Team): Intent =
                Intent(context, TeamEditActivity::class.java).apply { putExtra(teamExtraKey, team) }

        val teamExtraKey = "EXTRA_TEAM_DATA"
        /**
         * Key under which saveTeam returns the updated Team in the result intent.
         */
        val resultTeamKey = "RESULT_TEAM"
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.form_action_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the complete action saves; every other item falls through to the base class
        // handling.
        if (item?.itemId == R.id.action_complete) {
            return runThenTrue { saveTeam() }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs the service call on the Default dispatcher and returns a Deferred that saveTeam awaits,
     * keeping the network work off the main thread; because it is in GlobalScope, it is not
     * cancelled if the activity finishes first.
     */
    private fun updateTeam(request: TeamUpdateRequest) = GlobalScope.async(Dispatchers.Default) { TeamService.updateTeam(this@TeamEditActivity, teamInfo.id, request) }

    private fun saveTeam() = launchCoroutine {
        try {
            progressDialog.show()
            // teams without a club also send their own contact details and location
            val request = if (teamInfo.clubId.isNullOrBlank()) {
                // The address view shows the select_location prompt when nothing is chosen;
                // blanking it here keeps the prompt text from being sent as the team's address.
                if (findViewById<TRTextView>(R.id.teamEditLocationAddress).text == lang.getString(R.string.select_location)) {
                    findViewById<TRTextView>(R.id.teamEditLocationAddress).text = ""}
                // Teams without a club send ten values, including phone, website, address and
                // teamInfo.locationData; teams in a club send only name, sport, league, extra info
                // and email alias.
                TeamUpdateRequest(
                        findViewById<TREditText>(R.id.teamNameInput).text.toString(),
                        findViewById<TREditText>(R.id.teamEditSportInput).text.toString(),
                        findViewById<TREditText>(R.id.teamEditClubInput).text.toString(),
                        findViewById<TREditText>(R.id.compOrLeagueInput).text.toString(),
                        findViewById<TREditText>(R.id.specialInfoInput).text.toString(),
                        findViewById<TREditText>(R.id.teamEditPhoneInput).text.toString(),
                        findViewById<TREditText>(R.id.magicEmailInput).text.toString(),
                        findViewById<TREditText>(R.id.websiteInput).text.toString(),
                        findViewById<TRTextView>(R.id.teamEditLocationAddress).text.toString(),
                        teamInfo.locationData
                )
            }
            else TeamUpdateRequest(
                    findViewById<TREditText>(R.id.teamNameInput).text.toString(),
                    findViewById<TREditText>(R.id.teamEditSportInput).text.toString(),
                    findViewById<TREditText>(R.id.compOrLeagueInput).text.toString(),
                    findViewById<TREditText>(R.id.specialInfoInput).text.toString(),
                    findViewById<TREditText>(R.id.magicEmailInput).text.toString()
            )
            // Suspends here until the background update finishes; an exception from the call is
            // caught below and shown the same way as a failed response.
            val response = updateTeam(request).await()
            if (response.isOkWithResult()) {
                AnalyticsTracker.newEventBuilder()
                        .setCategory("Teams")
                        .setAction("Team Edited")
                        .sendHitInContext(this@TeamEditActivity)
                // The cast expects a successful response to carry a Team; if it does not, the
                // ClassCastException lands in the catch block.
                setResult(Activity.RESULT_OK, Intent().apply { putExtra(resultTeamKey, response.result as Team) })
                finish()
            } else {
                Snackbar.make(findViewById<TRTextView>(R.id.teamEditAboutSectionHeader), lang.getString(R.string.generic_error_message), Snackbar.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            Snackbar.make(findViewById<TRTextView>(R.id.teamEditAboutSectionHeader), lang.getString(R.string.generic_error_message), Snackbar.LENGTH_LONG).show()
        } finally {
            // Runs on success, failure and exception alike, so the dialog shown at the start is
            // never left open.
            progressDialog.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        menuAvailable = false
        // The dialog is created once here, so every saveTeam call can show and dismiss the same
        // instance.
        progressDialog = AsyncProgressDialog(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_edit)
        title = lang.getString(R.string.edit_team_info)

        // Same clubId test as saveTeam: a null or blank club id shows the team's own contact group
        // and fills it; otherwise only the club subheader is shown and those inputs stay unfilled.
        if (teamInfo.clubId.isNullOrBlank()) {
            findViewById<ConstraintLayout>(R.id.contactTeamGroup).setVisibleOrGone(true)
            findViewById<TRTextView>(R.id.contactClubSectionSubHeader).setVisibleOrGone(false)
            fillClubInfo()
        } else {
            findViewById<ConstraintLayout>(R.id.contactTeamGroup).setVisibleOrGone(false)
            findViewById<TRTextView>(R.id.contactClubSectionSubHeader).setVisibleOrGone(true)
        }
        // Runs for both kinds of team, since the name, sport, league, info and email fields are
        // sent in either request.
        bindTeamFields()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // request code used when picking a location
            6026 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // data is force-unwrapped, so a RESULT_OK without an intent would throw here.
                    val location = data!!.getParcelableExtra<Location>(PickLocationActivity.resultKey)
                    applyLocation(location)
                }
            }
        }
    }

    private fun fillClubInfo() {
        findViewById<TREditText>(R.id.teamEditClubInput).setText(teamInfo.clubName)
        findViewById<TREditText>(R.id.teamEditPhoneInput).setText(teamInfo.phoneNumber)
        findViewById<TREditText>(R.id.websiteInput).setText(teamInfo.url)

        // With an empty address the view keeps the text it already has.
        if(!teamInfo.address.isNullOrEmpty()) {
            findViewById<TRTextView>(R.id.teamEditLocationAddress).text = teamInfo.address
        }

        if(teamInfo.locationData != null) {
            findViewById<MapView>(R.id.teamEditMapView).setLocation(teamInfo.locationData, teamInfo.address)
        }

        findViewById<TRTextView>(R.id.teamEditLocationAddress).setOnClickListener({
            // The picker opens with the current address, and 6026 is the request code that
            // onActivityResult matches on.
            val locationIntent = PickLocationActivity.createEditIntent(this, teamInfo.address)
            ActivityNavigator.startForResult(this, locationIntent, 6026)
        })
    }

    private fun applyLocation(location: Location) {
        // apply the selected location to the team's model..
        // a location without address or location data resets the selection
        runOnUiThread {
            // Both values must be present; for example, an address with a blank locationData still
            // resets the view to the prompt and clears teamInfo.locationData to "".
            if (location.address.isNullOrBlank() || location.locationData.isNullOrBlank()) {
                findViewById<TRTextView>(R.id.teamEditLocationAddress).text = lang.getString(R.string.select_location)
                teamInfo.locationData = ""
                return@runOnUiThread
            }
            findViewById<TRTextView>(R.id.teamEditLocationAddress).text = location.address
            findViewById<MapView>(R.id.teamEditMapView).setLocation(location.locationData, location.address)
            // Once a location is applied the map is made visible; the reset branch does not hide
            // it again.
            findViewById<MapView>(R.id.teamEditMapView).setVisibleOrInvisible(true)
            teamInfo.locationData = location.locationData
        }
    }

    private fun bindTeamFields() {
        findViewById<TREditText>(R.id.teamNameInput).setText(teamInfo.name)
        // A null sport or league shows as an empty field rather than the text "null".
        findViewById<TREditText>(R.id.teamEditSportInput).setText(teamInfo.sport?.name ?: "")
        findViewById<TREditText>(R.id.compOrLeagueInput).setText(teamInfo.league?.name ?: "")
        findViewById<TREditText>(R.id.specialInfoInput).setText(teamInfo.moreInfo)

        findViewById<TREditText>(R.id.magicEmailInput).setText(teamInfo.emailAlias)
        // With no alias yet, the label is drawn with "..." in place of the email.
        setEmailLabel(teamInfo.emailAlias ?: "...")
        findViewById<TREditText>(R.id.magicEmailInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                // Rebuilds the label after each edit, so it always reflects the current input.
                setEmailLabel(editable.toString())
            }
        })
    }

    private fun setEmailLabel(email: String) {
        val label = findViewById<TRTextView>(R.id.magicEmailDetailLabel)
        // The label is the magic label text, a newline, then the email inserted into the domain
        // format from TeamstuffLinks.
        val allTextEnd = "${lang.getString(R.string.team_magic_email_magic_label)}\n${String.format(TeamstuffLinks.getMagicEmailDomainFormat(this), email)}"
        val allText = SpannableString(allTextEnd)
        val color = ContextCompat.getColor(this, R.color.flush_orange)
        // The orange span starts at the newline and covers email.length + 1 characters: with a
        // 12-character label and email "abc" it spans 12 to 16, which is the newline plus the
        // first three characters of the formatted line.
        allText.setSpan(ForegroundColorSpan(color), lang.getString(R.string.team_magic_email_magic_label).length, lang.getString(R.string.team_magic_email_magic_label).length + email.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        label.text = allText
    }

    override fun onResume() {
        super.onResume()
        // Records a screen view each time the activity comes to the foreground, not only on first
        // creation.
        AnalyticsTracker.trackScreen("Team Edit", this)
    }
}

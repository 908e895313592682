/*
 * Edits one member's per-team profile (player name, number, position and note) and hands the saved
 * membership back to the caller. createIntent packs a Member and a TeamMembership as extras, which
 * the activity reads lazily and copies into the input fields in onCreate. The complete menu action
 * collects the inputs and sends them to TeamMemberService on a background coroutine. A successful
 * result goes back with RESULT_OK and the activity finishes. Any failure shows a snackbar and
 * leaves the form open.
 */
package com.ixbeto.teamstuff.teams.members

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.view.Menu
import android.view.MenuItem
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TeamstuffMenuActivity
import com.ixbeto.teamstuff.model.Member
import com.ixbeto.teamstuff.model.TeamMembership
import com.ixbeto.teamstuff.service.request.TeamMemberUpdateRequest
import com.ixbeto.teamstuff.service.resources.TeamMemberService
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.ifNotBlank
import com.ixbeto.teamstuff.util.launchCoroutine
import com.ixbeto.teamstuff.util.runThenTrue
import com.ixbeto.teamstuff.util.setEditText
import kotlinx.android.synthetic.main.activity_team_profile_edit.*
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope

class TeamProfileEditActivity : TeamstuffMenuActivity() {

    companion object TeamProfileEditCompanion{
        private var membershipDataKey = "EXTRA_MEMBERSHIP_DATA"
        private var memberKey = "EXTRA_MEMBER"
        /**
         * This holds the same string as membershipDataKey, so callers can read the returned
         * membership under the same key they used to send the original.
         */
        private var teamMembershipKey = "EXTRA_MEMBERSHIP_DATA"

        fun getMembershipDataKey():String{
            return membershipDataKey
        }

        fun getMemberKey():String{
            return memberKey
        }

        fun getTeamMembershipKey():String{
            return teamMembershipKey
        }

        /**
         * Builds the launch intent. Both models go in as parcelable extras, which the lazy
         * delegates below read back.
         */
        fun createIntent(context: Context,
                         member:Member,
                         teamMemberships:TeamMembership):Intent{
            val intent = Intent(context, TeamProfileEditActivity::class.java)
            intent.putExtra(membershipDataKey, teamMemberships)
            intent.putExtra(memberKey,member)
            return intent
        }

    }

    /**
     * Reads the extra on first access. That happens in onCreate through populateFields, by which
     * time the launch intent is set.
     */
    private val memberDataDelegate = lazy {
        intent.getParcelableExtra<Member>(getMemberKey())
    }

    private val teamMembershipDelegate = lazy {
        intent.getParcelableExtra<TeamMembership>(getMembershipDataKey())
    }





    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.form_action_menu,menu)
        return super.onCreateOptionsMenu(menu)
    }


    override fun onOptionsItemSelected(item: MenuItem?):Boolean{
       return when(item?.itemId){
            // The complete action only starts saveMemberChanges. The actual save finishes later,
            // inside the coroutine.
            R.id.action_complete -> runThenTrue { saveMemberChanges() }
            else -> super.onOptionsItemSelected(item)
        }
    }


    /**
     * The progress dialog is shown first and always dismissed in finally, whether the request
     * succeeds, returns no result or throws.
     */
    fun saveMemberChanges() = launchCoroutine{
        progressDialog.show()

        // memberId and teamId go into the request body. The membership's own id is passed
        // separately as the service target in updateTeamMember.
        val updateRequest = TeamMemberUpdateRequest(getTeamMembership().memberId,getTeamMembership().teamId)
        updateRequest.playerName = teamPlayerNameInput.text?.toString()
        updateRequest.playerNumber = playerNumberInput.text?.toString()
        updateRequest.position = positionInput.text?.toString()
        updateRequest.note = playerNoteInput.text?.toString()

        try {
            // Suspends here until the background request finishes. The code after this line uses
            // the response on the coroutine that launchCoroutine started.
            val response = updateTeamMember(updateRequest).await()

            when {
                response.isOkWithResult() -> {
                    val intent = Intent()
                    intent.putExtra(getTeamMembershipKey(), response.result)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                else -> {
                    // A response without a usable result is thrown so it reaches the same snackbar
                    // path as a network or service exception.
                    throw Exception()
                }
            }
        }
        catch (ex:Exception) {
            Snackbar.make(memberNameLabel,lang.getString(R.string.generic_error_message), Snackbar.LENGTH_SHORT).show()
        }
        finally {
            progressDialog.dismiss()
        }
    }

    // Sends the update in a separate coroutine; the caller awaits the result.
    fun updateTeamMember(updateRequest: TeamMemberUpdateRequest): Deferred<ServiceResponse<TeamMembership>> {
        // GlobalScope is not tied to this activity's lifecycle. The request keeps running even if
        // the screen is closed while it is in progress.
        return GlobalScope.async(Dispatchers.Default) {
            TeamMemberService.updateTeamPlayer(this@TeamProfileEditActivity,getTeamMembership().id,updateRequest)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both fields are set before super.onCreate. progressDialog must exist before any save can
        // run.
        menuAvailable = false
        progressDialog = AsyncProgressDialog(this)
        super.onCreate(savedInstanceState)

        title = lang.getString(R.string.profile_edit_info)

        setContentView(R.layout.activity_team_profile_edit)
        // Fills the form from the incoming membership. Without the extras, the lazy lookups behind
        // getTeamMembership and getMemberData have nothing to return.
        populateFields(getTeamMembership())


    }

    override fun onResume() {
        // Records a screen view on every resume, not only on first creation.
        AnalyticsTracker.trackScreen("Team Profile Edit",this)
        super.onResume()
    }

    fun populateFields(teamMembership: TeamMembership){
        // The label is derived from playerName and the nickname from the Member extra, combined
        // through ifNotBlank.
        memberNameLabel.text = teamMembership.playerName.ifNotBlank(getMemberData().nickname)
        teamPlayerNameInput.setEditText(teamMembership.playerName)
        playerNumberInput.setEditText(teamMembership.playerNumber)
        positionInput.setEditText(teamMembership.position)
        playerNoteInput.setEditText(teamMembership.note)
    }

    fun getMemberData():Member{
        return memberDataDelegate.value
    }

    fun getTeamMembership():TeamMembership{
        return teamMembershipDelegate.value
    }


}

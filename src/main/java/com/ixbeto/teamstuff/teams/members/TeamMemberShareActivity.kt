/*
 * Lets the user pick a target team and members of the sending team, then shares or transfers those
 * members through TeamService. onCreate starts loadTransferableTeams, which fetches candidate
 * teams and hands off to applyLoadedTeams; that either fills both pickers or shows a no-teams
 * message. Picker callbacks keep selectedTeam and selectedMemberIds up to date and recompute
 * whether the complete action is shown. onPrepareOptionsMenu reads that flag after each
 * invalidateOptionsMenu call. Tapping complete runs saveMemberships, and on success
 * showConfirmation switches to the confirmation view, whose buttons close the activity.
 */
package com.ixbeto.teamstuff.teams.members

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.ActionBar
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.ViewSwitcher
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.model.Team
import com.ixbeto.teamstuff.model.TeamMembership
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback
import com.ixbeto.teamstuff.service.request.TeamMembershipShareRequest
import com.ixbeto.teamstuff.service.resources.TeamService
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.ui.AnimatedSuccessButton
import com.ixbeto.teamstuff.ui.CircleItemMultiPicker
import com.ixbeto.teamstuff.ui.CircleItemPicker
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.TSCheckBox
import com.ixbeto.teamstuff.ui.ToastHelper
import com.ixbeto.teamstuff.ui.dialog.DelayedProgressDialog
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.KeyboardUtils
import com.ixbeto.teamstuff.util.launchCoroutine
import com.ixbeto.teamstuff.util.runThenTrue
import com.ixbeto.teamstuff.util.sendHitInContext
import com.ixbeto.teamstuff.util.setVisibleOrGone
import com.ixbeto.teamstuff.teams.FunctionClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import java.util.ArrayList
import java.util.HashSet

class TeamMemberShareActivity: AppCompatActivity() {

    companion object {

        /**
         * Intent extra keys: createIntent writes the team and share mode under these keys, and the
         * lazy team and sharePlayersOnly properties read them back.
         */
        private val teamExtraKey = "EXTRA_TEAM_DATA"
        private val teamsExtraKey = "EXTRA_TEAMS_DATA"
        private val shareModeKey = "EXTRA_SHARE_MODE"

        private val TAG = "TeamMemberShareActivity"

        /**
         * Builds an intent for sharing or transferring members of a team to another team.
         *
         * @param senderTeam The team that is providing the rosters
         * @param sharePlayersOnly If true, members are shared; otherwise they are transferred.
         */
        fun createIntent(context: Context, senderTeam: Team, sharePlayersOnly: Boolean): Intent {
            val intent = Intent(context, TeamMemberShareActivity::class.java)
            // The team is read back with getParcelableExtra, so it travels in the intent as a
            // Parcelable.
            intent.putExtra(teamExtraKey, senderTeam)
            intent.putExtra(shareModeKey, sharePlayersOnly)
            return intent
        }

    }

    /**
     * Read only by onPrepareOptionsMenu; change it through setActionCompleteVisible so the menu is
     * redrawn.
     */
    private var actionCompleteVisible = false
    private var selectedTeam: Team? = null
    private val teams : MutableList<Team> = ArrayList()
    /**
     * Member ids added and removed by the member picker callbacks; they are joined into the
     * request and counted in the confirmation header.
     */
    private val selectedMemberIds: MutableList<String> = ArrayList()

    private var teamPicker: CircleItemPicker<Team>? = null
    private var memberPicker: CircleItemMultiPicker<TeamMembership>? = null

    private val lang by lazy { TranslationManager.getInstance(this) }
    private val team by lazy { intent.getParcelableExtra<Team>(teamExtraKey) }
    /**
     * When the extra is missing, this defaults to true, which means share mode.
     */
    private val sharePlayersOnly by lazy { intent.getBooleanExtra(shareModeKey, true) }
    private val progressDialog by lazy { DelayedProgressDialog(this) }

    private fun setActionCompleteVisible(visible: Boolean) {
        actionCompleteVisible = visible
        // Forces onPrepareOptionsMenu to run again; without it the complete item would keep its
        // old visibility.
        invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val actionBar = supportActionBar
        val menuInflater = menuInflater
        menuInflater.inflate(R.menu.form_action_menu, menu)

        // The !! throws if the activity has no support action bar.
        supportActionBar!!.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME or ActionBar.DISPLAY_HOME_AS_UP or ActionBar.DISPLAY_SHOW_TITLE)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> runThenTrue { finish() }
            R.id.action_complete -> runThenTrue { saveMemberships() }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Reapplied each time the menu is prepared, so the complete item stays hidden until a team and
     * at least one member are selected.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val actionCompleteItem = menu?.findItem(R.id.action_complete)
        actionCompleteItem?.setVisible(actionCompleteVisible)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_share_team_members)

        setTitle(TeamMemberLabels.INSTANCE.getShareOrTransferActionTitle(sharePlayersOnly, lang))

        // Load up the list of teams that the current team can transfer to
        loadTransferableTeams()
    }

    /**
     * Shows the progress dialog and runs the fetch on Dispatchers.Default. Teams are added only
     * when the response is OK with a result; otherwise the list stays empty and applyLoadedTeams
     * shows the no-teams message. applyLoadedTeams also dismisses the dialog.
     */
    private fun loadTransferableTeams() = launchCoroutine {
        progressDialog.setMessage(lang.getString(R.string.loading))
        progressDialog.show()
        async(Dispatchers.Default) {
            TeamService.getTeamsTransferable(this@TeamMemberShareActivity, team.id, false)
        }.await().let { response ->
            if (response.isOkWithResult()) {
                teams.addAll(response.result)
            }
        }
        applyLoadedTeams()
    }

    private fun saveMemberships() {
        // Hides the complete action first, so it cannot be tapped again while the request is
        // pending.
        setActionCompleteVisible(false)

        progressDialog.setMessage(lang.getString(R.string.saving))
        progressDialog.show()

        val targetId = selectedTeam?.id
        // For example, ids "a" and "b" become "a,b".
        val memberIds = selectedMemberIds.joinToString(",")
        // The message is null when the send-message checkbox is unchecked; otherwise it is the
        // current text of the notification field.
        val message =
                if ((findViewById<TSCheckBox>(R.id.sendMessageCheck)).isChecked) {
                    (findViewById<EditText>(R.id.notificationMessage))?.text.toString()
                } else null
        val request = TeamMembershipShareRequest(
                targetId,
                memberIds,
                message,
                sharePlayersOnly)

        // The progress dialog is dismissed in onResponse. onFailure shows a generic error toast,
        // and onSuccess shows the confirmation for the selected team.
        TeamService.transferTeamMembership(this, team.id, request, object: TeamstuffCallback<Team>() {
            override fun onResponse(response: ServiceResponse<Team>) {
                super.onResponse(response)
                progressDialog.dismiss()
            }

            override fun onFailure(response: ServiceResponse<Team>) {
                ToastHelper.showShortToast(this@TeamMemberShareActivity, R.string.generic_error_message)
            }

            override fun onSuccess(response: ServiceResponse<Team>) {
                showConfirmation(selectedTeam?.name)
            }
        })

    }

    private fun showConfirmation(teamName: String?) {
        (findViewById<ViewSwitcher>(R.id.viewSwitcherContainer)).showNext()
        val team = findViewById<TRTextView>(R.id.shareConfirmTeam)
        team.text = teamName
        val header = findViewById<TRTextView>(R.id.shareConfirmHeader)
        // The header string is formatted with the number of selected members, for example 3 for
        // three selections.
        header.text = lang.getString(TeamMemberLabels.INSTANCE.getConfirmHeaderRes(sharePlayersOnly), selectedMemberIds.size)
        val successButton = findViewById<AnimatedSuccessButton>(R.id.successIcon)

        successButton.showSuccess(object: AnimatedSuccessButton.SuccessAnimationListener{
            // When the success animation starts, the keyboard is hidden and the scroll view
            // returns to the top, so the confirmation is visible.
            override fun onStart() {
                KeyboardUtils.hideKeyboard(this@TeamMemberShareActivity, findViewById(R.id.scrollView))
                findViewById<ScrollView>(R.id.scrollView).scrollTo(0, 0)
            }
            override fun onEnd() {
            }
        })
        // Shared by the success icon and the go-to-team label: sends an analytics event labelled
        // by mode, then finishes the activity.
        val goBackToTeam: (View) -> Unit = {
            AnalyticsTracker.newEventBuilder()
                    .setCategory("Teams")
                    .setAction(if (sharePlayersOnly) "Teammembers Shared" else "Teammembers Transferred")
                    .sendHitInContext(this)
            finish()
        }

        findViewById<AnimatedSuccessButton>(R.id.successIcon).setOnClickListener(FunctionClickListener(goBackToTeam))
        findViewById<TRTextView>(R.id.goToTeam).setOnClickListener(FunctionClickListener(goBackToTeam))
    }

    private fun setActionCompleteVisibleFromState() {
        // Both conditions are required, so the action is hidden if either the team or the member
        // selection is cleared.
        setActionCompleteVisible(selectedTeam != null && selectedMemberIds.isNotEmpty())
    }

    /**
     * Fills the notification text from the mode's template and the team name, and shows the
     * send-message checkbox only when a team is chosen.
     */
    private fun updateMessageForTeam(team: Team?) {
        findViewById<EditText>(R.id.notificationMessage)?.let {
            it.setText(lang.getString(TeamMemberLabels.INSTANCE.getNotificationMessageRes(sharePlayersOnly), team?.name))
        }
        findViewById<TSCheckBox>(R.id.sendMessageCheck)?.let {
            it.setVisibleOrGone(team != null)
        }
    }

    /**
     * Choosing a team enables the member picker. Closing the picker clears the team, disables the
     * member picker and hides the message checkbox.
     */
    fun populateTeamPicker(teams: List<Team>) {
        teamPicker = findViewById(R.id.teamPicker)
        teamPicker?.setItemAdapter(CircleItemPicker.CircleItemAdapter(teams))
        teamPicker?.setItemClickListener(object : CircleItemPicker.ItemClickListener<Team> {
            override fun onItemClick(item: Team?, view: View?) {
                selectedTeam = item
                memberPicker?.setDisabled(false)
                updateMessageForTeam(item)
                setActionCompleteVisibleFromState()
            }
            override fun onPickerClosed() {
                selectedTeam = null
                memberPicker?.setDisabled(true)
                updateMessageForTeam(null)
                setActionCompleteVisibleFromState()
            }
        })
    }

    /**
     * Selecting or deselecting a member updates selectedMemberIds and re-evaluates the complete
     * action.
     */
    fun populateMemberPicker(originalTeamMemberships: List<TeamMembership>) {
        memberPicker = findViewById(R.id.memberPicker)
        memberPicker?.setItemAdapter(CircleItemMultiPicker.CircleItemMultiAdapter(originalTeamMemberships))
        memberPicker?.setItemClickListener(object : CircleItemMultiPicker.ItemClickListener<TeamMembership> {
            override fun onItemSelected(item: TeamMembership, view: View?) {
                selectedMemberIds.add(item.memberId)
                setActionCompleteVisibleFromState()
            }
            override fun onItemDeselected(item: TeamMembership, view: View?) {
                // remove drops only the first matching id; applyLoadedTeams dedupes memberships by
                // memberId, so each id appears at most once here.
                selectedMemberIds.remove(item.memberId)
                setActionCompleteVisibleFromState()
            }
        })
    }

    override fun onResume() {
        // The screen is tracked under a label that depends on share or transfer mode.
        val label = if(sharePlayersOnly) "Team Member Share" else "Team Member Transfer"
        AnalyticsTracker.trackScreen(label, this)
        super.onResume()
    }

    fun applyLoadedTeams() {
        if (teams.isNotEmpty()) {
            // Dedupe _before_ sending populating the picker
            val dupIds: MutableSet<String> = HashSet()
            // HashSet.add returns false for ids already seen, so member ids x, y, x keep only the
            // first x and y. Null memberships are dropped first.
            val transferableTeamMemberships = team.teamMemberships.filterNotNull().filter{ dupIds.add(it.memberId) }.toMutableList()

            findViewById<CircleItemPicker<Team>>(R.id.teamPicker).setVisibleOrGone(true)
            findViewById<CircleItemMultiPicker<TeamMembership>>(R.id.memberPicker).setVisibleOrGone(true)
            populateTeamPicker(teams)
            populateMemberPicker(transferableTeamMemberships)

            // Called after the populate methods, because they assign teamPicker and memberPicker;
            // earlier calls would skip the picker prompts through the ?. calls.
            refreshLabels()

            // if multiple teams, disable the member picker because they need to make a selection, otherwise default to the only team
            if (teams.size > 1) {
                memberPicker?.setDisabled(true)
            } else {
                // This branch runs only when there is exactly one team, so single() returns it and
                // it is preselected without using the team picker.
                memberPicker?.setDisabled(false)
                selectedTeam = teams.single()
                updateMessageForTeam(selectedTeam)
            }
        } else {
            // With no teams, both pickers and the join label are hidden and the subheader shows
            // the no-teams text.
            findViewById<CircleItemPicker<Team>>(R.id.teamPicker).setVisibleOrGone(false)
            findViewById<CircleItemMultiPicker<TeamMembership>>(R.id.memberPicker).setVisibleOrGone(false)

            // Displays a message saying "No teams found"
            findViewById<TRTextView>(R.id.shareSubheader).text = lang.getString(R.string.no_teams_found)
            findViewById<TRTextView>(R.id.shareJoin).setVisibleOrGone(false)

        }

        // Reached on both branches, closing the dialog shown by loadTransferableTeams.
        progressDialog.dismiss()
    }

    fun refreshLabels() {
        findViewById<TSCheckBox>(R.id.sendMessageCheck)?.let {
            // Each click shows the send-message group when the checkbox is checked and hides it
            // otherwise.
            it.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View?) {
                    findViewById<LinearLayout>(R.id.sendMessageGroup)?.let {
                        it.setVisibleOrGone(findViewById<TSCheckBox>(R.id.sendMessageCheck)?.isChecked ?: false)
                    }
                }
            })
        }
        // Each label comes from TeamMemberLabels for the current mode, so share and transfer show
        // different wording.
        findViewById<TRTextView>(R.id.shareHeader).text = TeamMemberLabels.INSTANCE.getShareOrTransferDialogTitle(sharePlayersOnly, lang)
        findViewById<TRTextView>(R.id.shareSubheader).text = TeamMemberLabels.INSTANCE.getSubheader(sharePlayersOnly, lang)
        findViewById<TRTextView>(R.id.shareJoin).text = TeamMemberLabels.INSTANCE.getPreposition(sharePlayersOnly, lang)
        teamPicker?.pickerText?.text = TeamMemberLabels.INSTANCE.getTeamPrompt(sharePlayersOnly, lang)
        memberPicker?.pickerText?.text = TeamMemberLabels.INSTANCE.getPlayersPrompt(sharePlayersOnly, lang)
        findViewById<TRTextView>(R.id.shareConfirmJoin).text = TeamMemberLabels.INSTANCE.getPreposition(sharePlayersOnly, lang)
    }

}

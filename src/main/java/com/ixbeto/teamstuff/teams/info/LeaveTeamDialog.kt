/*
 * DialogFragment whose positive button starts leave, which sends one removeTeamPlayer call per
 * membership and counts the responses down. Only the last response decides between notifying the
 * listener and showing an error toast, then dismisses. The memberships come from the arguments set
 * by newInstance.
 */
package com.ixbeto.teamstuff.teams.info

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.model.TeamMembership
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback
import com.ixbeto.teamstuff.service.resources.TeamMemberService
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.service.response.teamstuff.TeamstuffResponse
import com.ixbeto.teamstuff.ui.ToastHelper
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog

/**
 * Asks to confirm leaving the team, then removes each of the given memberships (the user's own
 * and their children's) and reports them to the listener once all removals succeeded.
 */
class LeaveTeamDialog : DialogFragment() {

    interface TeamLeaveListener {
        fun onTeamLeft(teamMemberships: List<TeamMembership>)
    }

    companion object FACTORY {
        private const val membershipsKey = "ARG_TEAM_MEMBERSHIPS"

        /** The listener is kept on the instance only, like the other team dialogs. */
        fun newInstance(memberships: ArrayList<TeamMembership>, listener: TeamLeaveListener): LeaveTeamDialog {
            val dialog = LeaveTeamDialog()
            // Because listener is not in the arguments, a dialog the system recreates has none,
            // and onTeamLeft is then not called.
            dialog.listener = listener
            dialog.arguments = Bundle().apply { putParcelableArrayList(membershipsKey, memberships) }
            return dialog
        }
    }

    var listener: TeamLeaveListener? = null

    val memberships: List<TeamMembership> by lazy {
        // Missing arguments give an empty list, which leave reports as left straight away.
        arguments?.getParcelableArrayList<TeamMembership>(membershipsKey) ?: arrayListOf()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val lang = TranslationManager.getInstance(context)
        val dialog = AlertDialog.Builder(context!!)
                .setTitle(lang.getString(R.string.leave_team))
                .setMessage(lang.getString(R.string.leave_team_confirmation))
                .setNegativeButton(lang.getString(R.string.cancel), null)
                // The click is wired in onShow, so the dialog stays open while the removals run.
                .setPositiveButton(lang.getString(R.string.leave), null)
                .create()
        dialog.setOnShowListener {
            // getButton returns the button only once the dialog is shown, hence the wiring in the
            // show listener.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { leave() }
        }
        return dialog
    }

    private fun leave() {
        // Nothing is done once detached from an activity.
        val activity = activity ?: return
        if (memberships.isEmpty()) {
            listener?.onTeamLeft(memberships)
            dismissAllowingStateLoss()
            return
        }
        // The application context lets the calls and the toast outlive the activity.
        val appContext = activity.applicationContext
        val progressDialog = AsyncProgressDialog(activity)
        // The progress dialog is shown with the number of removals and dismissed once per
        // response.
        progressDialog.showWithCount(memberships.size)
        var pending = memberships.size
        var failed = false
        for (membership in memberships) {
            TeamMemberService.removeTeamPlayer(appContext, membership.id, object : TeamstuffCallback<TeamstuffResponse>() {
                override fun onResponse(response: ServiceResponse<TeamstuffResponse>?) {
                    super.onResponse(response)
                    progressDialog.dismiss()
                    // Example with three memberships where the second fails: pending goes 3, 2, 1,
                    // 0 and failed turns true, so the last response shows the toast and the
                    // listener is not called.
                    failed = failed || response?.error != null
                    pending--
                    if (pending > 0) return
                    if (failed) {
                        ToastHelper.showShortToast(appContext, R.string.generic_error_message)
                    } else {
                        listener?.onTeamLeft(memberships)
                    }
                    // Allowing state loss lets the dismissal go through even if the response
                    // arrives after the activity saved its state.
                    dismissAllowingStateLoss()
                }
            })
        }
    }
}

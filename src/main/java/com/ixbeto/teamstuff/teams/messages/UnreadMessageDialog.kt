package com.ixbeto.teamstuff.teams.messages

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.model.Member
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback
import com.ixbeto.teamstuff.service.resources.MessageService
import com.ixbeto.teamstuff.service.resources.TeamService
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.ToastHelper

/**
 * Lists the team members who have not read a message yet, and lets an admin send them a reminder.
 */
class UnreadMessageDialog : DialogFragment() {

    companion object {
        private const val teamIdKey = "ARG_TEAM_ID"
        private const val messageIdKey = "ARG_MESSAGE_ID"

        fun newInstance(teamId: String, messageId: String): UnreadMessageDialog =
                UnreadMessageDialog().apply {
                    arguments = Bundle().apply {
                        putString(teamIdKey, teamId)
                        putString(messageIdKey, messageId)
                    }
                }
    }

    val teamId: String? by lazy { arguments?.getString(teamIdKey) }
    val messageId: String? by lazy { arguments?.getString(messageIdKey) }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val lang = TranslationManager.getInstance(context)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_unread_message, null, false)
        view.findViewById<TRTextView>(R.id.remindBtn).setOnClickListener { remind(it) }
        loadUnreadMembers(view)
        return AlertDialog.Builder(context!!)
                .setTitle(lang.getString(R.string.unread_by))
                .setView(view)
                .setNegativeButton(lang.getString(R.string.close), null)
                .create()
    }

    private fun loadUnreadMembers(view: View) {
        TeamService.getTeamMessageUnreadMembers(context, messageId, object : TeamstuffCallback<Array<Member>>() {
            override fun onResponse(response: ServiceResponse<Array<Member>>?) {
                super.onResponse(response)
                view.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                val members = response?.result ?: emptyArray()
                val list = view.findViewById<LinearLayout>(R.id.memberList)
                for (member in members) {
                    val row = LayoutInflater.from(view.context).inflate(R.layout.simple_dropdown_item, list, false)
                    row.findViewById<android.widget.TextView>(R.id.text1).text = member.getTeamNameOrNameOrNickname(teamId)
                    list.addView(row)
                }
                // Nobody left to remind once every member has read the message.
                view.findViewById<TRTextView>(R.id.remindBtn).isEnabled = members.isNotEmpty()
            }
        })
    }

    private fun remind(button: View) {
        button.isEnabled = false
        val appContext = context?.applicationContext ?: return
        MessageService.createMessageReminder(appContext, messageId, object : TeamstuffCallback<Void>() {
            override fun onResponse(response: ServiceResponse<Void>?) {
                super.onResponse(response)
                if (response?.error == null) {
                    ToastHelper.showShortToast(appContext, R.string.reminder_sent)
                    dismissAllowingStateLoss()
                } else {
                    button.isEnabled = true
                    ToastHelper.showShortToast(appContext, R.string.generic_error_message)
                }
            }
        })
    }
}

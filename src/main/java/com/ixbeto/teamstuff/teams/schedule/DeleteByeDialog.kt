/*
 * Shows a confirmation dialog for deleting a bye event and, on confirmation, asks EventService to
 * delete it. newInstance puts the event id and date in the fragment arguments, which the lazy
 * eventId and eventDate properties read back later. The listener is set directly on the instance
 * and is not stored in the arguments. Pressing delete disables the button and sends the request.
 * On success the listener gets the id and date and the dialog closes, and the response handler
 * re-enables the button.
 */
package com.ixbeto.teamstuff.teams.schedule

import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.dialogs.BaseDialogFragment
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback
import com.ixbeto.teamstuff.service.resources.EventService
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.ui.TRTextView
import java.util.Date

class DeleteByeDialog : BaseDialogFragment() {
    /**
     * Builds the dialog; the two keys here are the same ones the lazy properties below read.
     */
    companion object Factory {
        val idExtraKey = "EXTRA_EVENT_ID"
        val dateExtraKey = "EXTRA_EVENT_DATE"

        fun newInstance(eventId: String, eventDate: Date, listener: OnByeDeletedListener): DeleteByeDialog {
            val dialog = DeleteByeDialog()
            dialog.listener = listener
            val bundle = Bundle()
            bundle.putSerializable(dateExtraKey, eventDate)
            bundle.putString(idExtraKey, eventId)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * Evaluated on first use, after newInstance has set the arguments; the !! throws if the
     * arguments bundle is null.
     */
    val eventId by lazy {
        arguments!!.getString(idExtraKey)
    }
    val eventDate by lazy {
        // The cast matches the Date that newInstance stored with putSerializable under
        // dateExtraKey.
        arguments!!.getSerializable(dateExtraKey) as Date
    }
    /**
     * Told only after a successful delete; when null, the delete still happens but nobody is
     * notified.
     */
    var listener: OnByeDeletedListener? = null

    override fun getTitle(lang: TranslationManager): CharSequence? {
        return lang.getString(R.string.delete_bye)
    }

    override fun getSubtitle(lang: TranslationManager): CharSequence? {
        return null
    }

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?, savedInstanceState: Bundle?, lang: TranslationManager): View? {
        val rootView = inflater?.inflate(R.layout.dialog_delete_bye, parent, false)

        // Puts the event date, formatted with day and year, into the confirmation string.
        rootView?.findViewById<TRTextView>(R.id.deleteText)?.setFormattedText(
                R.string.delete_bye_confirmation,
                DateUtils.formatDateTime(context, eventDate.time, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR))
        rootView?.findViewById<TRTextView>(R.id.cancelBtn)
                ?.setOnClickListener {
                    this.dismiss()
                }
        rootView?.findViewById<TRTextView>(R.id.deleteBtn)
                ?.setOnClickListener {
                    // Disabled while the delete request is running
                    rootView?.findViewById<TRTextView>(R.id.deleteBtn)?.isEnabled = false
                    // Re-enabling happens in onResponse below, so the button stays disabled until
                    // the service answers.
                    EventService.deleteEvent(context, eventId, false, null,
                            object : TeamstuffCallback<Void>(false) {
                                override fun onSuccess(response: ServiceResponse<Void>) {
                                    // The listener is called before dismiss, with the same id and
                                    // date the dialog was created with.
                                    listener?.onBYEDeleted(eventId, eventDate)
                                    this@DeleteByeDialog.dismiss()
                                }

                                // Re-enables the delete button when a response arrives, then hands
                                // the response on to the base callback's handling.
                                override fun onResponse(response: ServiceResponse<Void>) {
                                    rootView?.findViewById<TRTextView>(R.id.deleteBtn)?.isEnabled = true
                                    super.onResponse(response)
                                }
                            })
                }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Implemented by whoever calls newInstance, so it can learn which bye was removed.
     */
    interface OnByeDeletedListener {
        fun onBYEDeleted(eventId: String, eventDate: Date)
    }
}

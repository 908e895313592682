/*
 * Runs a dialog screen that sends a cancel request for one event and tells a listener when the
 * request succeeds. The event id and two flags arrive as arguments and are read in onCreate. After
 * a configuration change, onActivityCreated reads them back from the saved state. The header shown
 * in onCreateView depends on both flags. Choosing the complete action builds an EventCancelRequest
 * from those fields and the form input, then sends it through EventService away from the main
 * thread while a progress dialog blocks the screen.
 */
package com.ixbeto.teamstuff.events

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.service.request.EventCancelRequest
import com.ixbeto.teamstuff.service.resources.EventService
import com.ixbeto.teamstuff.ui.BackstackDialogFragment
import com.ixbeto.teamstuff.ui.TREditText
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.TSCheckBox
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog
import com.ixbeto.teamstuff.util.getClassName
import com.ixbeto.teamstuff.util.launchCoroutine
import com.ixbeto.teamstuff.util.runThenTrue
import kotlinx.coroutines.async
import kotlinx.coroutines.Dispatchers

class CancelEventFragment : BackstackDialogFragment() {

    /**
     * Called only when the service response is OK with a result; a failed request calls nothing.
     */
    interface Listener {
        fun onCancelled()
    }

    /**
     * Holds either the host context, when it implements Listener, or one given through
     * setListener; it is cleared in onDetach.
     */
    private var listener: Listener? = null
    
    /**
     * These defaults hold until onCreate reads the arguments.
     */
    private var isCancelled = false
    private var eventId: String? = null
    private var isTraining = false
    /**
     * Lazy, so activity is first read in onCreate, after the fragment is attached.
     */
    private val lang: TranslationManager by lazy { TranslationManager.getInstance(activity) }
    private val progressDialog: AsyncProgressDialog by lazy { AsyncProgressDialog(activity) }

    companion object Factory {
        /**
         * Each value goes under the key that onCreate and onSaveInstanceState use for it, so all
         * three places must keep the same key-to-value pairing.
         */
        fun newInstance(eventId: String, isCancelled: Boolean, isTraining : Boolean): CancelEventFragment {
            val fragment = CancelEventFragment()
            val bundle = Bundle()
            bundle.putString(CancelEventActivity.companion.eventDataKey, eventId)
            bundle.putBoolean(CancelEventActivity.companion.eventIdKey, isCancelled)
            bundle.putBoolean(CancelEventActivity.companion.cancelEventKey, isTraining)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater!!.inflate(R.menu.form_action_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Arguments are read here, before onCreateView, because the header text depends on isCancelled
     * and isTraining.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and the complete action cannot appear.
        setHasOptionsMenu(true)
        arguments?.apply {
            eventId = getString(CancelEventActivity.companion.eventDataKey)
            isCancelled = getBoolean(CancelEventActivity.companion.eventIdKey, false)
            isTraining = getBoolean(CancelEventActivity.companion.cancelEventKey, false)
        }
        // The progress dialog cannot be dismissed by the user, so it stays up until submitCancel
        // dismisses it.
        progressDialog.apply {
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            setMessage(lang.getString(R.string.saving))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater!!.inflate(R.layout.fragment_cancel_event, container, false)

        val header: TRTextView = view.findViewById(R.id.cancelEventHeader)
        header.setText(EventTextProvider.instance.getActionHeader(isCancelled, isTraining, lang))

        return view
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The submission only launches asynchronous work; this method still returns the
            // superclass result.
            R.id.action_complete -> runThenTrue { submitCancel() }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys match the ones onActivityCreated reads when the fragment is re-created.
        outState!!.putString(CancelEventActivity.companion.eventDataKey, eventId)
        outState.putBoolean(CancelEventActivity.companion.eventIdKey, isCancelled)
        outState.putBoolean(CancelEventActivity.companion.cancelEventKey, isTraining)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs only on re-creation and replaces the values taken from arguments; a missing
        // boolean reads as false.
        savedInstanceState?.apply {
            eventId = getString(CancelEventActivity.companion.eventDataKey)
            isCancelled = getBoolean(CancelEventActivity.companion.eventIdKey)
            isTraining = getBoolean(CancelEventActivity.companion.cancelEventKey)
        }
    }

    private fun submitCancel() = launchCoroutine {
        progressDialog.show()

        val willNotAttend:TSCheckBox = view!!.findViewById(R.id.cancelEventCheckbox)
        // The message is sent only when the checkbox is ticked; a blank input such as "   "
        // becomes "".
        val message = if (willNotAttend.isChecked) {
            val input: TREditText = view!!.findViewById(R.id.cancelEventMessageInput)

            when {
                input.text.isNullOrBlank() -> ""
                else -> input.text.toString()
            }
        } else {
            ""
        }

        val request = EventCancelRequest(eventId, isCancelled, message, isTraining)

        // The service call runs on Dispatchers.Default and is awaited, so the code below resumes
        // only after the response arrives.
        val response = async(Dispatchers.Default) { EventService.cancelEvent(context, eventId, isTraining, request) }.await()

        if (response.isOkWithResult()) {
            listener?.onCancelled()
        }

        // This runs after both success and failure, so the screen is unblocked either way.
        progressDialog.dismiss()
    }

    /**
     * While a listener is set, later calls are ignored; onAttach assigns it regardless.
     */
    fun setListener(listener: Listener) {
        if (this.listener == null) {
            this.listener = listener
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        try {
            // If the context does not implement Listener, the cast throws and the error is logged,
            // so the previous listener stays in place.
            this.listener = context as Listener?
        } catch (e: ClassCastException) {
            Log.e(this.getClassName(), e.message)
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

/*
 * Lets a member review and change their list of additional email addresses, and sends the changes
 * to the server. The activity takes the member and the email list from the intent extras or from
 * saved state. It hands the list to an adapter that shows each address with a number and a
 * tap-to-mark removal toggle. Adding or editing goes through AdditionalEmailDialog, whose callback
 * runs saveEmail and then the adapter's updateEmail. The complete action splits the adapter's list
 * into new, deleted and updated entries, sends one MemberService request per entry, and finishes
 * only when every response succeeds.
 */
package com.ixbeto.teamstuff.settings.user

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.ActionBar
import android.support.v7.app.AlertDialog
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TeamstuffMenuActivity
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.dialogs.ProDialogs
import com.ixbeto.teamstuff.model.AdditionalEmail
import com.ixbeto.teamstuff.model.Member
import com.ixbeto.teamstuff.service.HttpCacheService
import com.ixbeto.teamstuff.service.helper.ParallelJobTask
import com.ixbeto.teamstuff.service.resources.MemberService
import com.ixbeto.teamstuff.ui.ToastHelper
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog
import com.ixbeto.teamstuff.util.Preferences
import com.ixbeto.teamstuff.util.TextHelper
import com.ixbeto.teamstuff.util.getClassName
import com.newrelic.agent.android.background.ApplicationStateMonitor
import com.newrelic.agent.android.instrumentation.Instrumented
import kotlinx.android.synthetic.main.activity_change_additional_emails_setting.*
import kotlinx.android.synthetic.main.dialog_edit_text_field.view.*
import kotlinx.android.synthetic.main.item_additional_email.view.*

/**
 * Change settings activity for a member's additional emails
 */
class ChangeAdditionalEmailSettingsActivity : TeamstuffMenuActivity() {

    // Member whose emails are edited; its id goes to every delete and update request and becomes
    // the id of each appended entry, so onCreate finishes at once when it is missing.
    private var member: Member? = null

    // The same list object becomes the adapter's emails, so entries added or edited in the adapter
    // are what onSaveInstanceState writes out.
    private var additionalEmails: MutableList<AdditionalEmail>? = null

    // Assigned in setupViews, which onCreate runs only when both extras are present, so every
    // later use sees an initialised adapter.
    private lateinit var adapter: AdditionalEmailAdapter

    override fun onCreate(bundle: Bundle?) {
        // Set before super.onCreate, presumably so the base activity sees it while it sets itself
        // up.
        menuAvailable = false
        super.onCreate(bundle)


        // A non-null bundle means the activity is being recreated, and onSaveInstanceState has
        // written the same two keys that the launching intent supplies.
        val arguments: Bundle? = if (bundle == null) {
            intent.extras
        } else {
            bundle
        }

        additionalEmails = arguments?.getParcelableArrayList(additionalEmailsKey)
        member = arguments?.getParcelable(memberDataKey)

        // Without either value the screen has nothing to edit, so it closes before any layout is
        // set.
        if (additionalEmails == null || member == null) {

            finish()

        } else {
            progressDialog = AsyncProgressDialog(this@ChangeAdditionalEmailSettingsActivity)
            setContentView(R.layout.activity_change_additional_emails_setting)
            setupViews()
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // onCreate reads both keys back from the saved state on recreation.
        additionalEmails?.let { outState.putParcelableArrayList(additionalEmailsKey, ArrayList(it)) }
        outState.putParcelable(memberDataKey, member)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        val ab = supportActionBar

        menuInflater.inflate(R.menu.form_action_menu, menu)
        // The title comes from TranslationManager rather than from a manifest label.
        title = lang.getString(R.string.additional_emails)
        ab?.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME or ActionBar.DISPLAY_HOME_AS_UP or ActionBar.DISPLAY_SHOW_TITLE)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Only the complete action starts the save; any other item falls through to the base
            // class.
            R.id.action_complete -> object : ParallelJobTask() {

                lateinit var newEmails: List<AdditionalEmail>
                lateinit var deletedEmails: List<AdditionalEmail>
                lateinit var updatedEmails: List<AdditionalEmail>

                private val newJobPrefix = "NEW"
                private val updatedJobPrefix = "UPDATED"
                private val deletedJobPrefix = "DELETED"

                override fun registerJobs() {
                    // The adapter's three getters refilter the list on every call, so snapshotting
                    // them here keeps the indexes used as job keys identical across registerJobs,
                    // executeJobs and onResponse.
                    newEmails = adapter.newEmails
                    deletedEmails = adapter.deletedEmails
                    updatedEmails = adapter.updatedEmails

                    // Each key is a prefix plus an index, for example "NEW0", "DELETED1" or
                    // "UPDATED0", and the same string must be passed to callback and getResponse
                    // in the later phases.
                    newEmails.forEachIndexed { i, _ -> callback<Any>(newJobPrefix + i) }
                    deletedEmails.forEachIndexed { i, _ -> callback<Any>(deletedJobPrefix + i, false) }
                    updatedEmails.forEachIndexed { i, _ -> callback<Any>(updatedJobPrefix + i, false) }
                }

                override fun executeJobs() {
                    progressDialog.setMessage(lang.getString(R.string.adding_additional_email))
                    progressDialog.show()

                    // All requests are issued one after another without waiting, so adds, deletes
                    // and updates are in flight together.
                    newEmails.forEachIndexed { i, email ->
                        MemberService.addAdditionalEmail(
                            this@ChangeAdditionalEmailSettingsActivity,
                            member,
                            email.email,
                            callback(newJobPrefix + i)
                        )
                    }

                    deletedEmails.forEachIndexed { i, email ->
                        MemberService.deleteAdditionalEmail(
                            this@ChangeAdditionalEmailSettingsActivity,
                            member?.id,
                            email,
                            callback(deletedJobPrefix + i, false)
                        )
                    }

                    updatedEmails.forEachIndexed { i, email ->
                        MemberService.updateAdditionalEmail(
                            this@ChangeAdditionalEmailSettingsActivity,
                            member?.id,
                            email,
                            callback(updatedJobPrefix + i, false)
                        )
                    }
                }

                override fun onResponse() {
                    var success = true

                    // Because of the short-circuit &&, once one job fails the remaining
                    // getResponse calls are skipped; a new email needs a result body, while delete
                    // and update need only an OK status.
                    newEmails.forEachIndexed { i, _ ->
                        success = success && getResponse<AdditionalEmail>(newJobPrefix + i).isOkWithResult
                    }

                    deletedEmails.forEachIndexed { i, _ ->
                        success = success && getResponse<Void>(deletedJobPrefix + i).isOk
                    }

                    updatedEmails.forEachIndexed { i, _ ->
                        success = success && getResponse<Void>(updatedJobPrefix + i).isOk
                    }

                    // On failure the activity stays open with the user's edits intact, so the user
                    // can try again.
                    if (!success) {
                        ToastHelper.showShortToast(
                            this@ChangeAdditionalEmailSettingsActivity,
                            R.string.additional_email_save_error
                        )
                    } else {
                        // Cached member-settings responses are cleared so screens that show these
                        // settings fetch fresh data.
                        HttpCacheService.clearByTag(
                            this@ChangeAdditionalEmailSettingsActivity,
                            HttpCacheService.CACHE_TAG_MEMBER_SETTINGS
                        )
                        finish()
                    }

                    // Dismissed on both paths.
                    progressDialog.dismiss()
                }
            }.execute()
        }

        return super.onOptionsItemSelected(item)
    }

    private fun setupViews() {
        if (additionalEmails != null) {
            // Building a new adapter resets checkedStates, so a second call after an upgrade drops
            // any removal marks while keeping the list contents.
            adapter = AdditionalEmailAdapter(additionalEmails!!)
        }
        emailList.adapter = adapter
        // An existing row passes its position and its name TextView, so the edited text can be
        // written straight into that row.
        emailList.setOnItemClickListener { _, view, position, _ ->
            openEmailEditor(position, view?.name, adapter.getEmail(position)?.email ?: "")
        }

        // An empty list shows the button as "add"; every successful or refused save afterwards
        // switches it to "add another".
        if (additionalEmails != null && additionalEmails!!.isEmpty()) {
            add.setFormattedText(R.string.add)
        }

        val preferences = Preferences.getInstance(this@ChangeAdditionalEmailSettingsActivity)
        // Only subscribers can open the editor for a new address; other users get the upgrade
        // dialog instead.
        if (preferences.isProSubscribed) {
            add.setOnClickListener { openEmailEditor(newEmailId, null, "") }
        } else {
            add.setOnClickListener {
                ProDialogs.newInstance(
                    lang.getString(R.string.teamstuff_pro_additional_emails_flavour),
                    null,
                    "Settings - Additional Emails - Change"
                ) {
                    // After an upgrade, setupViews runs again to re-read isProSubscribed and
                    // reattach the add listener.
                    if (it == ProDialogs.RESULT_UPGRADED) setupViews()
                }.show(supportFragmentManager, ProDialogs.getClassName())
            }
        }

        // The description is two strings separated by a blank line.
        additionalEmailChange.text = lang.getString(R.string.additional_email_change_desc) + "\n\n" +
                lang.getString(R.string.additional_email_change_desc_line2)
    }

    // A position of newEmailId with a null view means "add", while a real row position with its
    // TextView means "edit".
    private fun openEmailEditor(position: Int, view: TextView?, email: String) {
        AdditionalEmailDialog.newInstance(position, view, email) { p: Int, v: TextView?, e: String ->
            saveEmail(p, v, e)
        }
            .show(supportFragmentManager, getClassName())
    }

    private fun saveEmail(position: Int, view: TextView?, email: String) {
        // The limit counts every entry in the list, including those marked for removal: with 10
        // entries a new one is refused, and with 9 it is accepted, making 10.
        if (position == newEmailId && adapter.emails.size >= 10) {
            ToastHelper.showShortToast(this@ChangeAdditionalEmailSettingsActivity, R.string.no_more_additional_email_slots)
            add.setFormattedText(R.string.add_another)
            return
        }

        // Only new addresses are checked for duplicates, by exact text match through
        // TextUtils.equals; an edit to an existing row is not compared against the others.
        if (position == newEmailId && adapter.emails.any { TextUtils.equals(it.email, email) }) {
            ToastHelper.showShortToast(this@ChangeAdditionalEmailSettingsActivity, R.string.additional_email_update_in_use)
            add.setFormattedText(R.string.add_another)
            return
        }

        adapter.updateEmail(position, view, email)

        add.setFormattedText(R.string.add_another)
    }

    // Inner so it can use the activity's lang, member and colour lookups. checkedStates maps a
    // list position to whether that entry is marked for removal, and unset positions read as
    // false.
    inner class AdditionalEmailAdapter(additionalEmails: MutableList<AdditionalEmail>) : BaseAdapter() {
        val emails: MutableList<AdditionalEmail> = additionalEmails
        val checkedStates = SparseBooleanArray(emails.size)

        /**
         * Get Email at a certain position
         */
        fun getEmail(position: Int): AdditionalEmail? {
            // Indexes the list directly, so a position outside 0 until count throws instead of
            // returning null.
            return emails[position]
        }

        override fun getItem(position: Int): Any? {
            return getEmail(position)
        }

        override fun getItemId(position: Int): Long {
            // Ids are simply positions, so they shift when entries change.
            return position.toLong()
        }

        override fun getCount(): Int {
            return emails.size
        }

        /**
         * Rows are recycled through convertView, so every field and listener is set again on each
         * bind rather than only when the row is first inflated.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var view: View? = convertView
            if (view == null) {
                val inflater = LayoutInflater.from(parent?.context)
                view = inflater.inflate(R.layout.item_additional_email, parent, false)
            }

            val email = getEmail(position)
            view?.name?.text = email?.email

            // Numbers start at 1, so position 0 shows "1. ".
            view?.number?.text = String.format("%d. ", position + 1)
            view?.status?.text = getStatusText(position) ?: ""

            // Child 1 of the switcher is the marked state and child 0 the normal state.
            view?.icon_switcher?.displayedChild = if (checkedStates.get(position)) 1 else 0

            // Tapping the icon toggles whether the email is marked for removal
            view?.icon_switcher?.setOnClickListener { v: View ->
                v.parent.requestDisallowInterceptTouchEvent(true)
                // The lambda captures the position bound in this call; rebinding a recycled row
                // installs a new listener with its new position.
                checkedStates.put(position, !checkedStates.get(position))
                view?.icon_switcher?.displayedChild = if (checkedStates.get(position)) 1 else 0
                view?.status?.text = getStatusText(position) ?: ""
            }

            return view
        }

        /**
         * Returns the uppercased "removing" label coloured with button_error_text across its whole
         * length when the entry is marked, and null otherwise, which callers show as an empty
         * string.
         */
        protected fun getStatusText(position: Int): SpannableString? {

            var s: SpannableString? = null

            if (checkedStates.get(position)) {

                s = SpannableString(lang.getString(R.string.removing_member).uppercase())
                val fcsRed = ForegroundColorSpan(ContextCompat.getColor(this@ChangeAdditionalEmailSettingsActivity, R.color.button_error_text))
                s.setSpan(fcsRed, 0, s.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            return s
        }

        /**
         * Existing emails that are not marked for removal
         */
        val updatedEmails: List<AdditionalEmail>
            get() = emails.filterIndexed { i, email -> !checkedStates.get(i) && email.id != null && email.id != newEmailId.toLong() }

        /**
         * Existing emails that are marked for removal
         */
        val deletedEmails: List<AdditionalEmail>
            get() = emails.filterIndexed { i, email -> checkedStates.get(i) && email.id != null && email.id != newEmailId.toLong() }

        /**
         * Emails added on this screen that are not marked for removal
         */
        val newEmails: List<AdditionalEmail>
            get() = emails.filterIndexed { i, email -> !checkedStates.get(i) && (email.id == null || email.id == newEmailId.toLong()) }

        /**
         * An existing position has its entry's email changed in place, and newEmailId appends a
         * new entry.
         */
        fun updateEmail(position: Int, view: TextView?, email: String) {
            view?.text = email
            
            if (position != newEmailId) {
                emails.get(position).email = email

            } else {
                // The appended entry's id is the member's id, or newEmailId when the member id is
                // null.
                emails.add(AdditionalEmail(member?.id?.toLong() ?: newEmailId.toLong(), email))
            }

            // Only the add path arrives without a row view, and the new row cannot appear until
            // the list view is told the data changed.
            if(view == null) {
                notifyDataSetChanged()
            }
        }

    }

    @Instrumented
    class AdditionalEmailDialog : DialogFragment() {

        /**
         * Set only through Factory.newInstance.
         */
        var position: Int? = null
        var emailView: TextView? = null
        var email: String? = null
        var onEmailEdited: ((Int, TextView?, String) -> Unit)? = null

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val lang = TranslationManager.getInstance(context)
            val builder = AlertDialog.Builder(requireActivity())
            val inflater = LayoutInflater.from(context)
            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            @SuppressLint("InflateParams") val dialogView: View = inflater.inflate(R.layout.dialog_edit_text_field, null)

            // Prefilled with the current address when editing; on the add path the string is
            // empty.
            dialogView.inputField.setText(email)

            // The positive button reads "add" for an empty email and "save" otherwise. Its
            // listener is null here because the real one is attached in the show listener below.
            builder.setView(dialogView)
                .setTitle(lang.getString(R.string.adding_additional_email))
                .setPositiveButton(
                    lang.getString(
                        if (TextUtils.isEmpty(email)) R.string.add
                        else R.string.save
                    ), null
                )
                .setNegativeButton(lang.getString(R.string.cancel), null)

            val dialog: AlertDialog = builder.create()
            // The button can only be fetched once the dialog is shown. Replacing its click
            // listener stops AlertDialog from dismissing on every press, so invalid input can keep
            // the dialog open.
            dialog.setOnShowListener { dialogInterface ->
                val alertDialog = dialogInterface as? AlertDialog

                val button: Button? = alertDialog?.getButton(DialogInterface.BUTTON_POSITIVE)
                button?.setOnClickListener {
                    val editDialog = dialogInterface as? Dialog
                    val inputField = editDialog?.findViewById<EditText>(R.id.inputField)
                    val input: String = inputField?.text.toString()
                    // Input that fails TextHelper.isEmailAddress shows an error on the field
                    // and leaves the dialog open.
                    if (TextHelper.isEmailAddress(input)) {
                        if (position != null) {
                            onEmailEdited?.invoke(position as Int, emailView, input)
                            dialogInterface.dismiss()
                        } else {
                            // A null position leaves nothing to save, so the field shows a generic
                            // error and the dialog stays open.
                            inputField?.error = lang.getString(R.string.generic_error_message)
                        }
                    } else {
                        inputField?.error = lang.getString(R.string.email_invalid)
                    }
                }
            }

            return dialog
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }

        override fun onStart() {
            super.onStart()
            // Reports the dialog's start and stop to ApplicationStateMonitor as activity start and
            // stop events.
            ApplicationStateMonitor.getInstance().activityStarted()
        }

        override fun onStop() {
            super.onStop()
            ApplicationStateMonitor.getInstance().activityStopped()
        }

        /**
         * Stores the arguments as plain fields rather than in the fragment's arguments bundle.
         */
        companion object Factory {
            fun newInstance(
                position: Int,
                view: TextView?,
                additionalEmail: String,
                onEmailEdited: (Int, TextView?, String) -> Unit
            ): AdditionalEmailDialog {
                val ed = AdditionalEmailDialog()
                ed.position = position
                ed.emailView = view
                ed.email = additionalEmail
                ed.onEmailEdited = onEmailEdited
                return ed
            }
        }
    }

    companion object {
        private const val tag = "ChangeAdditionalEmailSettingsActivity"
        var additionalEmailsKey = "EXTRA_ADDITIONAL_EMAILS"
        var memberDataKey = "EXTRA_MEMBER_DATA"
        /**
         * Used both as the position passed for "add a new address" and, as a Long, as the id
         * marking an entry that has not yet been stored.
         */
        var newEmailId = -1
    }

}

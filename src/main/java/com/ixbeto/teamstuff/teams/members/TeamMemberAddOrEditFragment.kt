/*
 * Lets a user review a team's current admins or players, queue new invitations by email, and send
 * the resulting membership change to the team service. onCreate reads the team and admin flag from
 * the arguments and builds two MembersAdapters: one over new profiles made from each existing
 * member, and one that starts empty for the invitations added here. onCreateView wires the form.
 * Text watchers and radio buttons route through updateFormState, which uses canSubmit and
 * isAddingSelf to enable the add button and to show the self and child inputs. Adapter callbacks
 * set completeEnabled, which drives the complete menu action, and saveMembers diffs the merged
 * lists against the original members.
 */
package com.ixbeto.teamstuff.teams.members

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.model.Team
import com.ixbeto.teamstuff.model.TeamInvitation
import com.ixbeto.teamstuff.model.ui.TeamMemberProfile
import com.ixbeto.teamstuff.model.ui.TeamMemberProfile.MemberType
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback
import com.ixbeto.teamstuff.service.request.TeamMembershipUpdateRequest
import com.ixbeto.teamstuff.service.resources.TeamService
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.teams.adapters.ContactsAdapter
import com.ixbeto.teamstuff.teams.adapters.MemberSearchAdapter
import com.ixbeto.teamstuff.ui.BackstackDialogFragment
import com.ixbeto.teamstuff.ui.DelayedAutoCompleteTextView
import com.ixbeto.teamstuff.ui.FontIconView
import com.ixbeto.teamstuff.ui.RecyclerView.ListRecyclerView
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.TSRadioButton
import com.ixbeto.teamstuff.ui.ToastHelper
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.ContactPicker
import com.ixbeto.teamstuff.util.PermissionHelper
import com.ixbeto.teamstuff.util.Preferences
import com.ixbeto.teamstuff.util.Utils
import com.ixbeto.teamstuff.util.runThenTrue
import com.ixbeto.teamstuff.util.sendHitInContext
import com.ixbeto.teamstuff.util.ViewHelpers
import com.ixbeto.teamstuff.util.setVisibleOrGone

/**
 * One instance edits either the admin roles or the player role, chosen by isAdmin. It listens to
 * both adapters through MembersAdapter.MemberListener.
 */
class TeamMemberAddOrEditFragment : BackstackDialogFragment(), MembersAdapter.MemberListener {

    private val lang by lazy { TranslationManager.getInstance(activity) }
    private val progressDialog by lazy { AsyncProgressDialog(activity) }
    /**
     * Holds the existing members. It stays null when no team was supplied, yet
     * updateNewMembersSection and updateCompleteState dereference it with !!, so both assume a
     * team is present.
     */
    var membersAdapter: MembersAdapter? = null
    /**
     * Holds only the invitations queued in this session. It is created with its last constructor
     * flag set to true, unlike membersAdapter.
     */
    private var newMembersAdapter: MembersAdapter? = null
    private var contactsAdapter: ContactsAdapter? = null
    private var team: Team? = null
    private var isAdmin: Boolean = false
    /**
     * Read by onPrepareOptionsMenu. Write it through setCompleteEnabled so the menu is invalidated
     * and redrawn.
     */
    private var completeEnabled: Boolean = false
    /**
     * The untouched baseline of existing profiles. saveMembers passes it to diffUpdateRequest,
     * while membersAdapter works on separately built profile objects.
     */
    private var members = emptyList<TeamMemberProfile>()
    /**
     * Either the translated "admins" or "players" string. It is used for headers, empty-state text
     * and the count label.
     */
    private var listTitle: String = ""

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater!!.inflate(R.menu.form_action_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        // Reached again each time setCompleteEnabled invalidates the menu, so the complete action
        // follows completeEnabled.
        menu?.findItem(R.id.action_complete)?.isVisible = completeEnabled
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_complete) {
            // Save starts here. The method's return value still comes from the superclass call
            // below.
            runThenTrue {
                saveMembers()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the same two keys that newInstance puts in the arguments, so onActivityCreated
        // can read them back the same way.
        outState!!.putParcelable(TeamMemberAddOrEditActivity.companion.teamDataKey, team)
        outState.putBoolean(TeamMemberAddOrEditActivity.companion.fragmentStateKey, isAdmin)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after onCreate and onCreateView, so the adapters and listTitle were already
        // built from the arguments. The restored values only affect later reads of team and
        // isAdmin, such as those in saveMembers and the form handlers.
        savedInstanceState?.let {
            isAdmin = it.getBoolean(TeamMemberAddOrEditActivity.companion.fragmentStateKey)
            team = it.getParcelable(TeamMemberAddOrEditActivity.companion.teamDataKey)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true)
        // The permission callbacks either create contactsAdapter or replace its contacts. The line
        // below then assigns a contacts adapter built from the activity alone.
        requestContactsPermission()
        contactsAdapter = ContactsAdapter(requireActivity())
        arguments?.let {
            isAdmin = it.getBoolean(TeamMemberAddOrEditActivity.companion.fragmentStateKey)
            team = it.getParcelable(TeamMemberAddOrEditActivity.companion.teamDataKey)
        }
        // The complete action stays hidden until an adapter reports a change through
        // onMembersChanged or onMemberRemoved.
        setCompleteEnabled(false)
        listTitle = if (isAdmin) {
            lang.getString(R.string.admins)
        } else {
            lang.getString(R.string.players)
        }
        // With no team, members stays empty and membersAdapter stays null.
        team?.let { team ->
            members = if (isAdmin) {
                // Admin mode gathers every coach, manager and coach-manager into one list.
                TeamMemberProfile.teamMembersToTeamMemberProfiles(
                        team.teamMembers,
                        MemberType.COACH, MemberType.MANAGER, MemberType.COACH_MANAGER
                )
            } else {
                // Player mode keeps only members whose role is player.
                TeamMemberProfile.teamMembersToTeamMemberProfiles(
                        team.teamMembers,
                        MemberType.PLAYER
                )
            }

            // Builds a new TeamMemberProfile from each entry, so edits made through the adapter
            // are not made on the objects held in members.
            val profileCopies = ArrayList<TeamMemberProfile>(members.size)
            members.forEach { m -> profileCopies.add(TeamMemberProfile(m)) }

            membersAdapter = MembersAdapter(
                    activity,
                    this@TeamMemberAddOrEditFragment,
                    profileCopies,
                    isAdmin,
                    false
            )
        }

        // Created even without a team, so invitations can still be queued.
        newMembersAdapter = MembersAdapter(activity, this@TeamMemberAddOrEditFragment, ArrayList(), isAdmin, true)

        // The user cannot dismiss the dialog. It closes only in the update callback's onResponse.
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.setCancelable(false)
        progressDialog.setMessage(lang.getString(R.string.saving))
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Lists are attached before the inputs are bound, and the labels are set last because they
        // read membersAdapter's item count.
        val layout = inflater!!.inflate(R.layout.fragment_edit_team_members, container, false)
        setupRecyclerViews(layout)
        bindInputs(layout)
        setupChildNameInput(layout)
        updateMemberLabels(layout)
        return layout
    }

    /**
     * Builds the starting layout. With no existing members, it shows the email input, the list
     * title and a two-line description. Otherwise it shows the add button and a header with the
     * count; for example, five members give "<listTitle> - 5".
     */
    private fun updateMemberLabels(formView: View) {
        formView.findViewById<LinearLayout>(R.id.childInputGroup).setVisibleOrGone(false)
        formView.findViewById<RadioGroup>(R.id.addSelfRadioGroup).setVisibleOrGone(false)

        // First line is a general description. The second is a tip formatted with listTitle in
        // lower case.
        val descriptionText =
                "" +
                        lang.getString(R.string.add_members_description_text) +
                        '\n' +
                        lang.getString(R.string.add_members_description_text_tip, listTitle.lowercase())

        if (membersAdapter != null) {
            // Empty team: the form opens straight on the email input, and the existing-members
            // header is hidden.
            if (membersAdapter!!.itemCount <= 0) {
                formView.findViewById<LinearLayout>(R.id.emailInputGroup).setVisibleOrGone(true)
                formView.findViewById<TRTextView>(R.id.newMembersListLabel).setVisibleOrGone(true)
                formView.findViewById<TRTextView>(R.id.newMembersListLabel).text = listTitle
                formView.findViewById<TRTextView>(R.id.emptyMembers).setVisibleOrGone(true)
                formView.findViewById<TRTextView>(R.id.emptyMembers).text = descriptionText

                formView.findViewById<TRTextView>(R.id.membersListLabel).setVisibleOrGone(false)
            } else {
                formView.findViewById<TRTextView>(R.id.addNewMemberBtn).setVisibleOrGone(true)
                formView.findViewById<TRTextView>(R.id.membersListLabel).apply {
                    setVisibleOrGone(true)
                    text = "$listTitle - ${membersAdapter!!.itemCount}"
                }
            }
        }
    }

    private fun bindInputs(formView: View) {
        // The add-new button just reopens a cleared email form through resetForm.
        formView.findViewById<TRTextView>(R.id.addNewMemberBtn).setOnClickListener { resetForm(formView) }

        if (isAdmin) {
            formView.findViewById<TRTextView>(R.id.addNewMemberBtn).text = lang.getString(R.string.new_admins)
            formView.findViewById<TRTextView>(R.id.emailInputLabel).text = lang.getString(R.string.new_admin_email)
            formView.findViewById<DelayedAutoCompleteTextView>(R.id.emailInputAutoComplete).hint =
                    lang.getString(R.string.new_admin_email_hint)
        } else {
            formView.findViewById<TRTextView>(R.id.addNewMemberBtn).text = lang.getString(R.string.new_players)
            formView.findViewById<TRTextView>(R.id.emailInputLabel).text = lang.getString(R.string.new_player_email)
            formView.findViewById<DelayedAutoCompleteTextView>(R.id.emailInputAutoComplete).hint =
                    lang.getString(R.string.new_player_email_hint)
        }

        formView.findViewById<FontIconView>(R.id.addButton).setOnClickListener {
            val email =
                    formView.findViewById<DelayedAutoCompleteTextView>(R.id.emailInputAutoComplete).text.toString()
            // A self-entry with the child option checked becomes a parent invitation carrying the
            // typed child name.
            if (isAddingSelf() && formView.findViewById<TSRadioButton>(R.id.childCheckbox).isChecked) {
                val childName = formView.findViewById<DelayedAutoCompleteTextView>(R.id.childNameAutoComplete).text.toString()
                addInvitation(email, MemberType.PARENT, childName)
            } else {
                // Every other entry is invited as manager in admin mode or as player otherwise.
                val modelType = if (isAdmin) {
                    MemberType.MANAGER
                } else {
                    MemberType.PLAYER
                }
                addInvitation(email, modelType, null)
            }
            // Clearing after each add also refreshes the new-members header and the add button
            // state.
            resetForm(formView)
        }

        val emailEdit = formView.findViewById<DelayedAutoCompleteTextView>(R.id.emailInputAutoComplete)
        // Attaches the contacts adapter only if the field has no adapter yet.
        if (emailEdit?.adapter == null) {
            emailEdit?.setAdapter(contactsAdapter)
        }
        emailEdit?.setLoadingIndicator(formView.findViewById<ProgressBar>(R.id.emailInputProgress))
        // Suggestions start after three typed characters.
        emailEdit?.threshold = 3

        // The tag marks that a watcher is already attached, so binding again does not stack
        // duplicate watchers.
        if (emailEdit.tag == null) {
            val emailWatcher = object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence, start: Int, end: Int, count: Int) {}

                override fun onTextChanged(text: CharSequence, start: Int, end: Int, count: Int) {}

                override fun afterTextChanged(s: Editable) {
                    // This clears any error first, so the checks below decide whether an error is
                    // shown after this edit.
                    updateFormState(formView)
                    val autoComplete = formView.findViewById<DelayedAutoCompleteTextView>(R.id.emailInputAutoComplete)
                    // Skips validation while a picked suggestion fills the field, and while the
                    // field is disabled.
                    if (!autoComplete.isPerformingCompletion && autoComplete.isEnabled) {
                        // A non-admin entering their own address or the "me" keyword gets the
                        // invite_self message instead of the generic one.
                        if (isAddingSelf() && !isAdmin) {
                            setEmailError(true, lang.getString(R.string.invite_self))
                        } else {
                            // Falls back to the default invalid-email message whenever canSubmit
                            // rejects the text.
                            setEmailError(!canSubmit())
                        }
                    }
                }
            }
            formView.findViewById<DelayedAutoCompleteTextView>(R.id.emailInputAutoComplete).addTextChangedListener(emailWatcher)
            formView.findViewById<DelayedAutoCompleteTextView>(R.id.emailInputAutoComplete).tag = emailWatcher
        }

        formView.findViewById<TSRadioButton>(R.id.childCheckbox).setOnCheckedChangeListener { _, _ -> updateFormState(formView) }
        formView.findViewById<TSRadioButton>(R.id.meCheckbox).setOnCheckedChangeListener { _, _ -> updateFormState(formView) }
    }

    private fun setupRecyclerViews(formView: View) {
        formView.findViewById<ListRecyclerView>(R.id.membersList).apply {
            // Both lists use the non-scrolling layout manager defined at the end of this class.
            layoutManager = FixedListLinearLayout(requireContext(), LinearLayoutManager.VERTICAL, false)
            adapter = membersAdapter
        }
        formView.findViewById<ListRecyclerView>(R.id.newMembersList).apply {
            layoutManager = FixedListLinearLayout(requireContext(), LinearLayoutManager.VERTICAL, false)
            adapter = newMembersAdapter
        }
    }

    private fun setupChildNameInput(formView: View) {
        // The search adapter is built once, with the signed-in user's credential id.
        if (formView.findViewById<DelayedAutoCompleteTextView>(R.id.childNameAutoComplete)?.adapter == null) {
            formView.findViewById<DelayedAutoCompleteTextView>(R.id.childNameAutoComplete)
                    ?.setAdapter(
                            MemberSearchAdapter(
                                    requireActivity(),
                                    Preferences.getInstance(activity).credentials.id
                            )
                    )
        }
        formView.findViewById<DelayedAutoCompleteTextView>(R.id.childNameAutoComplete)?.setLoadingIndicator(formView.findViewById<ProgressBar>(R.id.childNameProgress))
        // Child name suggestions begin after one character, unlike the email field's three.
        formView.findViewById<DelayedAutoCompleteTextView>(R.id.childNameAutoComplete)?.threshold = 1
        if (formView.findViewById<DelayedAutoCompleteTextView>(R.id.childNameAutoComplete)?.tag == null) {
            val textWatcher = object : TextWatcher {

                override fun beforeTextChanged(s: CharSequence, start: Int, before: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, after: Int) {

                }

                override fun afterTextChanged(editable: Editable) {
                    val autoComplete = formView.findViewById<DelayedAutoCompleteTextView>(R.id.childNameAutoComplete)
                    // Only typed, enabled input refreshes the form; a completion fills the field
                    // without a refresh here.
                    if (!autoComplete.isPerformingCompletion && autoComplete.isEnabled) {
                        updateFormState(formView)
                    }
                }
            }
            formView.findViewById<DelayedAutoCompleteTextView>(R.id.childNameAutoComplete).addTextChangedListener(textWatcher)
            formView.findViewById<DelayedAutoCompleteTextView>(R.id.childNameAutoComplete).tag = textWatcher
        }
    }

    /**
     * Returns the form to its blank state. The new-members section is refreshed first, so the
     * headers reflect any invitation just added.
     */
    private fun resetForm(formView: View) {
        updateNewMembersSection(formView)
        formView.findViewById<TRTextView>(R.id.addNewMemberBtn).setVisibleOrGone(false)
        formView.findViewById<LinearLayout>(R.id.childInputGroup).setVisibleOrGone(false)
        formView.findViewById<RadioGroup>(R.id.addSelfRadioGroup).setVisibleOrGone(false)
        formView.findViewById<LinearLayout>(R.id.emailInputGroup).setVisibleOrGone(true)
        // Self mode goes back to the "me" choice rather than the child choice.
        formView.findViewById<TSRadioButton>(R.id.meCheckbox).isChecked = true
        formView.findViewById<DelayedAutoCompleteTextView>(R.id.emailInputAutoComplete).setText("")
        formView.findViewById<DelayedAutoCompleteTextView>(R.id.childNameAutoComplete).text.clear()
        // With empty fields, canSubmit is false unless the empty text still counts as adding self,
        // so the add button normally turns grey.
        updateFormState(formView)
    }

    /**
     * Sets the new-members header from the queued count, choosing singular or plural. One admin
     * uses the admin string and three use admins, both lower-cased into new_members_list_label
     * with the count.
     */
    private fun updateNewMembersSection(formView: View?) {
        if (newMembersAdapter != null) {
            if (newMembersAdapter!!.itemCount > 0) {
                formView?.findViewById<TRTextView>(R.id.emptyMembers)?.setVisibleOrGone(false)
                formView?.findViewById<TRTextView>(R.id.newMembersListLabel)?.setVisibleOrGone(true)
                formView?.findViewById<ListRecyclerView>(R.id.newMembersList)?.setVisibleOrGone(true)
                val desc: String =
                        if (isAdmin) {
                            if (newMembersAdapter!!.itemCount > 1)
                                lang.getString(R.string.admins)
                            else
                                lang.getString(R.string.admin)
                        } else {
                            if (newMembersAdapter!!.itemCount > 1)
                                lang.getString(R.string.players)
                            else
                                lang.getString(R.string.player)
                        }

                formView?.findViewById<TRTextView>(R.id.newMembersListLabel)?.text =
                        lang.getString(R.string.new_members_list_label, newMembersAdapter!!.itemCount, desc.lowercase())
            } else {
                // With nothing queued, the empty text and the title label appear only when the
                // team has no existing members either.
                formView?.findViewById<TRTextView>(R.id.emptyMembers)?.setVisibleOrGone(membersAdapter!!.itemCount <= 0)
                formView?.findViewById<ListRecyclerView>(R.id.newMembersList)?.setVisibleOrGone(false)
                formView?.findViewById<TRTextView>(R.id.newMembersListLabel)?.setVisibleOrGone(membersAdapter!!.itemCount <= 0)
                formView?.findViewById<TRTextView>(R.id.newMembersListLabel)?.text = listTitle
            }
        }
    }

    fun addInvitation(emailText: String, memberType: MemberType, childName: String?) {

        // Text can hold several addresses. Each valid one becomes a profile with a single
        // invitation tied to the team id.
        Utils.getValidEmailsFromString(emailText).forEach { email ->
            if (memberType == MemberType.PARENT) {
                val member =
                        TeamMemberProfile(email, arrayListOf(TeamInvitation(email, memberType.modelType, team?.id, childName)))
                newMembersAdapter?.addMember(member)
            } else if (!hasExistingMember(email)) {
                val member = TeamMemberProfile(email, arrayListOf(TeamInvitation(email, memberType.modelType, team?.id)))
                newMembersAdapter?.addMember(member)
            }
        }
    }

    private fun saveMembers() {
        // The dialog and the disabled complete action keep the user from saving twice while the
        // request runs.
        progressDialog.show()
        setCompleteEnabled(false)
        if (membersAdapter != null && newMembersAdapter != null) {
            // Merges queued and existing profiles. For example, two new and three existing, with
            // one existing selected, give four profiles for the diff.
            val currentMembers = newMembersAdapter!!.teamMemberProfiles.toMutableList()
            currentMembers.addAll(membersAdapter!!.teamMemberProfiles)
            // Profiles whose id is in membersAdapter's selectedIds are left out of the list passed
            // to the diff.
            currentMembers.removeAll { membersAdapter!!.selectedIds.contains(it.id) }
            val event = AnalyticsTracker.newEventBuilder()
                    .setCategory("Teams")
                    .setAction("Teammembers Edited")
            event.sendHitInContext(context)
            // The request is computed from the original members against the edited list, rather
            // than sent as a full replacement.
            val updateRequest = TeamMembershipUpdateRequest.diffUpdateRequest(members, currentMembers, isAdmin)
            TeamService.updateTeam(activity, team?.id, updateRequest, object : TeamstuffCallback<Team>() {
                override fun onResponse(response: ServiceResponse<Team>) {
                    super.onResponse(response)
                    // The dialog is dismissed here, while onSuccess and onFailure handle the
                    // outcome.
                    progressDialog.dismiss()
                }

                override fun onSuccess(response: ServiceResponse<Team>) {
                    // The updated team is returned to the caller only when the response is ok and
                    // has a result. The activity finishes in either case.
                    if (response.isOkWithResult) {
                        val intent = Intent()
                        intent.putExtra(TeamMemberAddOrEditActivity.companion.teamEditedExtraKey, response.result)
                        this@TeamMemberAddOrEditFragment.requireActivity().setResult(Activity.RESULT_OK, intent)
                    }
                    this@TeamMemberAddOrEditFragment.requireActivity().finish()
                }

                override fun onFailure(response: ServiceResponse<Team>) {
                    // On failure the screen stays open, with the complete action still disabled
                    // from the start of saveMembers.
                    ToastHelper.showShortToast(activity, R.string.generic_error_message)
                }
            })
        }
    }

    fun requestContactsPermission() {
        // Request code 102 must match the check in onRequestPermissionsResult.
        PermissionHelper.create(102, object : PermissionHelper.PermissionCallback {
            override fun onGranted() {
                if (contactsAdapter == null) {
                    // Loads email contacts into the adapter, creating it if onCreate has not yet
                    // done so.
                    contactsAdapter = ContactsAdapter(requireActivity(), ContactPicker.INSTANCE.loadEmailContacts(activity))
                } else {
                    contactsAdapter?.contacts = ContactPicker.INSTANCE.loadEmailContacts(activity)
                }
            }

            override fun onDenied() {}
        }, Manifest.permission.READ_CONTACTS).request(this)
    }

    override fun onMembersChanged() {
        updateCompleteState()
    }

    override fun onMemberRemoved() {
        // A removal can empty the queued list, so the headers are refreshed before the complete
        // state.
        view?.let { updateNewMembersSection(it) }
        updateCompleteState()
    }

    private fun isAddingSelf(): Boolean {
        // If the view is gone, the safe-call chain yields null and toString gives the text "null".
        val text = view?.findViewById<DelayedAutoCompleteTextView>(R.id.emailInputAutoComplete)?.text.toString()
        // True when the field equals the signed-in user's stored email exactly. Otherwise it
        // compares against the lower-cased translated "me" keyword.
        if (view?.findViewById<DelayedAutoCompleteTextView>(R.id.emailInputAutoComplete) != null &&
                TextUtils.equals(text, Preferences.getInstance(activity).credentials.email)) {
            return true
        }
        return TextUtils.equals(text, lang.getString(R.string.me).lowercase())
    }

    /**
     * Shows or hides the error line and swaps the field background, keeping its padding. A null
     * message falls back to email_invalid_please.
     */
    private fun setEmailError(show: Boolean, message: String? = null) {
        view?.findViewById<TRTextView>(R.id.addMembersEmailError)?.setVisibleOrGone(show)
        view?.findViewById<TRTextView>(R.id.addMembersEmailError)?.text =
                message ?: lang.getString(R.string.email_invalid_please)
        ViewHelpers.setBackgroundKeepPadding(view?.findViewById<DelayedAutoCompleteTextView>(R.id.emailInputAutoComplete),
                if (show) {
                    R.drawable.bg_white_rounded_error
                } else {
                    R.drawable.edit_text_selector
                }
        )
    }

    /**
     * Clears the error, enables the add button from canSubmit, and in player mode shows the self
     * choice and child input as the text and checkbox dictate. The button tint follows the enabled
     * state: green when enabled, grey when not.
     */
    fun updateFormState(formView: View) {
        setEmailError(false)
        formView.findViewById<FontIconView>(R.id.addButton).isEnabled = canSubmit()
        if (!isAdmin) {
            // canSubmit and isAddingSelf are called more than once here, and each call reads the
            // current field text again.
            formView.findViewById<RadioGroup>(R.id.addSelfRadioGroup).setVisibleOrGone(isAddingSelf())
            formView.findViewById<LinearLayout>(R.id.childInputGroup).setVisibleOrGone(
                    isAddingSelf() && formView.findViewById<TSRadioButton>(R.id.childCheckbox).isChecked
            )
        }

        if (formView.findViewById<FontIconView>(R.id.addButton).isEnabled) {
            ViewCompat.setBackgroundTintList(
                    formView.findViewById<FontIconView>(R.id.addButton),
                    ContextCompat.getColorStateList(requireActivity(), R.color.teamstuff_green)
            )
        } else {
            ViewCompat.setBackgroundTintList(
                    formView.findViewById<FontIconView>(R.id.addButton),
                    ContextCompat.getColorStateList(requireActivity(), R.color.teamstuff_grey)
            )
        }
    }

    /**
     * The text must contain a valid address or count as adding self. For example, a typed
     * stranger's email is accepted unless it matches an existing member, while self plus the child
     * option needs a non-empty child name not already invited.
     */
    fun canSubmit(): Boolean {
        val string = view?.findViewById<DelayedAutoCompleteTextView>(R.id.emailInputAutoComplete)?.text.toString()
        val emails = Utils.getValidEmailsFromString(string)
        if (emails.isNotEmpty() || isAddingSelf()) {
            return if (isAddingSelf() &&
                    view?.findViewById<TSRadioButton>(R.id.childCheckbox)?.isChecked == true) {
                val childName =
                        view?.findViewById<DelayedAutoCompleteTextView>(R.id.childNameAutoComplete)?.text.toString()
                // The full field text is passed rather than the parsed emails. With a child name,
                // only child invitations are compared.
                !TextUtils.isEmpty(childName) && !hasExistingMember(string, childName)
            } else {
                !hasExistingMember(string)
            }
        }
        return false
    }

    private fun updateCompleteState() {
        // The complete action is enabled while either list holds at least one profile.
        val canComplete =
                (membersAdapter!!.teamMemberProfiles.isNotEmpty() || newMembersAdapter!!.teamMemberProfiles.isNotEmpty())
        setCompleteEnabled(canComplete)
    }

    private fun setCompleteEnabled(enabled: Boolean) {
        completeEnabled = enabled
        // Forces onPrepareOptionsMenu to run again so the complete action's visibility updates.
        ActivityCompat.invalidateOptionsMenu(activity)
    }

    /**
     * Walks the existing profiles. Child invitations match when element 0 of their first
     * invitation's childName equals childName. Other profiles match on email, but only when no
     * childName is given.
     */
    private fun hasExistingMember(email: String, childName: String? = null): Boolean {
        membersAdapter?.teamMemberProfiles?.forEach { member ->
            if (TeamMemberProfile.isChildInvitation(member)) {
                if (TextUtils.equals(member.invitations[0].childName[0], childName)) {
                    return true
                }
            } else if (childName == null && TextUtils.equals(member.email, email)) {
                return true
            }
        }

        if (childName == null) {
            setEmailError(true, lang.getString(R.string.email_exists))
        }

        return false
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        // Only answers the contacts request made in requestContactsPermission.
        if (requestCode == 102) {
            if (PermissionHelper.anyGranted(grantResults)) {
                // Checks READ_CONTACTS itself as well, since anyGranted only inspects the result
                // array.
                if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    if (contactsAdapter == null) {
                        contactsAdapter = ContactsAdapter(requireActivity(), ContactPicker.INSTANCE.loadEmailContacts(activity))
                    } else {
                        contactsAdapter?.contacts = ContactPicker.INSTANCE.loadEmailContacts(activity)
                    }
                }
            } else {
                // On denial the email field keeps working, but without contact suggestions.
                ToastHelper.showShortToast(activity, R.string.permission_not_granted)
            }
        }
    }

    companion object {
        /**
         * Name under which the fragment can be tagged.
         */
        val tag: String = "TeamMemberAddOrEditFragment"


        /**
         * Packs the team and admin flag under the same keys that onCreate reads and
         * onSaveInstanceState writes.
         */
        fun newInstance(team: Team, isAdmins: Boolean): TeamMemberAddOrEditFragment {
            val frag = TeamMemberAddOrEditFragment()
            val args = Bundle()
            args.putParcelable(TeamMemberAddOrEditActivity.companion.teamDataKey, team)
            args.putBoolean(TeamMemberAddOrEditActivity.companion.fragmentStateKey, isAdmins)
            frag.arguments = args
            return frag
        }
    }

    /**
     * So the list doesn't scroll
     */
    inner class FixedListLinearLayout(context: Context, orientation: Int, reverseLayout: Boolean) : LinearLayoutManager(context, orientation, reverseLayout) {
        /**
         * Returning false stops vertical scrolling, so each list lays out every item in place.
         */
        override fun canScrollVertically(): Boolean {
            return false
        }
    }
}

/*
 * Shows one member's profile, picked by memberId from the memberships passed as arguments, and
 * lets you jump to the profiles of that member's parents and children. bindMember rebinds the
 * whole popup whenever memberId changes. It replaces both adapters and resets the contact state.
 * The three contact buttons share contactMode: tapping one selects or clears a mode, which filters
 * the contacts list and re-colours the buttons through updateContactViews. memberId is kept in
 * saved state, while memberships and allowEdit are read lazily from the arguments.
 */
package com.ixbeto.teamstuff.profiles.invitations

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.actions.EmailClickListener
import com.ixbeto.teamstuff.actions.PhoneClickListener
import com.ixbeto.teamstuff.model.Member
import com.ixbeto.teamstuff.model.TeamMembership
import com.ixbeto.teamstuff.profiles.MemberOutOfActionViewHolder
import com.ixbeto.teamstuff.profiles.MemberProfileBinder
import com.ixbeto.teamstuff.profiles.ProfileShareActivity
import com.ixbeto.teamstuff.teams.members.TeamProfileEditActivity
import android.widget.TextView
import com.ixbeto.teamstuff.util.Preferences

/**
 * Popup with a team member's profile: header, out-of-action banner, contact buttons (email, text,
 * call) for the member and their parents or children, and the member's details.
 * Tapping a parent or child shows that member's profile in the same popup.
 */
class ProfileDialog : DialogFragment(), MemberDetailAdapter.MemberDetailListener,
        MemberListAdapter.ContactClickListener, MemberProfileBinder.ProfileActionListener {

    /**
     * Set in onCreate and replaced by onMemberClicked. Saved state therefore keeps the member last
     * shown, not the one the popup opened with.
     */
    private lateinit var memberId: String
    /**
     * Read from the arguments once, on first use. Missing arguments give an empty list, so no
     * membership is found and bindMember closes the popup.
     */
    private val memberships: List<TeamMembership> by lazy {
        arguments?.getParcelableArrayList<TeamMembership>(ARG_TEAM_MEMBERSHIPS) ?: arrayListOf()
    }
    private val allowEdit: Boolean by lazy { arguments?.getBoolean(ARG_ALLOW_EDIT) ?: false }
    /**
     * The selected contact mode, or null when none is selected. It is compared against each
     * button's tag.
     */
    private var contactMode: String? = null
    private var contactAdapter: MemberListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state is checked before the arguments, so a recreated popup reopens on the
        // relative who was being viewed.
        memberId = savedInstanceState?.getString(ARG_MEMBER_ID) ?: arguments?.getString(ARG_MEMBER_ID) ?: ""
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(ARG_MEMBER_ID, memberId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_profile, container, false)
        // Layout managers are set once here. bindMember swaps the adapters every time it runs.
        view.findViewById<RecyclerView>(R.id.profileDetailsRecycler).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.profileContactsRecycler).layoutManager = LinearLayoutManager(context)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding needs the inflated view, so it cannot happen before this point.
        bindMember()
    }

    private fun membership(): TeamMembership? = MemberHelper.INSTANCE.findMembership(memberId, memberships)

    /** Binds every part of the popup to the member whose id is memberId. */
    private fun bindMember() {
        // bindMember is also called from onMemberClicked. Without a view it does nothing.
        val view = view ?: return
        val membership = membership()
        val member = membership?.member
        if (member == null) {
            // No member for this id closes the popup. The state-loss variant avoids an exception
            // when state has already been saved.
            dismissAllowingStateLoss()
            return
        }
        val parents = MemberHelper.INSTANCE.getParents(memberId, memberships)
        val children = MemberHelper.INSTANCE.getChildren(memberId, memberships)
        val binder = MemberProfileBinder(view.findViewById(R.id.headerGroup))
        binder.bindMembership(member, membership, allowEdit)
        binder.bindListeners(this)
        MemberOutOfActionViewHolder(view.findViewById(R.id.outOfActionGroup)).bindOutOfAction(member)

        // The signed-in user's id, checked against the member's parent ids.
        val myId = Preferences.getInstance(context).credentials.id
        // Another parent can be added only by a parent of a child without an account of its own.
        val showAddParentLink = !member.registered && member.parentIds?.contains(myId) == true
        view.findViewById<RecyclerView>(R.id.profileDetailsRecycler).adapter = MemberDetailAdapter(member, membership,
                parents, children, this, memberships, showAddParentLink)

        // The member comes first, then the relatives; contacting a child reaches its parents.
        val contacts = listOf(member) + children + parents
        // The contact list gets a new adapter for the new member's contacts, so filter calls reach
        // the current list.
        contactAdapter = MemberListAdapter(contacts, this, memberships)
        view.findViewById<RecyclerView>(R.id.profileContactsRecycler).adapter = contactAdapter
        // The mode is reset so a newly shown member starts with the list hidden and no button
        // highlighted.
        contactMode = null
        bindContactButton(view.findViewById(R.id.contactEmailButton), MemberHelper.INSTANCE.emailMode, member, contacts)
        bindContactButton(view.findViewById(R.id.contactTextButton), MemberHelper.INSTANCE.textMode, member, contacts)
        bindContactButton(view.findViewById(R.id.contactCallButton), MemberHelper.INSTANCE.callMode, member, contacts)
        updateContactViews()
    }

    private fun bindContactButton(button: View, mode: String, member: Member, contacts: List<Member>) {
        // The tag lets updateContactViews tell which button matches contactMode.
        button.tag = mode
        // Enabled when the member or any listed contact has details for this mode.
        button.isEnabled = MemberHelper.INSTANCE.hasContactDetails(member, mode) ||
                MemberHelper.INSTANCE.anyHasContactDetails(contacts, mode)
        // Disabled buttons are dimmed to 40% opacity.
        button.alpha = if (button.isEnabled) 1f else 0.4f
        button.setOnClickListener {
            // Worked out at tap time from the contacts list this button was bound with.
            val withDetails = contacts.filter { MemberHelper.INSTANCE.hasContactDetails(it, mode) }
            when {
                // A single reachable contact is contacted straight away.
                withDetails.size == 1 -> onContactClicked(withDetails[0], mode)
                // Tapping the selected mode again clears it. Any other mode becomes selected.
                contactMode == mode -> contactMode = null
                else -> contactMode = mode
            }
            // The list is refiltered and the buttons redrawn on every tap, including after a
            // direct contact.
            contactAdapter?.filter(contactMode)
            updateContactViews()
        }
    }

    /** Highlights the chosen contact mode and shows the contacts list only while one is chosen. */
    private fun updateContactViews() {
        val view = view ?: return
        for (id in intArrayOf(R.id.contactEmailButton, R.id.contactTextButton, R.id.contactCallButton)) {
            val button = view.findViewById<ViewGroup>(id)
            // Tags always hold a mode string, so when contactMode is null no button is selected.
            val selected = button.tag == contactMode
            button.setBackgroundResource(if (selected) R.color.link_text else android.R.color.transparent)
            (button.getChildAt(0) as TextView).setTextColor(ContextCompat.getColorStateList(button.context,
                    MemberHelper.INSTANCE.getTextColorRes(selected)))
            (button.getChildAt(1) as TextView).setTextColor(ContextCompat.getColorStateList(button.context,
                    MemberHelper.INSTANCE.getSubtextColorRes(selected)))
        }
        // The contacts list is visible only while a mode is selected.
        view.findViewById<View>(R.id.profileContactsRecycler).visibility = if (contactMode != null) View.VISIBLE else View.GONE
    }

    override fun onContactClicked(contact: Member, key: String) {
        val view = view ?: return
        when (key) {
            // Each mode opens the matching email, text or call action. A key matching no mode does
            // nothing.
            MemberHelper.INSTANCE.emailMode -> EmailClickListener(context, contact.email).onClick(view)
            MemberHelper.INSTANCE.textMode -> PhoneClickListener(context, contact.phoneNumber, false).onClick(view)
            MemberHelper.INSTANCE.callMode -> PhoneClickListener(context, contact.phoneNumber, true).onClick(view)
        }
    }

    /**
     * Phone taps from the details list always place a call.
     */
    override fun onPhoneClicked(title: String, phoneNumber: String) {
        view?.let { PhoneClickListener(context, phoneNumber, true).onClick(it) }
    }

    /**
     * The popup stays open and is rebound in place to the tapped relative.
     */
    override fun onMemberClicked(member: Member) {
        memberId = member.id
        bindMember()
    }

    override fun onAddMemberClicked(parent: Member) {
        // Opens the share screen for the member currently shown.
        membership()?.member?.let { startActivity(ProfileShareActivity.buildIntent(requireContext(), it, true)) }
    }

    override fun onCloseClicked() {
        dismiss()
    }

    override fun onEditClicked() {
        val membership = membership() ?: return
        // Editing moves to a separate screen, so the popup closes.
        startActivity(TeamProfileEditActivity.createIntent(requireContext(), membership.member, membership))
        dismiss()
    }

    override fun onPhotoClicked() {
        // The photo is not editable here.
    }

    /**
     * Keys for the arguments. ARG_MEMBER_ID is also used for saved state.
     */
    companion object Keys {
        const val ARG_MEMBER_ID = "ARG_MEMBER_ID"
        const val ARG_TEAM_MEMBERSHIPS = "ARG_TEAM_MEMBERSHIPS"
        /** True when the viewer is a coach or manager of the team, who may edit the membership. */
        const val ARG_ALLOW_EDIT = "ARG_ALLOW_EDIT"
    }
}

/*
 * Shows a member's profile as one scrolling list: an out-of-action banner, info rows, an add-info
 * link, then sections of teams, clubs, parents and pending invitations. The init block builds the
 * rows once. Each row pairs a view type with the object it shows. onCreateViewHolder picks a
 * layout for each view type, and onBindViewHolder fills that layout from the row. Team, club,
 * parent and invitation rows share one link layout, filled by bindLink. Taps are forwarded to the
 * MemberProfileListener.
 */
package com.ixbeto.teamstuff.profiles

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.model.Club
import com.ixbeto.teamstuff.model.Member
import com.ixbeto.teamstuff.model.MemberProfileInvitation
import com.ixbeto.teamstuff.model.MemberType
import com.ixbeto.teamstuff.model.Team
import com.ixbeto.teamstuff.model.TeamMembership
import com.ixbeto.teamstuff.ui.FontIconView
import com.ixbeto.teamstuff.ui.image.ProfileDrawee
import java.text.SimpleDateFormat

/**
 * Details list of the profile screen: out-of-action banner, the member's info, teams (open or
 * leave), clubs, the other parents (contact), pending profile invitations (cancel) and a link to
 * add missing info.
 */
class MemberProfileAdapter(private val member: Member,
                           private val selfRecord: Member?,
                           otherParents: List<Member>,
                           invitations: List<MemberProfileInvitation>,
                           teams: List<Team>,
                           clubs: List<Club>,
                           private val memberTypes: List<MemberType>,
                           private val listener: MemberProfileListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** One row: its view type and what it shows. */
    private class Row(val type: Int, val item: Any? = null, val title: Int = 0, val icon: Int = 0)

    /**
     * The rows in display order. A row's index here is its adapter position. The list is filled
     * only in init and never changed after, so the adapter never needs to send change
     * notifications.
     */
    private val rows = mutableListOf<Row>()

    init {
        /**
         * The banner goes first, and only for a member marked out of action.
         */
        if (member.outOfAction) rows.add(Row(TYPE_OUT_OF_ACTION))
        addInfo(R.string.full_name, R.string.ic_member, member.name)
        /**
         * The date uses the device locale's default date style. A null birthday gives null, and
         * addInfo then skips the row.
         */
        addInfo(R.string.birthdate, R.string.ic_birthday, member.birthday?.let { SimpleDateFormat.getDateInstance().format(it) })
        addInfo(R.string.phone, R.string.ic_phone, member.phoneNumber)
        /**
         * Null and blank parts are dropped before joining. For example, contact "Ann" with a blank
         * phone gives "Ann", and both present give "Ann - 555". When both are missing, the joined
         * "" becomes null through ifBlank, so no row is added.
         */
        addInfo(R.string.other_contact, R.string.ic_phone, listOfNotNull(member.emergencyContact, member.emergencyContactPhone)
                .filter { it.isNotBlank() }.joinToString(" - ").ifBlank { null })
        addInfo(R.string.doctor, R.string.ic_medical, listOfNotNull(member.doctor, member.doctorPhone)
                .filter { it.isNotBlank() }.joinToString(" - ").ifBlank { null })
        addInfo(R.string.medical, R.string.ic_medical, member.medicalOther)
        /**
         * The add-info link is added when any of birthday, phone or emergency phone is missing,
         * even if other info rows were shown.
         */
        if (member.birthday == null || member.phoneNumber.isNullOrBlank() || member.emergencyContactPhone.isNullOrBlank()) {
            rows.add(Row(TYPE_ADD_INFO, member))
        }
        addSection(R.string.teams, teams.map { Row(TYPE_TEAM, it) })
        addSection(R.string.clubs, clubs.map { Row(TYPE_CLUB, it) })
        /**
         * Your own record, when present, comes before the other parents under the same parents
         * header.
         */
        addSection(R.string.parents, listOfNotNull(selfRecord).map { Row(TYPE_SELF, it) } + otherParents.map { Row(TYPE_PARENT, it) })
        addSection(R.string.pending_invitations, invitations.map { Row(TYPE_INVITATION, it) })
    }

    /**
     * Null or blank values add nothing, so there are no empty info rows.
     */
    private fun addInfo(title: Int, icon: Int, value: String?) {
        if (!value.isNullOrBlank()) rows.add(Row(TYPE_INFO, value, title, icon))
    }

    /**
     * The header is added only when the section has rows, so an empty list adds no header either.
     */
    private fun addSection(title: Int, sectionRows: List<Row>) {
        if (sectionRows.isNotEmpty()) {
            rows.add(Row(TYPE_HEADER, title = title))
            rows.addAll(sectionRows)
        }
    }

    override fun getItemCount() = rows.size

    /**
     * RecyclerView reuses a holder only for rows of the same view type.
     */
    override fun getItemViewType(position: Int) = rows[position].type

    /**
     * Info and add-info rows share one layout. Every other type falls to the link layout, which
     * bindLink fills.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_OUT_OF_ACTION -> MemberOutOfActionViewHolder(inflater.inflate(R.layout.item_profile_out_of_action, parent, false))
            TYPE_HEADER -> RowHolder(inflater.inflate(R.layout.item_section_header, parent, false))
            TYPE_INFO, TYPE_ADD_INFO -> RowHolder(inflater.inflate(R.layout.item_profile_info, parent, false))
            else -> RowHolder(inflater.inflate(R.layout.item_profile_link, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        val view = holder.itemView
        val lang = TranslationManager.getInstance(view.context)
        when (row.type) {
            TYPE_OUT_OF_ACTION -> (holder as MemberOutOfActionViewHolder).apply {
                bindOutOfAction(member)
                bindDismissAction { listener.onDismissed() }
            }
            TYPE_HEADER -> view.findViewById<TextView>(R.id.header).text = lang.getString(row.title)
            TYPE_INFO -> {
                view.findViewById<FontIconView>(R.id.icon).setText(row.icon)
                view.findViewById<TextView>(R.id.itemTitle).text = lang.getString(row.title)
                view.findViewById<TextView>(R.id.itemValue).text = row.item as String
                // A recycled add-info holder shares this layout, so its click listener must be
                // cleared here.
                view.setOnClickListener(null)
            }
            TYPE_ADD_INFO -> {
                view.findViewById<FontIconView>(R.id.icon).setText(R.string.ic_plus)
                view.findViewById<TextView>(R.id.itemTitle).text = lang.getString(R.string.profile_add_info)
                view.findViewById<TextView>(R.id.itemValue).text = lang.getString(R.string.profile_add_info_subtext)
                // Passes null rather than the member shown.
                view.setOnClickListener { listener.onProfileAddInfoClicked(null) }
            }
            else -> bindLink(view, row, lang)
        }
    }

    /**
     * Holders of any link type get reused for any other link type. So the action icon is first
     * hidden without a listener and the image is made visible, and each case then turns on what it
     * needs. Every case sets its own row click listener, so that listener needs no reset.
     */
    private fun bindLink(view: View, row: Row, lang: TranslationManager) {
        val drawee = view.findViewById<ProfileDrawee>(R.id.linkDrawee)
        val title = view.findViewById<TextView>(R.id.linkTitle)
        val subtitle = view.findViewById<TextView>(R.id.linkSubtitle)
        val action = view.findViewById<FontIconView>(R.id.linkAction)
        action.visibility = View.GONE
        action.setOnClickListener(null)
        drawee.visibility = View.VISIBLE
        when (row.type) {
            TYPE_TEAM -> {
                val team = row.item as Team
                drawee.setImageItem(team)
                title.text = team.name
                // Lists the member's types in this team, joined with joinToString's default ", ".
                // For example, two types give "Player, Coach"; no matching types give an empty
                // subtitle.
                subtitle.text = memberTypes.filter { it.teamId == team.id }
                        .joinToString { lang.getString(TeamMembership.getMemberTypeResource(it.memberType)) }
                action.visibility = View.VISIBLE
                action.setText(R.string.ic_notcoming_close)
                action.setOnClickListener { listener.onTeamEdit(team) }
                view.setOnClickListener { listener.onTeamSelected(team) }
            }
            TYPE_CLUB -> {
                val club = row.item as Club
                drawee.setImageItem(club)
                title.text = club.name
                subtitle.text = null
                view.setOnClickListener { listener.onClubSelected(club) }
            }
            TYPE_SELF -> {
                val self = row.item as Member
                drawee.setImageItem(self)
                title.text = lang.getString(R.string.me)
                subtitle.text = self.email
                view.setOnClickListener { listener.onProfileAddInfoClicked(self) }
            }
            TYPE_PARENT -> {
                val parent = row.item as Member
                drawee.setImageItem(parent)
                title.text = parent.nickname
                // Shows the email, or the phone number when the email is null.
                subtitle.text = parent.email ?: parent.phoneNumber
                view.setOnClickListener { listener.onEmailInvite(parent.email, parent.phoneNumber) }
            }
            TYPE_INVITATION -> {
                val invitation = row.item as MemberProfileInvitation
                // The next bind of another link type makes the image visible again through the
                // reset above.
                drawee.visibility = View.GONE
                title.text = invitation.email
                subtitle.text = lang.getString(R.string.invitation_pending)
                action.visibility = View.VISIBLE
                action.setText(R.string.ic_delete)
                // The delete icon and the row itself report the same invitation to the same
                // callback.
                action.setOnClickListener { listener.onInvitationSelected(invitation) }
                view.setOnClickListener { listener.onInvitationSelected(invitation) }
            }
        }
    }

    /**
     * A plain holder. Binding finds its views by id on itemView.
     */
    private class RowHolder(view: View) : RecyclerView.ViewHolder(view)

    companion object {
        /**
         * These values are the view types used to choose layouts and to recycle holders, so they
         * must stay distinct.
         */
        private const val TYPE_OUT_OF_ACTION = 0
        private const val TYPE_HEADER = 1
        private const val TYPE_INFO = 2
        private const val TYPE_ADD_INFO = 3
        private const val TYPE_TEAM = 4
        private const val TYPE_CLUB = 5
        private const val TYPE_SELF = 6
        private const val TYPE_PARENT = 7
        private const val TYPE_INVITATION = 8
    }
}

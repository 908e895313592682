/*
 * Turns a team's details into one flat list. In order, it holds an optional invitation-link row, a
 * members header with the total count, a staff subheader and staff rows, and a players subheader
 * and player rows. Setting teamDetails rebuilds the staff and players lists and refreshes the
 * whole list. A chain of position properties, each built on the one before, maps adapter positions
 * to rows for getItemViewType, onBindViewHolder and getMember.
 */
package com.ixbeto.teamstuff.teams.members

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.event.TeamDetails
import com.ixbeto.teamstuff.model.TeamMember
import com.ixbeto.teamstuff.model.TeamMembership
import com.ixbeto.teamstuff.ui.RecyclerView.HeaderViewHolder

class TeamMembersAdapter(teamDetails: TeamDetails, private val listener: MemberClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    
    var teamDetails = teamDetails
        set(value) {
            field = value
            // Players are player memberships sorted by nickname without regard to case. Parent and
            // player invitations follow them in their own order.
            val allPlayers = value.team.teamMemberships.filter {
                it.isMemberType("player")
            }.sortedWith(NicknameComparator())
            players = allPlayers.plus(teamDetails.team.teamInvitations.filter {
                it.isMemberType("parent") || it.isMemberType("player")
            })
            
            val allStaff = value.team.teamMemberships.filter {
                it.isMemberType("coach", "manager", "coach_and_manager")
            }
            val staffGroups = allStaff.groupBy { it.memberId }
            // A member holding two staff memberships is shown once as coach and manager
            val mergedStaff = staffGroups.values.map {
                when (it.size) {
                    1 -> it.last()
                    2 -> it.last().let { TeamMembership(it).apply { memberType = "coach_and_manager" } }
                    else -> it.last()
                }
            }.sortedWith(StaffNicknameComparator())
            // Staff invitations are added after the sorted staff.
            staff = mergedStaff.plus(teamDetails.team.teamInvitations.filter {
                it.isMemberType("coach", "manager", "coach_and_manager")
            })
            // Any change can move every later position, so the whole list is refreshed.
            notifyDataSetChanged()
        }
    
    private var players = listOf<TeamMember>()
    private var staff = listOf<TeamMember>()
    
    /**
     * This init comes after the players and staff initializers, so the setter's lists are not
     * reset to empty afterwards.
     */
    init {
        this.teamDetails = teamDetails
    }
    
    /**
     * A value of -1 means there is no link row, so the header starts at 0.
     */
    val invitationUrlPosition
        get() = if (teamDetails.team.openInvitationUrl.isNullOrBlank()) -1 else 0
    
    val membersHeaderPosition
        get() = invitationUrlPosition + 1
    
    /**
     * With no staff, the staff subheader and range fall on the header's position and take no extra
     * row. Players work the same way.
     */
    val staffSubheaderPosition
        get() = if (staff.isEmpty()) membersHeaderPosition else membersHeaderPosition + 1
    
    /**
     * Example: no link, 2 staff and 3 players give header 0, staff subheader 1, staffRange 2..3,
     * players subheader 4, playersRange 5..7 and 8 items.
     */
    val staffRange
        get() = staffSubheaderPosition.let {
            if (staff.isEmpty()) IntRange(it, it) else IntRange(it + 1, it + staff.size)
        }
    
    val playersSubheaderPosition
        get() = if (players.isEmpty()) staffRange.last else staffRange.last + 1
    
    val playersRange
        get() = playersSubheaderPosition.let {
            if (players.isEmpty()) IntRange(it, it) else IntRange(it + 1, it + players.size)
        }
    
    /**
     * Subtracting the range's first position gives the index into that list.
     */
    fun getMember(position: Int) = if (position in staffRange) {
        staff[position - staffRange.first]
    } else {
        players[position - playersRange.first]
    }
    
    override fun getItemCount() = playersRange.last + 1
    
    /**
     * The header is matched first, so a position it shares with an empty staff section shows as
     * the header.
     */
    override fun getItemViewType(position: Int) = when (position) {
        membersHeaderPosition -> SECTION_HEADER
        invitationUrlPosition -> INVITATION_URL
        staffSubheaderPosition -> SUBHEADER
        in staffRange -> MEMBER
        playersSubheaderPosition -> SUBHEADER
        in playersRange -> MEMBER
        else -> MEMBER
    }
    
    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        INVITATION_URL -> TeamInfoLinkViewHolder.Companion.create(group)
        SECTION_HEADER -> HeaderViewHolder.FACTORY.create(group, R.layout.item_section_header)
        SUBHEADER -> TeamSubheaderViewHolder.Companion.create(group)
        MEMBER -> TeamMemberViewHolder.create(group)
        else -> TeamMemberViewHolder.create(group)
    }
    
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> {
                holder.header.text = "${holder.header.lang.getString(R.string.members)} - ${staff.size + players.size}"
            }
            is TeamSubheaderViewHolder -> {
                // The two subheaders share one view type, so the position decides which one this
                // is.
                val isStaffSubheader = position == staffSubheaderPosition
                val count = if (isStaffSubheader) staff.size else players.size
                holder.bindCounts(isStaffSubheader, count)
            }
            is TeamMemberViewHolder -> {
                // The first and last flags check both ranges because each row belongs to one group
                // only.
                holder.bind(getMember(position),
                    position == staffRange.first || position == playersRange.first,
                    position == staffRange.last || position == playersRange.last,
                    position == playersRange.last,
                    listener)
            }
            is TeamInfoLinkViewHolder -> holder.bindInviteLink(teamDetails.team.openInvitationUrl)
        }
    }
    
    interface MemberClickListener {
        fun onMemberClick(member: TeamMember)
    }
    
    /**
     * Both comparators cast to TeamMembership, so any element of another type throws
     * ClassCastException.
     */
    class NicknameComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T) = compareValues((o1 as TeamMembership).nickname.lowercase(),
            (o2 as TeamMembership).nickname.lowercase())
    }
    
    class StaffNicknameComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T) = compareValues((o1 as TeamMembership).nickname.lowercase(),
            (o2 as TeamMembership).nickname.lowercase())
    }
    
    companion object {
        private const val SECTION_HEADER = 0
        private const val SUBHEADER = 1
        private const val MEMBER = 2
        private const val INVITATION_URL = 3
    }
}

/*
 * Binds one team member row in the members list. It sets top and bottom margins from the row's
 * place in its staff or player group, so each group's rows sit together with padding around the
 * group. It shows the nickname, the photo and a subtitle. Inactive members are greyed out and
 * shown as not joined. A click is passed to the adapter's listener. The companion `create`
 * inflates the row layout for the adapter.
 */
package com.ixbeto.teamstuff.teams.members

import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.model.TeamMember
import com.ixbeto.teamstuff.model.ui.TeamMemberProfile
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.image.ProfileDrawee
import com.ixbeto.teamstuff.util.dpToPxFloat
import com.ixbeto.teamstuff.util.setVisibleOrGone

class TeamMemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    
    /**
     * The three flags come from the adapter's position ranges: isFirstInGroup sets top spacing,
     * isLastInGroup sets bottom spacing and borders, and isLastPlayer adds end-of-list padding.
     * Every margin is set on each call, because a recycled row still holds the last row's values.
     */
    fun bind(teamMember: TeamMember, isFirstInGroup: Boolean, isLastInGroup: Boolean, isLastPlayer: Boolean, listener: TeamMembersAdapter.MemberClickListener) {
        
        itemView.findViewById<View>(R.id.bottomAnchorView).setVisibleOrGone(isLastInGroup)
        
        itemView.findViewById<ProfileDrawee>(R.id.profilePhoto).apply {
            (layoutParams as ViewGroup.MarginLayoutParams).apply {
                // The first row of a group gets the full list padding above it, and the other rows
                // get half.
                topMargin = itemView.resources.getDimensionPixelSize(
                    if (isFirstInGroup) R.dimen.list_padding else R.dimen.list_halfwidth_padding)
                // Assigning layoutParams back makes the view request a new layout, so the changed
                // margins take effect.
                layoutParams = this
            }
        }
        
        itemView.findViewById<LinearLayout>(R.id.container).apply {
            (layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = itemView.resources.getDimensionPixelSize(
                    if (isFirstInGroup) R.dimen.list_padding else R.dimen.list_halfwidth_padding)
                // Only the last row of a group leaves half padding under its content.
                bottomMargin = if (isLastInGroup) itemView.resources.getDimensionPixelSize(R.dimen.list_halfwidth_padding) else 0
                layoutParams = this
            }
        }
        
        itemView.apply {
            (layoutParams as ViewGroup.MarginLayoutParams).apply {
                // isLastPlayer is checked first because the final player row is also last in its
                // group, and it needs the larger padding.
                bottomMargin = when {
                    isLastPlayer -> resources.getDimensionPixelSize(R.dimen.list_padding)
                    isLastInGroup -> resources.getDimensionPixelSize(R.dimen.list_halfwidth_padding)
                    else -> 0
                }
                layoutParams = this
            }
        }
        
        itemView.findViewById<View>(R.id.borderLeft).apply {
            (layoutParams as ViewGroup.MarginLayoutParams).apply {
                // On a group's last row both side borders stop 4.5 dp short of the bottom,
                // converted to pixels and cut to an int.
                bottomMargin = if (!isLastInGroup) 0 else 4.5f.dpToPxFloat().toInt()
                layoutParams = this
            }
        }
        
        itemView.findViewById<View>(R.id.borderRight).apply {
            (layoutParams as ViewGroup.MarginLayoutParams).apply {
                bottomMargin = if (!isLastInGroup) 0 else 4.5f.dpToPxFloat().toInt()
                layoutParams = this
            }
        }
        
        // Inactive members get a disabled row, grey text and a not-joined message in place of
        // number and position.
        itemView.isEnabled = teamMember.isActive
        
        itemView.findViewById<TextView>(R.id.profileName).apply {
            text = teamMember.getNickname()
            
            // The staff check picks the role subtitle for active staff without a position, and the
            // admin wording of the not-joined text.
            val isStaff = teamMember.isMemberType("coach", "manager", "coach_and_manager")
            
            itemView.findViewById<ProfileDrawee>(R.id.profilePhoto).setImageItem(teamMember)
            
            if (teamMember.isActive) {
                setTextColor(resources.getColorStateList(R.color.link_text_selector))
                itemView.findViewById<TRTextView>(R.id.position).apply {
                    setTextColor(this@apply.resources.getColor(R.color.scorpion))
                    // Number, then position or staff role, joined by a dash
                    (SpannableStringBuilder().apply {
                        // Example: number "7" and position "Goalie" give "7 - Goalie", with "7" in
                        // bold italic. A staff member with no number or position gets only the
                        // role name.
                        val hasNumber = !teamMember.playerNumber.isNullOrBlank()
                        val hasPosition = !teamMember.playerPosition.isNullOrBlank()
                        // The span covers the builder's whole length at this point, which is just
                        // the number.
                        if (hasNumber) append(teamMember.playerNumber).apply { setSpan(StyleSpan(Typeface.BOLD_ITALIC), 0, this.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }
                        if (hasNumber && (hasPosition || isStaff)) append(" - ")
                        if (hasPosition) append(teamMember.playerPosition)
                        else if (isStaff) append(TeamMemberProfile.getMemberTypeDisplayString(lang, TeamMemberProfile.MemberType.getType(teamMember.memberType)))
                    }).also {
                        text = it
                    }
                }
            } else {
                setTextColor(this@apply.resources.getColor(R.color.dustyGray))
                itemView.findViewById<TRTextView>(R.id.position).apply {
                    setTextColor(this@apply.resources.getColor(R.color.dustyGray))
                    setFormattedText(if (isStaff) R.string.team_admin_not_joined else R.string.team_player_not_joined)
                }
            }
            
            // The listener is set again on every bind so a recycled row reports the member it now
            // shows.
            itemView.setOnClickListener { listener.onMemberClick(teamMember) }
        }
    }
    
    companion object {
        /**
         * The view is inflated with attachToRoot set to false because RecyclerView adds the row
         * itself.
         */
        fun create(parent: ViewGroup?) = TeamMemberViewHolder(LayoutInflater.from(parent?.context)
            .inflate(R.layout.item_team_members_view, parent, false))
    }
}

/*
 * Binds one attendance roster entry into a RecyclerView row. The companion factory inflates a
 * given layout and wraps it, and the constructor looks up every child view once. bind then sets
 * the row's margins for its place in a rounded group, the member's photo with its status-coloured
 * border, name, number and position, the comment, and an out-of-action banner. Each call to bind
 * sets every view it touches, so a recycled holder keeps nothing from the entry it showed before.
 */
package com.ixbeto.teamstuff.events.attendance

import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.format.DateUtils
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import com.ixbeto.teamstuff.image.effect.postprocessing.filter.ImageEffect
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.model.RosterEntry
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.image.ProfileDrawee
import com.ixbeto.teamstuff.util.dpToPxFloat
import com.ixbeto.teamstuff.util.setVisibleOrGone
import com.ixbeto.teamstuff.util.setVisibleOrInvisible

class RosterEntryViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    companion object ViewHolderFactory {

        /**
         * Inflates resId without attaching it to parent, because RecyclerView attaches the row
         * itself; parent is still passed so the layout's own layout params are applied.
         */
        fun create(parent: ViewGroup?, resId: Int): RosterEntryViewHolder {
            val view = LayoutInflater.from(parent?.context)
                .inflate(resId, parent, false)
            return RosterEntryViewHolder(view)
        }
    }

    private val borderLeft: View = itemView.findViewById(R.id.borderLeft)
    private val borderRight: View = itemView.findViewById(R.id.borderRight)
    private val profilePhoto: ProfileDrawee = itemView.findViewById(R.id.profilePhoto)
    private val notch: ImageView = itemView.findViewById(R.id.notch)
    private val profileName: TextView = itemView.findViewById(R.id.profileName)
    private val position: TextView = itemView.findViewById(R.id.position)
    private val comment: TextView = itemView.findViewById(R.id.comment)
    private val bottomAnchor: View = itemView.findViewById(R.id.bottomAnchorView)
    private val container: View = itemView.findViewById(R.id.container)
    private val outOfActionTitle: TRTextView = itemView.findViewById(R.id.outOfActionTitle)

    /**
     * startRounding and endRounding mark the first and last row of a rounded block. The first row
     * gets full top padding and the others get half. isLast sets the row's bottom margin before
     * endRounding does, so a row with both flags gets list_padding, not list_halfwidth_padding.
     */
    fun bind(
        rosterEntry: RosterEntry,
        outOfActionTime: Long,
        startRounding: Boolean,
        endRounding: Boolean,
        isLast: Boolean
    ) {
        // The bottom anchor takes up space only on a block's closing row.
        bottomAnchor.setVisibleOrGone(endRounding)
        profilePhoto.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            topMargin = itemView.resources.getDimensionPixelSize(if (startRounding) R.dimen.list_padding else R.dimen.list_halfwidth_padding)
        }
        container.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            topMargin = itemView.resources.getDimensionPixelSize(if (startRounding) R.dimen.list_padding else R.dimen.list_halfwidth_padding)
            bottomMargin = if (endRounding) itemView.resources.getDimensionPixelSize(R.dimen.list_halfwidth_padding) else 0
        }
        itemView.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            bottomMargin = when {
                isLast -> itemView.resources.getDimensionPixelSize(R.dimen.list_padding)
                endRounding -> itemView.resources.getDimensionPixelSize(R.dimen.list_halfwidth_padding)
                else -> 0
            }
        }
        borderLeft.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            // The 4.5 dp value is converted to pixels and cut to a whole number by toInt, so a
            // value of 13.5 px gives a margin of 13.
            bottomMargin = if (endRounding) 4.5f.dpToPxFloat().toInt() else 0
        }
        borderRight.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            bottomMargin = if (endRounding) 4.5f.dpToPxFloat().toInt() else 0
        }

        profilePhoto.setBorderColorResource(rosterEntry.attendanceStatusColorResource)
        // Rostered-off members get an ImageEffect on their photo, and all others get none.
        profilePhoto.setImageItemWithRequest(
            rosterEntry.member,
            if (rosterEntry.isRosteredOff) ImageEffect() else null
        )
        val member = rosterEntry.member
        // Team id, number and position all come from the first team membership only, so a member
        // with a non-empty membership list is expected here.
        val teamId = rosterEntry.member?.teamMemberships?.get(0)?.teamId
        profileName.text = member.getTeamNameOrNameOrNickname(teamId)
        // If the number is "7" and the position is "Goalie", the text is "7 - Goalie" with only
        // "7" in bold italic. The span covers just the number, because length is read before
        // anything else is appended, and EXCLUSIVE_EXCLUSIVE keeps later text unstyled.
        val formattedPosition = SpannableStringBuilder().apply {
            val hasPlayerNumber = !rosterEntry.member?.teamMemberships?.get(0)?.playerNumber.isNullOrBlank()
            val hasPosition = !rosterEntry.member?.teamMemberships?.get(0)?.position.isNullOrBlank()
            if (hasPlayerNumber) {
                append(rosterEntry.member?.teamMemberships?.get(0)?.playerNumber)
                setSpan(StyleSpan(Typeface.BOLD_ITALIC), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (hasPlayerNumber && hasPosition) {
                append(" - ")
            }
            if (hasPosition) {
                append(rosterEntry.member?.teamMemberships?.get(0)?.position)
            }
        }
        position.text = formattedPosition
        // If both parts are blank the builder stays empty, and the line collapses.
        position.setVisibleOrGone(!position.text.isNullOrBlank())

        // The notch becomes invisible but keeps its space, while the comment is set to gone and
        // collapses.
        notch.setVisibleOrInvisible(!rosterEntry.comment.isNullOrBlank())
        comment.setVisibleOrGone(!rosterEntry.comment.isNullOrBlank())
        comment.text = rosterEntry.comment

        outOfActionTitle.setVisibleOrGone(rosterEntry.member.isOutOfAction(outOfActionTime))
        // The banner text is built whether or not the banner is shown: the upper-cased title, the
        // "until" label, and the end date with its day and year.
        outOfActionTitle.text = buildString {
            append(outOfActionTitle.lang.getString(R.string.out_of_action).uppercase())
            append(' ')
            append(outOfActionTitle.lang.getString(R.string.out_of_action_until))
            append(' ')
            append(
                DateUtils.formatDateTime(
                    outOfActionTitle.context,
                    rosterEntry.member.outOfActionEndDate?.time ?: 0L,
                    DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR
                )
            )
        }
    }
}

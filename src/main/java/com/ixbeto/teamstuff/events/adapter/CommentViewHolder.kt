/*
 * Shows one roster comment as a list row with the member's photo, name, comment text and time
 * stamp; the companion create inflates it and bind fills it. The last row gets a rounded-bottom
 * background and a bottom margin, while any other row is reset to a bordered background with no
 * margin, which matters because holders are reused.
 */
package com.ixbeto.teamstuff.events.adapter

import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.model.RosterEntry
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.image.ProfilePhotoView
import com.ixbeto.teamstuff.util.ViewHelpers

internal class CommentViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    private val photoView  = itemView.findViewById<ProfilePhotoView>(R.id.profilePhoto)!!
    private val nameView   = itemView.findViewById<TextView>(R.id.profileName)!!
    private val commentView   = itemView.findViewById<TextView>(R.id.comment)!!
    private val dateView   = itemView.findViewById<TRTextView>(R.id.commentDate)!!

    companion object CommentHolderFactory {
        fun create(parent: ViewGroup?, @LayoutRes resId: Int) =
                CommentViewHolder(LayoutInflater.from(parent?.context).inflate(resId, parent, false))
    }

    fun bind(rosterEntry: RosterEntry, isLast: Boolean) {
        photoView.setImageSource(rosterEntry.member)
        nameView.text = rosterEntry.member?.getNameOrNickname()
        commentView.text = rosterEntry.comment
        // The stamp uses updatedAt, then createdAt, then the current time when both are null. It
        // is shown with year, date and abbreviated time.
        dateView.text = DateUtils.formatDateTime(dateView.context, rosterEntry.updatedAt?.time ?: rosterEntry.createdAt?.time ?: System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_YEAR or
                        DateUtils.FORMAT_ABBREV_TIME or
                        DateUtils.FORMAT_SHOW_DATE or
                        DateUtils.FORMAT_SHOW_TIME)
        ViewHelpers.setBackgroundKeepPadding(itemView, if(isLast) R.drawable.bg_white_rounded_bottom else R.drawable.bg_white_border)
        // The cast throws if the parent supplies layout params without margins. Assigning the
        // params back is what applies the changed margin.
        val ll = itemView.layoutParams as ViewGroup.MarginLayoutParams
        ll.bottomMargin = if(isLast) itemView.resources.getDimensionPixelSize(R.dimen.list_padding) else 0
        itemView.layoutParams = ll
    }
}

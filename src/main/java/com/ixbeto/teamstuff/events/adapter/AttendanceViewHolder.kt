/*
 * Binds one roster entry of an event's attendance list into a row: photo, member name, comment
 * bubble, out-of-action notice, coloured attendance status and padding. The companion create
 * inflates the row layout, the constructor looks up each child view once, and bind runs each time
 * the holder is given an entry. Each bind overwrites all the text, backgrounds, padding and click
 * listeners, so nothing from a previously bound entry survives recycling.
 */
package com.ixbeto.teamstuff.events.adapter

import android.support.annotation.LayoutRes
import android.support.v4.view.ViewCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.model.RosterEntry
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.view.MemberAttendanceView
import com.ixbeto.teamstuff.util.inflateView
import com.ixbeto.teamstuff.util.setVisibleOrGone
import com.ixbeto.teamstuff.util.setGrayscale

internal class AttendanceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object AttendanceHolderFactory {
        fun create(parent: ViewGroup?, @LayoutRes layoutId: Int) =
                AttendanceViewHolder(parent.inflateView(layoutId, false))
    }

    /**
     * Each lookup uses !!, so a layout without one of these ids fails when the holder is built,
     * not later in bind.
     */
    private val attendanceView = itemView.findViewById<MemberAttendanceView>(R.id.profilePhoto)!!
    private val nameView = itemView.findViewById<TextView>(R.id.profileName)!!
    private val commentView = itemView.findViewById<TRTextView>(R.id.comment)!!
    private val attendanceStatusGroup = itemView.findViewById<LinearLayout>(R.id.attendanceStatusGroup)!!
    private val attendanceStatusText = itemView.findViewById<TRTextView>(R.id.attendanceStatusText)!!
    private val outOfActionTitle = itemView.findViewById<TRTextView>(R.id.outOfActionTitle)!!
    private val textBubble = itemView.findViewById<AppCompatImageView>(R.id.textBubble)!!
    private val notch = itemView.findViewById<AppCompatImageView>(R.id.notch)!!

    fun bind(
            entry: RosterEntry,
            currentDateInMillis: Long,
            teamId: String,
            hasTopPadding: Boolean,
            fullBottomPadding: Boolean,
            listener: EventDetailAdapter.Listener?) {

        attendanceView.bind(entry)
        attendanceView.profilePhoto.imageLoader.imageView.setGrayscale(entry.isRosteredOff)
        nameView.text = entry.member?.getTeamNameOrNameOrNickname(teamId)
        // A null, empty or whitespace-only comment shows the add-comment prompt with the
        // highlight2 bubble drawables, and any other comment shows its own text with the plain
        // highlight drawables. Both branches set all three views, so a recycled row never keeps
        // the other state.
        if(entry.comment.isNullOrBlank()) {
            commentView.setFormattedText(R.string.add_comment)
            notch.setBackgroundResource(R.drawable.speech_bubble_notch_left_darkgray_highlight2)
            textBubble.setBackgroundResource(R.drawable.bg_speech_bubble_darkgray_highlight2)
        }else {
            commentView.text = entry.comment
            notch.setBackgroundResource(R.drawable.speech_bubble_notch_left_darkgray_highlight)
            textBubble.setBackgroundResource(R.drawable.bg_speech_bubble_darkgray_highlight)
        }

        outOfActionTitle.setVisibleOrGone(entry.member.isOutOfAction(currentDateInMillis))
        // The label text is rebuilt on every bind, whether or not the title is shown: the
        // uppercased out-of-action string, then the until string, then the end date with date and
        // year.
        with(outOfActionTitle) {
            @Suppress("DEPRECATION")
            text = StringBuilder()
                    .append(lang.getString(R.string.out_of_action).uppercase()).append(" ")
                    .append(lang.getString(R.string.out_of_action_until)).append(" ")
                    .append(DateUtils.formatDateTime(context, entry.member.outOfActionEndDate?.time ?: 0,
                            DateUtils.FORMAT_SHOW_DATE or
                                    DateUtils.FORMAT_SHOW_YEAR))
        }

        attendanceStatusGroup.apply {
            // Status 1 tints the group sushi and 0 tints it cardinal, while -1 and any other value
            // tint it flush_orange. The text below pairs 1 with coming, 0 with not coming and
            // everything else with maybe coming.
            ViewCompat.setBackgroundTintList(this, resources.getColorStateList(when(entry.attendanceStatus) {
                1 -> R.color.sushi
                0 -> R.color.cardinal
                -1 -> R.color.flush_orange
                else -> R.color.flush_orange
            }))
        }
        attendanceStatusText.setFormattedText(when(entry.attendanceStatus) {
            1 ->  R.string.coming
            -1 ->  R.string.maybe_coming
            0 ->  R.string.not_coming
            else -> R.string.maybe_coming
        })
        itemView.apply {
            // Left and right padding are kept. Top padding is list_padding only when hasTopPadding
            // and otherwise 0, and bottom padding is the full or half-width dimension, so the
            // caller decides the spacing between rows.
            setPadding(paddingLeft, if (hasTopPadding) resources.getDimensionPixelSize(R.dimen.list_padding) else 0,
                    paddingRight, resources.getDimensionPixelSize(if (fullBottomPadding) R.dimen.list_padding else R.dimen.list_halfwidth_padding))
        }

        // Taps on the status group or the photo report the entry only when it isn't rostered off,
        // while a tap elsewhere on the row always reports a comment click. Each lambda captures
        // this bind's entry, so reassigning the listeners here keeps a recycled row from reporting
        // an old entry.
        attendanceStatusGroup.setOnClickListener {
            if (!entry.isRosteredOff) {
                listener?.onRosterEntryClicked(entry)
            }
        }

        attendanceView.setOnClickListener {
            if (!entry.isRosteredOff) {
                listener?.onRosterEntryClicked(entry)
            }
        }

        itemView.setOnClickListener {
            listener?.onCommentClicked(entry)
        }
    }
}

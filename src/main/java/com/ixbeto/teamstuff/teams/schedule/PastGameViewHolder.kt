/*
 * Binds one past schedule event into a RecyclerView row: date, opposition or bye label, a state
 * view, an in-progress line and the score. create inflates the row layout and wraps it. bind sets
 * the row's background, padding and margin, text, visibility and click listeners, so it is called
 * again each time a holder is reused. The last row gets a rounded bottom background and extra
 * bottom padding and margin. A row click goes to listener.onEventClicked. When score updates are
 * allowed, a click on the score goes to onEventAction.
 */
package com.ixbeto.teamstuff.teams.schedule

import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.model.data.Event
import com.ixbeto.teamstuff.model.ui.internationalTime
import com.ixbeto.teamstuff.model.ui.ourScoreOrZero
import com.ixbeto.teamstuff.model.ui.theirScoreOrZero
import com.ixbeto.teamstuff.ui.FontIconView
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.util.ViewHelpers
import com.ixbeto.teamstuff.util.dpToPx
import com.ixbeto.teamstuff.util.inflateView
import com.ixbeto.teamstuff.util.setVisibleOrGone

class PastGameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object Companion {
        fun create(parent: ViewGroup?): PastGameViewHolder {
            val view = parent.inflateView(R.layout.item_team_schedule_past_game, false)
            return PastGameViewHolder(view)
        }
    }

    fun bind(event: Event, isOfficial: Boolean, isLast: Boolean, listener: ScheduleAdapter.ScheduleListener, allowScoreUpdates: Boolean) {
        // A non-blank scoreCurrentAt marks a game in progress. It drives the mid-game line, the
        // orange score color and the read-only score branch below.
        val playingEvent = !event.scoreCurrentAt.isNullOrBlank()

        // The last row closes the card with rounded bottom corners; other rows use a flat dark
        // gray fill, and the existing padding is kept either way.
        ViewHelpers.setBackgroundKeepPadding(itemView, if (isLast) R.drawable.bg_darkgray_rounded_bottom else R.color.teamstuff_darkgray)
        // Bottom padding is the list half-width padding on the last row and 1 dp on every other
        // row; the bottom margin below follows the same rule with 0 for non-last rows.
        itemView.setPadding(itemView.paddingLeft, itemView.paddingTop, itemView.paddingRight,
                if (isLast) itemView.resources.getDimensionPixelSize(R.dimen.list_halfwidth_padding)
                else 1.dpToPx())

        (itemView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
                if (isLast) itemView.resources.getDimensionPixelSize(R.dimen.list_halfwidth_padding)
                else 0

        // The date comes from internationalTime(event) and is shown numeric, abbreviated and with
        // the year.
        itemView.findViewById<TextView>(R.id.gameDate).text = DateUtils.formatDateTime(
                itemView.findViewById<TextView>(R.id.gameDate).context,
                internationalTime(event).time,
                DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_NUMERIC_DATE or DateUtils.FORMAT_ABBREV_ALL)
        // The bye label is used only when eventType is GAME and isBye is set; otherwise the row reads
        // "vs" plus the opposition.
        itemView.findViewById<TRTextView>(R.id.gameOpposition).text = if (event.eventType == Event.GAME && event.isBye)
            itemView.findViewById<TRTextView>(R.id.gameOpposition).lang.getString(R.string.bye)
        else itemView.findViewById<TRTextView>(R.id.gameOpposition).lang.getString(R.string.vs) + " " + event.opposition
        // All three state views are hidden first so a reused row does not keep an old state; then
        // exactly one of the branches below shows the matching view.
        itemView.findViewById<TextView>(R.id.gameScore).setVisibleOrGone(false)
        itemView.findViewById<FontIconView>(R.id.gameByeIcon).setVisibleOrGone(false)
        itemView.findViewById<TRTextView>(R.id.gameCancelled).setVisibleOrGone(false)
        // isBye is checked before isCancelled, so a cancelled bye shows only the bye icon. Bye
        // text is drawn in a plain color, the others in the link color selector.
        if (event.isBye) {
            itemView.findViewById<TRTextView>(R.id.gameOpposition).setTextColor(itemView.resources.getColor(R.color.alto))
            itemView.findViewById<FontIconView>(R.id.gameByeIcon).setVisibleOrGone(true)
        } else if (event.isCancelled) {
            itemView.findViewById<TRTextView>(R.id.gameOpposition)
                    .setTextColor(itemView.resources.getColorStateList(R.color.link_text_light_selector))
            itemView.findViewById<TRTextView>(R.id.gameCancelled).setVisibleOrGone(true)
        } else {
            itemView.findViewById<TRTextView>(R.id.gameOpposition)
                    .setTextColor(itemView.resources.getColorStateList(R.color.link_text_light_selector))
            itemView.findViewById<TextView>(R.id.gameScore).setVisibleOrGone(true)
        }
        // Shows scoreCurrentAt as it is, and is hidden when it is null or blank.
        itemView.findViewById<TextView>(R.id.midGameScore).setVisibleOrGone(playingEvent)
        itemView.findViewById<TextView>(R.id.midGameScore).text = event.scoreCurrentAt
        // An in-progress score is orange. Otherwise, when updates are allowed, the score takes the
        // link selector color, matching the click listener set below.
        if (playingEvent) {
            itemView.findViewById<TextView>(R.id.gameScore)
                    .setTextColor(itemView.findViewById<TextView>(R.id.gameScore).resources.getColor(R.color.flush_orange))
        } else if (allowScoreUpdates) {
            itemView.findViewById<TextView>(R.id.gameScore)
                    .setTextColor(itemView.findViewById<TextView>(R.id.gameScore).resources.getColorStateList(R.color.link_light_selector))
        }

        itemView.setOnClickListener {
            listener.onEventClicked(event)
        }
        // With updates allowed, the score always shows ourScoreOrZero and theirScoreOrZero joined
        // by " : ", whatever the stored scores are.
        if (allowScoreUpdates) {
            itemView.findViewById<TextView>(R.id.gameScore).setOnClickListener {
                listener.onEventAction(event)
            }
            itemView.findViewById<TextView>(R.id.gameScore).text = event.ourScoreOrZero() + " : " + event.theirScoreOrZero()
        } else if ((!playingEvent && !event.ourScore.isNullOrBlank()) || !event.theirScore.isNullOrBlank()) {
            // Our score in white, their score in gray
            val sb = SpannableString(event.ourScoreOrZero() + " : " + event.theirScoreOrZero())
            // The white span ends where the last occurrence of their score begins, and the gray
            // span runs from there to the end. For "3 : 1" that gives white "3 : " and gray "1".
            // With lastIndexOf, equal scores such as "2 : 2" still split at the second number.
            // This branch runs when our score is set and the game is not in progress, or whenever
            // their score is set.
            sb.setSpan(ForegroundColorSpan(itemView.findViewById<TextView>(R.id.gameScore).resources.getColor(R.color.white)), 0,
                    sb.lastIndexOf(event.theirScoreOrZero()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.setSpan(ForegroundColorSpan(itemView.findViewById<TextView>(R.id.gameScore).resources.getColor(R.color.dustyGray)),
                    sb.lastIndexOf(event.theirScoreOrZero()), sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            itemView.findViewById<TextView>(R.id.gameScore).text = sb
        } else {
            // This branch runs when updates are off, their score is blank, and either our score is
            // blank or the game is in progress. The score text is then emptied.
            itemView.findViewById<TextView>(R.id.gameScore).text = ""
        }
    }
}

/*
 * Fills an event's detail row: time with optional duration, location, special instructions and the
 * list of member duties, in either a normal or a duty-focused mode. The companion create inflates
 * the layout, the constructor finds each child once, and bind sets visibility, text and click
 * handlers from the Event. Location and duty-transfer taps go to the listener. In duty mode the
 * time and location blocks are hidden and the duty block gets an orange background.
 */
package com.ixbeto.teamstuff.events.adapter

import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.model.Duty
import com.ixbeto.teamstuff.model.data.Event
import com.ixbeto.teamstuff.model.ui.formatFloatingTime
import com.ixbeto.teamstuff.model.ui.hasDuration
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.util.DateFormatHelper
import com.ixbeto.teamstuff.util.DurationFormatter
import com.ixbeto.teamstuff.util.setVisibleOrGone
import com.ixbeto.teamstuff.util.isVisibleOrInvisible

internal class EventViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    companion object EventHolderFactory {
        fun create(parent: ViewGroup?, @LayoutRes resId: Int) =
                EventViewHolder(LayoutInflater.from(parent?.context).inflate(resId, parent, false))
    }

    private val timeLayout = itemView.findViewById<LinearLayout>(R.id.timeLayoutGroup)!!
    private val timeView   = itemView.findViewById<TextView>(R.id.eventTime)!!
    private val locationLayout = itemView.findViewById<RelativeLayout>(R.id.locationLayoutGroup)!!
    private val locationNameView  = itemView.findViewById<TextView>(R.id.eventLocationName)!!
    private val addressView  = itemView.findViewById<TextView>(R.id.eventLocationAddress)!!
    private val dutyLayout = itemView.findViewById<LinearLayout>(R.id.dutyLayoutGroup)!!
    val dutyList  = itemView.findViewById<TRTextView>(R.id.dutyList)!!
    private val infoLayout  = itemView.findViewById<LinearLayout>(R.id.infoLayoutGroup)!!
    private val infoView  = itemView.findViewById<TextView>(R.id.eventInfo)!!
    private val transferButton = itemView.findViewById<TextView>(R.id.transferBtn)!!

    fun bind(event: Event, isDutyView: Boolean, listener: EventDetailAdapter.Listener?) {
        timeLayout.setVisibleOrGone(!isDutyView)
        locationLayout.setVisibleOrGone(!isDutyView)
        dutyLayout.setVisibleOrGone(event.memberDuties?.isNotEmpty() ?: false)
        dutyLayout.setBackgroundResource(if(isDutyView) R.color.teamstuff_orange else R.color.transparent)
        infoLayout.setVisibleOrGone(!event.specialInstructions.isNullOrBlank())
        // The info block gets list_padding at the bottom only when the duty block is visible and
        // this is the duty view; otherwise it gets list_extra_padding.
        infoLayout.setPadding(
                infoLayout.paddingLeft,
                infoLayout.paddingTop,
                infoLayout.paddingRight,
                infoLayout.resources.getDimensionPixelSize(if(dutyLayout.isVisibleOrInvisible && isDutyView)
                    R.dimen.list_padding else R.dimen.list_extra_padding))

        // to control text size and color
        val duration = DurationFormatter.fromSeconds(event.durationInSeconds)
        val timeAmPm = DateFormatHelper.buildAmPmSpan(event.formatFloatingTime(android.text.format.DateFormat.getTimeFormat(itemView.context)), 0.8f)
        val combined = SpannableStringBuilder(timeAmPm)
        if(event.hasDuration()) {
            // The spans start where the time text ends. For a seven-character time such as 7:30
            // PM, only offsets 7 onward get the 0.8 size and the required_text colour: the three
            // spaces and the uppercased duration.
            val start = combined.length
            combined.append("   ").append(duration.format(itemView.context, true).uppercase())
            combined.setSpan(RelativeSizeSpan(0.8f), start, combined.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            combined.setSpan(ForegroundColorSpan(itemView.resources.getColor(R.color.required_text)), start, combined.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        timeView.text = combined
        locationNameView.text = event.locationName + " - " + event.locationDetails
        addressView.text = event.address
        infoView.text = event.specialInstructions

        // A duty with a pending transfer reads as its name followed, in brackets, by the
        // pending-transfer text and the receiving member's nickname; otherwise it is just the
        // name.
        fun getMemberNamePendingTransferInfo(duty: Duty) =
                duty.name + if(duty.hasPendingTransfer()) " (" + dutyList.lang.getString(R.string.event_duty_pending_transfer) + " " + duty.pendingTransfer.toMember.nickname + ")" else ""

        // Index 0 is matched before lastIndex, so one duty gives A, two give A & B, and three give
        // A, B & C. Only the final name gets the ampersand.
        dutyList.text = event.memberDuties.foldIndexed("") { i, acc, it ->
            acc + when(i) {
                0 -> getMemberNamePendingTransferInfo(it)
                event.memberDuties.lastIndex -> " & " + getMemberNamePendingTransferInfo(it)
                else -> ", " + getMemberNamePendingTransferInfo(it)
            }
        }

        // The transfer button shows only in the duty view when there is exactly one duty and it
        // has no pending transfer. Its handler passes that first duty to the listener.
        transferButton.setVisibleOrGone(isDutyView && event.memberDuties.size == 1 && !event.memberDuties[0].hasPendingTransfer())
        transferButton.setOnClickListener { listener?.onDutyChanged(event, event.memberDuties[0]) }
        locationLayout.setOnClickListener { listener?.onLocationClicked(event) }
    }
}

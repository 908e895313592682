/*
 * Shows an activity event's live info: a title above a wrapping row of numbered icons, each of
 * which may be tinted and labelled. Every constructor inflates the same layout into the view
 * itself. bindEvent can then be called again on reuse, either to hide the view or to rebuild the
 * icon row from the event. Visibility, spacing and margins all come from LiveInfoChecker.INSTANCE.
 */
package com.ixbeto.teamstuff.activityfeed

import android.annotation.TargetApi
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.support.v4.view.ViewCompat
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.model.ActivityEvent
import com.ixbeto.teamstuff.util.inflateView
import com.ixbeto.teamstuff.util.setVisibleOrGone
import org.apmem.tools.layouts.FlowLayout

class ActivityLiveInfoView : RelativeLayout {

    constructor(context: Context) : super(context) {
        inflateLayout()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflateLayout()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateLayout()
    }

    @TargetApi(21)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        inflateLayout()
    }

    fun inflateLayout() {
        // Passing true attaches the inflated layout to this view, so the title and content
        // children are found by findViewById on this view.
        this.inflateView(R.layout.item_activity_live_info, true)
    }

    fun bindEvent(activityEvent: ActivityEvent) {
        val hasLiveSmartInfo = LiveInfoChecker.INSTANCE.hasLiveTitleAndIcons(activityEvent)
        // With no live title or icons the whole view becomes GONE, and the title and icons from an
        // earlier bind stay in place unseen.
        this.setVisibleOrGone(hasLiveSmartInfo)
        if (hasLiveSmartInfo) {
            findViewById<TextView>(R.id.title).text = activityEvent.smartInfo.liveInfo.title
            // Clears the icons of a previous bind so that a reused view does not pile them up.
            findViewById<FlowLayout>(R.id.content).removeAllViews()
            activityEvent.smartInfo.liveInfo.icons.forEachIndexed { index, icon ->
                val iconView = findViewById<FlowLayout>(R.id.content).inflateView(R.layout.item_live_info_icon, false)
                iconView.findViewById<TextView>(R.id.icon).text = icon.number.toString()
                // Colours are applied only when a non-blank string is given; Color.parseColor
                // reads forms such as #RRGGBB.
                if (!icon.background.isNullOrBlank()) {
                    ViewCompat.setBackgroundTintList(iconView.findViewById<TextView>(R.id.icon),
                            ColorStateList.valueOf(Color.parseColor(icon.background)))
                }
                if (!icon.foreground.isNullOrBlank()) {
                    iconView.findViewById<TextView>(R.id.icon).setTextColor(Color.parseColor(icon.foreground))
                }
                val showLabel = LiveInfoChecker.INSTANCE.hasLiveIconLabel(icon)
                iconView.findViewById<TextView>(R.id.label).setVisibleOrGone(showLabel)
                if (showLabel) {
                    iconView.findViewById<TextView>(R.id.label).text = icon.label
                    if (LiveInfoChecker.INSTANCE.hasLiveIconLabelForeground(icon)) {
                        iconView.findViewById<TextView>(R.id.label)
                                .setTextColor(Color.parseColor(icon.labelForeground))
                    }
                }
                val layoutParams = iconView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.bottomMargin = LiveInfoChecker.INSTANCE.liveIconSpacing

                // Only gaps between icons get a right margin. With three icons, indexes 0 and 1
                // get it and index 2 does not, so the row has no trailing gap.
                if (LiveInfoChecker.INSTANCE.isNotLastLiveIcon(index, activityEvent)) {
                    layoutParams.rightMargin = LiveInfoChecker.INSTANCE.liveIconMargin
                }
                findViewById<FlowLayout>(R.id.content).addView(iconView)
            }
        }
    }

}

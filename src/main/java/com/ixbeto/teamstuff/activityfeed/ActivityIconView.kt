/*
 * Builds the smart-icon rows of an activity card from an ActivityEvent. SmartIconChecker decides
 * whether anything shows, which icons accept taps and which rows need spacing. Taps go to
 * ActivityFeedAdapter.ActivityListener with the event and icon. The companion's iconChar turns a
 * hex code into an icon-font character, and ActivitySmartInfoButtonGroup uses it for the actioned
 * icon.
 */
package com.ixbeto.teamstuff.activityfeed

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.support.v4.view.ViewCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.model.ActivityEvent

/**
 * Row of an icon card's smart icons, each a coloured glyph with its title and text. An icon with a
 * link or a supported internal action is tappable, and so is the whole card, which acts on its
 * first such icon.
 */
class ActivityIconView : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun bindIcons(activityEvent: ActivityEvent, listener: ActivityFeedAdapter.ActivityListener, container: RelativeLayout) {
        // Clearing first keeps a second bind from adding icons on top of the ones already shown.
        removeAllViews()
        val hasIcons = SmartIconChecker.INSTANCE.hasSmartIcons(activityEvent)
        visibility = if (hasIcons) View.VISIBLE else View.GONE
        if (!hasIcons) return
        // divider_height is reused as the gap between stacked icon rows.
        val margin = resources.getDimensionPixelSize(R.dimen.divider_height)
        activityEvent.smartInfo.icons.forEachIndexed { index, icon ->
            val iconView = LayoutInflater.from(context).inflate(R.layout.item_activity_smart_icon, this, false)
            val glyph = iconView.findViewById<TextView>(R.id.smartIconCode)
            glyph.text = iconChar(icon.code)
            if (!icon.background.isNullOrBlank()) {
                // Colour strings go through Color.parseColor, so a value it cannot parse makes it
                // throw; a blank value keeps the layout's own colour.
                ViewCompat.setBackgroundTintList(glyph, ColorStateList.valueOf(Color.parseColor(icon.background)))
            }
            if (!icon.foreground.isNullOrBlank()) glyph.setTextColor(Color.parseColor(icon.foreground))
            iconView.findViewById<TextView>(R.id.smartIconTitle).text = icon.title
            iconView.findViewById<TextView>(R.id.smartIconText).text = icon.text
            if (SmartIconChecker.INSTANCE.isIconActionSupported(activityEvent, icon)) {
                iconView.setOnClickListener { listener.onSmartIconClicked(activityEvent, icon) }
            }
            // Every row except the last gets the bottom margin, so spacing appears only between
            // rows.
            if (SmartIconChecker.INSTANCE.isNotLastSmartIcon(index, activityEvent)) {
                (iconView.layoutParams as LinearLayout.LayoutParams).bottomMargin = margin
            }
            addView(iconView)
        }
        // The whole card reuses the first icon whose action is supported. When no icon qualifies,
        // no card click listener is set here.
        activityEvent.smartInfo.icons.firstOrNull { SmartIconChecker.INSTANCE.isIconActionSupported(activityEvent, it) }?.let { icon ->
            container.setOnClickListener { listener.onSmartIconClicked(activityEvent, icon) }
        }
    }

    /**
     * For example, "e90f" parses as hex 0xE90F and becomes that single char. A code that is not
     * hex, such as "ab-c", is returned unchanged, and null gives an empty string.
     */
    companion object {
        /** The icon font glyph for a hex code such as "e90f"; other codes are shown as they are. */
        fun iconChar(code: String?): String = code?.toIntOrNull(16)?.toChar()?.toString() ?: code ?: ""
    }
}

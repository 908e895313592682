/*
 * Fills a card's smart-button row from an ActivityEvent. SmartButtonUtils decides the row's
 * visibility, which buttons are enabled and the actioned icon colour. bindButtons either draws one
 * TextView per button or, when the card is already actioned, hands over to setActioned.
 * setActioned can also be called on its own to switch a bound card to its actioned state. Clicks
 * go to ActivityFeedAdapter.ActivityListener, which receives this group as well as the event and
 * button.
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
import android.widget.TextView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.model.ActivityEvent

/**
 * The smart buttons of an activity card. Once the card has been acted on, the buttons give way to
 * the card's actioned icon and text.
 */
class ActivitySmartInfoButtonGroup : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun bindButtons(activityEvent: ActivityEvent, listener: ActivityFeedAdapter.ActivityListener, actioned: Boolean) {
        // Clearing on every bind keeps repeated binds from stacking buttons.
        removeAllViews()
        val show = SmartButtonUtils.shouldShowButtons(activityEvent)
        visibility = if (show) View.VISIBLE else View.GONE
        if (!show) return
        // Visibility is settled before this branch, so an actioned card whose buttons should not
        // show stays gone.
        if (actioned) {
            setActioned(activityEvent, true)
            return
        }
        activityEvent.smartInfo.buttons.forEach { button ->
            val buttonView = LayoutInflater.from(context).inflate(R.layout.item_activity_smart_button, this, false) as TextView
            buttonView.text = button.text
            if (!button.background.isNullOrBlank()) {
                ViewCompat.setBackgroundTintList(buttonView, ColorStateList.valueOf(Color.parseColor(button.background)))
            }
            if (!button.foreground.isNullOrBlank()) buttonView.setTextColor(Color.parseColor(button.foreground))
            // An unsupported button is still drawn and still gets its listener, but it is
            // disabled, so taps do not reach the listener.
            buttonView.isEnabled = SmartButtonUtils.isButtonActionSupported(activityEvent, button)
            buttonView.setOnClickListener { listener.onSmartButtonClicked(this, activityEvent, button) }
            addView(buttonView)
        }
    }

    /** Shows the actioned icon and text in place of the buttons, or nothing when not actioned. */
    fun setActioned(activityEvent: ActivityEvent, actioned: Boolean) {
        removeAllViews()
        // With false, the group is only emptied and its visibility is left as it was.
        if (!actioned) return
        // Visibility is set here because setActioned can run without bindButtons having made the
        // group visible first.
        visibility = View.VISIBLE
        val actionedView = LayoutInflater.from(context).inflate(R.layout.item_activity_smart_actioned, this, false)
        val icon = actionedView.findViewById<TextView>(R.id.actionedIcon)
        icon.text = ActivityIconView.iconChar(activityEvent.smartInfo.actionedIconCode)
        icon.setTextColor(SmartButtonUtils.getActionedIconColor(activityEvent))
        actionedView.findViewById<TextView>(R.id.actionedText).text = activityEvent.smartInfo.actionedText
        addView(actionedView)
    }
}

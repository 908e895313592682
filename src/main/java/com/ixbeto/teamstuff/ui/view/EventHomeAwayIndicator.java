/*
 * Text badge that shows whether a game is home or away, and hides for anything else. Callers pass
 * an Event, a ScheduleEvent or a numeric state code. Each path ends in showHome, showAway or hide,
 * which set the short label, background drawable and visibility. Only the three-argument
 * constructor also applies a state taken from XML attributes.
 */
package com.ixbeto.teamstuff.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.data.Event;
import com.ixbeto.teamstuff.model.schedule.ScheduleEvent;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

public class EventHomeAwayIndicator extends TRTextView {

    public EventHomeAwayIndicator(Context context) { super(context); }

    public EventHomeAwayIndicator(Context context, AttributeSet attrs) { super(context, attrs); }

    public EventHomeAwayIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    public void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TRTextView);

        // The first TRTextView attribute is read as a resource id with default 0, so when it is
        // absent showState gets 0 and shows home.
        int state = a.getResourceId(0, 0);
        showState(state);

        a.recycle();
    }

    public void showEvent(Event event) {
        // Home is checked before away, so an event reporting both shows home, and one reporting
        // neither hides the badge.
        if (event.isHomeGame()) {
            showHome();
        } else if (event.isAwayGame()) {
            showAway();
        } else {
            hide();
        }
    }

    public void showScheduleEvent(ScheduleEvent event) {
        // Same precedence as showEvent: home first, then away, otherwise hidden.
        if (event.isHomeGame()) {
            showHome();
        } else if (event.isAwayGame()) {
            showAway();
        } else {
            hide();
        }
    }

    /**
     * Codes are 0 home, 1 away and 2 hidden; any other value leaves the current display as it is.
     */
    public void showState(int state) {
        if (state == 0) {
            showHome();
        } else if (state == 1) {
            showAway();
        } else if (state == 2) {
            hide();
        }
    }

    public void showHome() {
        // No format arguments are passed, so the label is the string resource as written.
        setFormattedText(R.string.home_short, new Object[0]);
        setBackgroundResource(R.drawable.rounded_green);
        ViewExtensionsKt.setVisibleOrGone(this, true);
    }

    public void showAway() {
        setFormattedText(R.string.away_short, new Object[0]);
        setBackgroundResource(R.drawable.circle_red);
        ViewExtensionsKt.setVisibleOrGone(this, true);
    }

    public void hide() {
        ViewExtensionsKt.setVisibleOrGone(this, false);
    }

}

/*
 * Picks the row text color and background drawable for the start-of-week picker, highlighting only
 * the row whose position equals the selected one.
 */
package com.ixbeto.teamstuff.settings.schedule;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.ixbeto.teamstuff.R;

public final class DayOfWeekStyler {
    public static final DayOfWeekStyler INSTANCE = new DayOfWeekStyler();

    private DayOfWeekStyler() {
    }

    public final int getTextColor(Context context, int selectedItem, int position) {
        // ContextCompat turns the color resource into a color int for the given context.
        return ContextCompat.getColor(context, selectedItem == position ? R.color.white : R.color.teamstuff_darkblue);
    }

    public final int getBackgroundResource(int selectedItem, int position) {
        return selectedItem == position ? R.drawable.button_success : R.drawable.bg_white_rounded;
    }
}

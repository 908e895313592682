/*
 * Decides how one option in a single-choice list looks. The option whose index equals the selected
 * index gets white text on a success-style background, and every other option gets dark blue text
 * on a white rounded background.
 */
package com.ixbeto.teamstuff.settings.user;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.ixbeto.teamstuff.R;

import kotlin.jvm.internal.Intrinsics;

public final class ButtonStyleHelper {
    public static final ButtonStyleHelper instance = new ButtonStyleHelper();

    private ButtonStyleHelper() {
    }

    /**
     * Resolves the colour through ContextCompat, so the result is a colour value rather than a
     * resource id; context must be non-null.
     */
    public final int getButtonTextColor(Context context, int selectedIndex, int index) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return ContextCompat.getColor(context, selectedIndex == index ? R.color.white : R.color.teamstuff_darkblue);
    }

    /**
     * Unlike the text colour, this returns a drawable resource id for setBackgroundResource.
     */
    public final int getButtonBackground(int selectedIndex, int index) {
        return selectedIndex == index ? R.drawable.button_success : R.drawable.bg_white_rounded;
    }
}

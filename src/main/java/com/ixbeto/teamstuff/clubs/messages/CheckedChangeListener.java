/*
 * Lets Kotlin code react to a checkbox change through a raw Function2, called with the button and
 * its new state.
 */
package com.ixbeto.teamstuff.clubs.messages;

import android.widget.CompoundButton;

import kotlin.jvm.functions.Function2;

/**
 * Adapts a Kotlin two-argument function to a checked-change listener, passing it the button and
 * its new checked state.
 */
final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    private final Function2 function;

    CheckedChangeListener(Function2 function) {
        this.function = function;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // isChecked is boxed, and the function's result is ignored.
        function.invoke(button, isChecked);
    }
}

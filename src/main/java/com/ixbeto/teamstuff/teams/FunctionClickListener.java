/*
 * Adapts a Kotlin one-argument function to View.OnClickListener, so one function can handle clicks
 * on several views.
 */
package com.ixbeto.teamstuff.teams;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class FunctionClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        // Passes the clicked view to the function; a null return value raises an exception.
        Intrinsics.checkExpressionValueIsNotNull(this.function.invoke(v), "invoke(...)");
    }

    public FunctionClickListener(Function1 function) {
        this.function = function;
    }

    private final Function1 function;
}

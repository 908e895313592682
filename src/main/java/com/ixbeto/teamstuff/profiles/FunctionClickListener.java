/*
 * Passes the clicked view to a wrapped Kotlin function on every click.
 */
package com.ixbeto.teamstuff.profiles;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

final class FunctionClickListener implements View.OnClickListener {
    private final Function1<View, Unit> function;

    FunctionClickListener(Function1<View, Unit> function) {
        this.function = function;
    }

    @Override
    public final void onClick(View view) {
        // The Unit result is discarded; the check only asserts that the function returned
        // something non-null.
        Intrinsics.checkExpressionValueIsNotNull(function.invoke(view), "invoke(...)");
    }
}

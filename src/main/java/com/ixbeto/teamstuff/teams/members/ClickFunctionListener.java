/*
 * Adapts a Kotlin one-argument function to a View.OnClickListener: every click passes the clicked
 * view to the stored function, whose result must be non-null.
 */
package com.ixbeto.teamstuff.teams.members;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

final class ClickFunctionListener implements View.OnClickListener {
    private final Function1 onClickFunction;

    ClickFunctionListener(Function1 onClickFunction) {
        this.onClickFunction = onClickFunction;
    }

    @Override
    public final void onClick(View view) {
        Intrinsics.checkExpressionValueIsNotNull(this.onClickFunction.invoke(view), "invoke(...)");
    }
}

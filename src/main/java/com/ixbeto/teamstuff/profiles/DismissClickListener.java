/*
 * Runs the supplied no-argument Kotlin function on each click and ignores which view was clicked;
 * it backs the out-of-action dismiss icon.
 */
package com.ixbeto.teamstuff.profiles;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

final class DismissClickListener implements View.OnClickListener {
    final Function0 onClick;

    DismissClickListener(Function0<Unit> onClick) {
        this.onClick = onClick;
    }

    @Override
    public final void onClick(View view) {
        this.onClick.invoke();
    }
}

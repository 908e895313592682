/*
 * Function object that enables a view only when neither of its two flags, loading or saving, is
 * set. invoke casts its argument to View and returns Unit, so it fits one-argument function
 * parameters.
 */
package com.ixbeto.teamstuff.login;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ApplyEnabledStateAction extends Lambda implements Function1 {
    final boolean loading;
    final boolean saving;

    public final void applyEnabledState(View it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        // Example: loading false and saving true disables the view; both false enables it.
        it.setEnabled((this.loading || this.saving) ? false : true);
    }

    ApplyEnabledStateAction(boolean z, boolean z2) {
        super(1);
        this.loading = z;
        this.saving = z2;
    }

    @Override
    public Object invoke(Object obj) {
        applyEnabledState((View) obj);
        return Unit.INSTANCE;
    }
}

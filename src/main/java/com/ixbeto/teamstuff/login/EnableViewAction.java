/*
 * Shared, stateless function object that enables each View passed to it and returns Unit. Callers
 * use INSTANCE because the constructor is package-private.
 */
package com.ixbeto.teamstuff.login;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class EnableViewAction extends Lambda implements Function1 {
    public static final EnableViewAction INSTANCE = new EnableViewAction();

    public final void enableView(View it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        it.setEnabled(true);
    }

    EnableViewAction() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        enableView((View) obj);
        return Unit.INSTANCE;
    }
}

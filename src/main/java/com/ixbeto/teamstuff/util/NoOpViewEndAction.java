/*
 * Provides one shared do-nothing function object that takes a single View and returns Unit, used
 * where a caller gives no end callback.
 */
package com.ixbeto.teamstuff.util;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// default onFinish of ViewExtensionsKt.animateAlpha; does nothing
final class NoOpViewEndAction extends Lambda implements Function1 {
    public static final NoOpViewEndAction INSTANCE = new NoOpViewEndAction();

    NoOpViewEndAction() {
        // super(1) records the lambda's arity of one argument for the Kotlin Lambda base class.
        super(1);
    }

    public final void accept(View it) {
    }

    @Override
    public Object invoke(Object o) {
        // invoke casts its argument to View, so any other type throws ClassCastException, and the
        // result is always Unit.INSTANCE.
        accept((View) o);
        return Unit.INSTANCE;
    }
}

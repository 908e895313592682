/*
 * A Kotlin zero-argument function whose invoke always returns the boxed int 1, shared through one
 * static INSTANCE. SeasonAdapter hands it to invokeIf when it computes its item count.
 */
package com.ixbeto.teamstuff.teams;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ConstantOneFunction extends Lambda implements Function0 {
    public static final ConstantOneFunction INSTANCE;

    /**
     * Boxes the int from value() so that it can serve as the Function0 result.
     */
    public Object invoke() {
        return value();
    }

    public final int value() {
        return 1;
    }

    ConstantOneFunction() {
        super(0);
    }

    static {
        ConstantOneFunction function = new ConstantOneFunction();
        INSTANCE = function;
    }
}

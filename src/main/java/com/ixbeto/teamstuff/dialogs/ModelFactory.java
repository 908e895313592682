/*
 * A singleton Kotlin zero-argument function. Each call to invoke builds a new MarketingCardHelper,
 * and the constructor passes arity 0 to Lambda.
 */
package com.ixbeto.teamstuff.dialogs;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ModelFactory extends Lambda implements Function0 {

    public static final ModelFactory INSTANCE;

    @Override
    public Object invoke() {
        return createModel();
    }

    public final MarketingCardHelper createModel() {
        return new MarketingCardHelper();
    }

    static {
        INSTANCE = new ModelFactory();
    }

    ModelFactory() {
        super(0);
    }
}

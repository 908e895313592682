/*
 * Wraps a fixed pixel padding as a Function0 for invokeIf. applyPadding uses it for the icon's top
 * padding on the first row, and invoke returns the value boxed.
 */
package com.ixbeto.teamstuff.profiles.invitations;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class IconStartPaddingProvider extends Lambda implements Function0 {

    final int padding;

    public final int getPadding() {
        return this.padding;
    }

    IconStartPaddingProvider(int padding) {
        super(0);
        this.padding = padding;
    }

    @Override
    public Object invoke() {
        return (Integer) this.getPadding();
    }
}

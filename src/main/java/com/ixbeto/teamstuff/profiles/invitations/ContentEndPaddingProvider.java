/*
 * Wraps a fixed pixel padding as a Function0 so applyPadding can pass it to invokeIf. The adapter
 * uses it for the content layout's bottom padding on the last row.
 */
package com.ixbeto.teamstuff.profiles.invitations;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ContentEndPaddingProvider extends Lambda implements Function0 {

    final int padding;

    public final int getPadding() {
        return this.padding;
    }

    ContentEndPaddingProvider(int padding) {
        super(0);
        this.padding = padding;
    }

    @Override
    public Object invoke() {
        // Boxes the stored int, because Function0 returns an Object.
        return (Integer) this.getPadding();
    }
}

/*
 * A shared, stateless Function0 that returns the link text selector colour resource id, boxed as
 * an Integer. The doctor row passes the singleton to invokeIf so its value is coloured as a link
 * only when a doctor phone exists.
 */
package com.ixbeto.teamstuff.profiles.invitations;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.ixbeto.teamstuff.R;

final class LinkColorProvider extends Lambda implements Function0 {

    public static final LinkColorProvider instance = new LinkColorProvider();

    public final int getLinkColorRes() {
        return R.color.link_text_selector;
    }

    LinkColorProvider() {
        super(0);
    }

    @Override
    public Object invoke() {
        return (Integer) this.getLinkColorRes();
    }
}

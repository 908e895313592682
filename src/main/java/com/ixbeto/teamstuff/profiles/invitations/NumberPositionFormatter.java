/*
 * Two-argument function that turns a number and a position into styled text: the number, a "  |  "
 * separator coloured silverChalice, then the position. MemberHelper.formatNumberAndPosition hands
 * it to letPairValues, and the held Resources supply the separator colour on each call.
 */
package com.ixbeto.teamstuff.profiles.invitations;

import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;

final class NumberPositionFormatter extends Lambda<SpannableStringBuilder> implements Function2<String, String, SpannableStringBuilder>
{
    final Resources resources;

    @Override
    public final SpannableStringBuilder invoke(final String number, final String position)
    {
        Intrinsics.checkParameterIsNotNull(number, "number");
        Intrinsics.checkParameterIsNotNull(position, "position");

        // The builder starts as the number, so the colour span covers only the separator. With
        // SPAN_EXCLUSIVE_EXCLUSIVE, the position appended afterwards does not take on the colour.
        final SpannableStringBuilder share = new SpannableStringBuilder(number);
        final ForegroundColorSpan span = new ForegroundColorSpan(resources.getColor(R.color.silverChalice));
        return TeamstuffUtilsKt.appendSpan(share, "  |  ", span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                .append(position);
    }

    NumberPositionFormatter(Resources resources)
    {
        super(2);
        this.resources = resources;
    }
}

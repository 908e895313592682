package com.ixbeto.teamstuff.profiles.invitations;

import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import c.f.a.m;
import c.f.b.j;
import c.f.b.k;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;

/**
 * Builds "number  |  position" with only the separator tinted, e.g. "7" and "Goalkeeper" give "7
 * |  Goalkeeper".
 */
final class NumberPositionFormatter extends k implements m<String, String, SpannableStringBuilder>
{
    final Resources resources;

    @Override
    public final SpannableStringBuilder a(final String number, final String position)
    {
        j.b(number, "number");
        j.b(position, "position");

        final SpannableStringBuilder share = new SpannableStringBuilder((CharSequence)number);
        final ForegroundColorSpan span = new ForegroundColorSpan(resources.getColor(R.color.silverChalice));
        return TeamstuffUtilsKt.appendSpan(share, (CharSequence)"  |  ", span, 33)
                .append((CharSequence)position);
    }

    NumberPositionFormatter(Resources resources)
    {
        super(2);
        this.resources = resources;
    }
}

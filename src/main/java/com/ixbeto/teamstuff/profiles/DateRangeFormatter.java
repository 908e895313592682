/*
 * Adapts MemberHelper's date range formatting to a two-argument Kotlin function, so that the
 * single shared INSTANCE can be passed wherever a function from two dates to a string is expected.
 */
package com.ixbeto.teamstuff.profiles;

import java.util.Date;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.ixbeto.teamstuff.profiles.invitations.MemberHelper;

final class DateRangeFormatter extends Lambda<String> implements Function2<Date, Date, String> {
    public static final DateRangeFormatter INSTANCE = new DateRangeFormatter();

    @Override
    public final String invoke(Date startDate, Date endDate) {
        // Both dates must be non-null; the check throws before any formatting happens.
        Intrinsics.checkParameterIsNotNull(startDate, "startDate");
        Intrinsics.checkParameterIsNotNull(endDate, "endDate");
        return MemberHelper.INSTANCE.formatDateRange(startDate, endDate);
    }

    DateRangeFormatter() {
        // The arity given to Lambda is 2, which matches the two Date parameters of invoke.
        super(2);
    }
}

/*
 * Reports on a club event's extra people: whether any adults or children are counted, and how many
 * there are altogether. Both methods treat a missing extra-people record as none and throw if the
 * event itself is null.
 */
package com.ixbeto.teamstuff.model.ui;

import kotlin.jvm.internal.Intrinsics;

import com.ixbeto.teamstuff.model.data.ClubEvent;

public final class ClubEventKt {

    public static final boolean hasExtraMembers(ClubEvent clubEvent) {
        Intrinsics.checkParameterIsNotNull(clubEvent, "$receiver");
        boolean hasExtra;
        if(clubEvent.getMemberExtraPeople() != null) {
            ClubEvent.MemberExtraPeople extraPeople = clubEvent.getMemberExtraPeople();
            Intrinsics.checkExpressionValueIsNotNull(extraPeople, "memberExtraPeople");
            // Only counts above zero make this true, so zero or negative adults fall through to
            // the children check.
            if(extraPeople.getAdults() > 0) {
                hasExtra = true;
            } else {
                ClubEvent.MemberExtraPeople extraPeopleForChildren = clubEvent.getMemberExtraPeople();
                Intrinsics.checkExpressionValueIsNotNull(extraPeopleForChildren, "memberExtraPeople");
                hasExtra = extraPeopleForChildren.getChildren() > 0;
            }
        } else {
            hasExtra = false;
        }

        return hasExtra;
    }

    public static final int totalExtraMembers(ClubEvent clubEvent) {
        Intrinsics.checkParameterIsNotNull(clubEvent, "$receiver");
        int total;
        if(clubEvent.getMemberExtraPeople() != null) {
            ClubEvent.MemberExtraPeople extraPeople = clubEvent.getMemberExtraPeople();
            Intrinsics.checkExpressionValueIsNotNull(extraPeople, "memberExtraPeople");
            int adults = extraPeople.getAdults();
            ClubEvent.MemberExtraPeople extraPeopleForChildren = clubEvent.getMemberExtraPeople();
            Intrinsics.checkExpressionValueIsNotNull(extraPeopleForChildren, "memberExtraPeople");
            // Adults and children are summed as they are; for example, 2 adults and 3 children
            // give 5.
            total = adults + extraPeopleForChildren.getChildren();
        } else {
            total = 0;
        }

        return total;
    }
}

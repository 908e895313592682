/*
 * Wraps one ClubEvent.MemberExtraPeople value as the body of an update to an event's extra
 * members.
 */
package com.ixbeto.teamstuff.service.request;

import com.ixbeto.teamstuff.model.data.ClubEvent;

public class UpdateEventExtraMembersRequest {
    public ClubEvent.MemberExtraPeople memberExtraPeople;

    public UpdateEventExtraMembersRequest(ClubEvent.MemberExtraPeople extraMembersWrapper) {
        this.memberExtraPeople = extraMembersWrapper;
    }
}

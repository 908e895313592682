/*
 * Copies a roster entry's id, member, event, comment and status into an immutable request that
 * also marks the platform as android. toString lists every field, platform included.
 */
package com.ixbeto.teamstuff.service.request;

import com.ixbeto.teamstuff.model.RosterEntry;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

public final class RosterEntryUpdateRequest {

    public final String setOnPlatform = "android";

    public final String id;
    public final String memberId;
    public final String eventId;
    public final String comment;
    @JsonSerialize(include = JsonSerialize.Inclusion.ALWAYS) // serialized even when null
    public final String status;

    /**
     * The values are read once here, so later changes to the roster entry's fields are not
     * reflected in the request.
     */
    public RosterEntryUpdateRequest(RosterEntry rosterEntry) {
        this.id = rosterEntry.id;
        this.memberId = rosterEntry.memberId;
        this.eventId = rosterEntry.eventId;
        this.comment = rosterEntry.comment;
        this.status = rosterEntry.status;
    }

    @Override
    public String toString() {
        return "RosterEntryUpdateRequest{"
                + "id='" + id + '\''
                + ", memberId='" + memberId + '\''
                + ", eventId='" + eventId + '\''
                + ", comment='" + comment + '\''
                + ", status='" + status + '\''
                + ", setOnPlatform='" + setOnPlatform + '\''
                + '}';
    }

}

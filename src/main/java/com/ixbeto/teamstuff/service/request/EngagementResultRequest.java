/*
 * Wraps an EngagementResult under one field. It either takes a ready-made result or builds one
 * from event id, member id, rating and comment.
 */
package com.ixbeto.teamstuff.service.request;

import com.ixbeto.teamstuff.model.EngagementResult;

public class EngagementResultRequest {
    /**
     * Mutable static shared by all instances. It starts null and nothing shown here assigns it.
     */
    public static String TEAMSTUFF_ID = null;
    public EngagementResult engagementResult;

    public EngagementResultRequest() {

    }

    public EngagementResultRequest(EngagementResult engagementResult) {
        this.engagementResult = engagementResult;
    }

    public EngagementResultRequest(String eventId, String memberId, int rating, String comment) {
        this.engagementResult = new EngagementResult(eventId, memberId, rating, comment);
    }
}

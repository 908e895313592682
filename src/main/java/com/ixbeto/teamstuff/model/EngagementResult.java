/*
 * Score and optional comment that one member gives for a club, with two local flags.
 */
package com.ixbeto.teamstuff.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class EngagementResult {

    public String memberId;
    public String clubId;
    public int npsScore;
    public String comment;
    /**
     * Marked JsonIgnore so Jackson neither writes nor reads it; the same holds for isSet below.
     */
    @JsonIgnore
    public boolean isSubmitted;
    @JsonIgnore
    public boolean isSet;

    public EngagementResult() {

    }

    public EngagementResult(String memberId, String clubId, int npsScore, String comment) {
        this.memberId = memberId;
        this.clubId = clubId;
        this.npsScore = npsScore;
        this.comment = comment;
    }

}

/*
 * Holds a member's upload counters, each paired with its limit, plus a batch size cap, timestamps
 * and the current user's pro flag.
 */
package com.ixbeto.teamstuff.model;

import java.util.Date;

public class MemberLimits {

    public Limits limits;

    public boolean currentUserIsPro;

    public static class Limits {
        public String id;
        public String memberId;
        public int photoUploadCount;
        public int photoUploadLimit;
        public int batchSizeLimit;
        public int teamResourceUploadCount;
        public int teamResourceUploadLimit;
        public Date createdAt;
        public Date updatedAt;
    }
}

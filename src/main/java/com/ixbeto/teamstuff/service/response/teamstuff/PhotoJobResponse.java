/*
 * Result of creating a photo upload: the new photo's record, including id, batch and job ids, edit
 * rights and timestamps, plus the URL to upload the file to.
 */
package com.ixbeto.teamstuff.service.response.teamstuff;

import java.util.Date;

public class PhotoJobResponse {
    public PhotoResponse photo;
    public String uploadUrl;

    public static class PhotoResponse {
        public String id;
        public String batchId;
        public String jobId;
        public String title;
        public String description;
        public String optimisedUrl;
        public boolean currentUserCanEdit;
        public boolean currentUserCanDelete;
        public Date createdAt;
        public Date updatedAt;
    }

    /**
     * Prints every photo field and the upload URL, one per line; it reads photo's fields directly,
     * so photo must be non-null when this is called.
     */
    @Override public String toString() {
        return "id " + this.photo.id + "\nbatchId " + this.photo.batchId + "\njobId " + this.photo.jobId + "\ntitle " + this.photo.title + "\ndescription " + this.photo.description + "\noptimisedUrl " + this.photo.optimisedUrl + "\ncurrentUserCanEdit " + this.photo.currentUserCanEdit + "\ncurrentUserCanDelete " + this.photo.currentUserCanDelete + "\ncreatedAt " + this.photo.createdAt + "\nupdatedAt " + this.photo.updatedAt + "\nuploadUrl " + this.uploadUrl + "\n";

    }
}

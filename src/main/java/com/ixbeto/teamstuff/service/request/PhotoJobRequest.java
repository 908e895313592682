/*
 * Wraps photo job details in a nested photo object that each constructor builds: team, batch,
 * event, title, description and, optionally, a user file name. The five- and six-argument forms
 * differ only in whether userFileName is set.
 */
package com.ixbeto.teamstuff.service.request;

public class PhotoJobRequest {

    public PhotoRequest photo;

    public PhotoJobRequest(){
        // Builds a photo whose fields are all null, userFileName included, so that photo itself is
        // never null.
        photo = new PhotoRequest(null, null, null, null, null);
    }

    public PhotoJobRequest(String teamId, String batchId, String eventId, String title, String description, String userFileName){
        photo = new PhotoRequest(teamId, batchId, eventId, title, description, userFileName);
    }

    public PhotoJobRequest(String teamId, String batchId, String eventId, String title, String description){
        photo = new PhotoRequest(teamId, batchId, eventId, title, description);
    }


    public static class PhotoRequest {

        public String teamId;
        public String batchId;
        public String eventId;
        public String title;
        public String description;
        public String userFileName;
        public PhotoRequest(String teamId, String batchId, String eventId, String title, String description, String userFileName){
            this.teamId = teamId;
            this.batchId = batchId;
            this.eventId = eventId;
            this.title = title;
            this.description = description;
            this.userFileName = userFileName;

        }

        /**
         * Leaves userFileName null.
         */
        public PhotoRequest(String teamId, String batchId, String eventId, String title, String description){
            this.teamId = teamId;
            this.batchId = batchId;
            this.eventId = eventId;
            this.title = title;
            this.description = description;
        }

    }
}

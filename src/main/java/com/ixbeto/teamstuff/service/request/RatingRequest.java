/*
 * Records the user's rating choice and when it was made, stamped in the constructor with a fixed
 * version string.
 */
package com.ixbeto.teamstuff.service.request;

import java.util.Date;

public class RatingRequest {

    public RatingRequest(String ratingChoice, Date ratingDate){
        this.androidRatingChoice = ratingChoice;
        this.androidRatingAt = ratingDate;
        this.androidRatingVersion = "3.16.2";
    }

    public String androidRatingChoice;
    public Date androidRatingAt;
    public String androidRatingVersion;
}

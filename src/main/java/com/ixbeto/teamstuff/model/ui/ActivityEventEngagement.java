/*
 * Wraps one member engagement from an activity events response as an activity item. Its id joins
 * the type and the engagement id, and its view type puts the engagement_ prefix before the type.
 */
package com.ixbeto.teamstuff.model.ui;

import com.ixbeto.teamstuff.service.response.teamstuff.ActivityEventsResponse;

public class ActivityEventEngagement extends ActivityEventBase {

    public String id;
    public String type;
    public ActivityEventsResponse.Engagement engagement;

    private static final String ENGAGEMENT_PREFIX = "engagement_";

    public static final String teamstuffEngagement = ENGAGEMENT_PREFIX + "teamstuff";
    public static final String clubEngagement = ENGAGEMENT_PREFIX + "club";

    public ActivityEventEngagement() { }

    public ActivityEventEngagement(ActivityEventsResponse.MemberEngagement memberEngagement) {
        engagement = memberEngagement.engagement;
        type = memberEngagement.type;
        // A type of club and an engagement id of 42 give the id club42. With no engagement the id
        // is just the type, and a null type becomes the text null.
        id = type + ((memberEngagement.engagement != null) ? memberEngagement.engagement.id : "");
    }

    @Override
    public String getCanonicalId() {
        return this.id;
    }

    @Override
    public String getViewType() {
        // For type club this returns engagement_club, which equals clubEngagement.
        return ENGAGEMENT_PREFIX + this.type;
    }
}

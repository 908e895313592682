/*
 * Paged activity-event search result that also carries member engagements, each pairing a type
 * string with an engagement's id, name and logo URL.
 */
package com.ixbeto.teamstuff.service.response.teamstuff;

import com.ixbeto.teamstuff.model.ActivityEvent;
import com.ixbeto.teamstuff.service.response.ElasticResponse;

import java.util.List;

public class ActivityEventsResponse extends ElasticResponse<ActivityEvent> {
    public List<MemberEngagement> memberEngagements;

    public static class MemberEngagement {
        public String type;
        public Engagement engagement;
    }

    public static class Engagement {
        public String id;
        public String name;
        public String logoMediumUrl;
    }
}

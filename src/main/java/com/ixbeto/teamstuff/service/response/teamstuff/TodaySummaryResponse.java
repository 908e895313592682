/*
 * Today's events with its own MetaData, which does not extend the base one; this meta field hides
 * the inherited TeamstuffResponse meta.
 */
package com.ixbeto.teamstuff.service.response.teamstuff;

import com.ixbeto.teamstuff.model.data.Event;

import java.util.Date;
import java.util.List;

public class TodaySummaryResponse extends TeamstuffResponse {
    public List<Event> data;
    public MetaData meta;

    public class MetaData {
        public boolean currentUserIsPro;
        public boolean currentUserIsOnboarding;
        public Date nextEventWhistleTime;
    }
}

/*
 * Fetches one club event on the loader's background thread through EventService.getClubEvent,
 * addressed by both the club id and the event id; replaceCache becomes forceRefresh.
 */
package com.ixbeto.teamstuff.event;

import android.content.Context;

import com.ixbeto.teamstuff.model.data.ClubEvent;
import com.ixbeto.teamstuff.service.resources.EventService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;

/**
 * Loads one club event.
 */
public final class ClubEventLoader extends BaseLoader<ClubEvent> {
    private final String clubId;
    private final String clubEventId;

    public ClubEventLoader(Context context, String clubId, String clubEventId, boolean replaceCache) {
        super(context, replaceCache);
        this.clubId = clubId;
        this.clubEventId = clubEventId;
    }

    @Override
    public ServiceResponse<ClubEvent> loadInBackground() {
        // Both ids are passed as given; neither is checked for null here.
        return EventService.getClubEvent(getContext(), clubId, clubEventId, forceRefresh);
    }
}

/*
 * Fetches the member's clubs on the loader's background thread through ClubService.getClubs, with
 * replaceCache passed on as forceRefresh.
 */
package com.ixbeto.teamstuff.event;

import android.content.Context;

import com.ixbeto.teamstuff.model.Club;
import com.ixbeto.teamstuff.service.resources.ClubService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;

/**
 * Loads the member's clubs.
 */
public final class ClubsLoader extends BaseLoader<Club[]> {

    public ClubsLoader(Context context, boolean replaceCache) {
        super(context, replaceCache);
    }

    @Override
    public ServiceResponse<Club[]> loadInBackground() {
        return ClubService.getClubs(getContext(), forceRefresh);
    }
}

/*
 * Fetches the member's duties on the loader's background thread by passing the four group flags,
 * and replaceCache as forceRefresh, straight to DutyService.getMemberDutiesList. MyDutiesFragment
 * builds one loader with unassigned, incoming and current for its current list and one with
 * completed alone for the history.
 */
package com.ixbeto.teamstuff.event;

import android.content.Context;

import com.ixbeto.teamstuff.model.Duty;
import com.ixbeto.teamstuff.service.resources.DutyService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;

/**
 * Loads the member's duties; each flag adds that group of duties to the list.
 */
public final class MemberDutiesLoader extends BaseLoader<Duty[]> {
    private final boolean unassigned;
    private final boolean incoming;
    private final boolean current;
    private final boolean completed;

    public MemberDutiesLoader(Context context, boolean unassigned, boolean incoming, boolean current, boolean completed, boolean replaceCache) {
        super(context, replaceCache);
        this.unassigned = unassigned;
        this.incoming = incoming;
        this.current = current;
        this.completed = completed;
    }

    @Override
    public ServiceResponse<Duty[]> loadInBackground() {
        // Which duties each flag selects is decided by the service; the flags are passed in
        // declaration order.
        return DutyService.getMemberDutiesList(getContext(), unassigned, incoming, current, completed, forceRefresh);
    }
}

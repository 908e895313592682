/*
 * Fetches the member's alerts on the loader's background thread through
 * TeamstuffService.getAlerts, passing replaceCache on as forceRefresh; BaseLoader keeps the result
 * and delivers it again.
 */
package com.ixbeto.teamstuff.event;

import android.content.Context;

import com.ixbeto.teamstuff.service.helper.TeamstuffService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.AlertsResponse;

/**
 * Loads the member's alerts.
 */
public final class AlertsLoader extends BaseLoader<AlertsResponse> {

    public AlertsLoader(Context context, boolean replaceCache) {
        super(context, replaceCache);
    }

    @Override
    public ServiceResponse<AlertsResponse> loadInBackground() {
        return TeamstuffService.getAlerts(getContext(), forceRefresh);
    }
}

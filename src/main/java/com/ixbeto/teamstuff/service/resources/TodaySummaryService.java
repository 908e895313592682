/*
 * Fetches the day's summary events with one uncached GET on a fixed path and delivers the parsed
 * TodaySummaryResponse only through the supplied callback.
 */
package com.ixbeto.teamstuff.service.resources;

import android.content.Context;

import com.ixbeto.teamstuff.service.HttpService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.response.teamstuff.TodaySummaryResponse;

/**
 * Service for summary today related API calls
 * /today-summary-events
 */
public class TodaySummaryService {

    /**
     * A fixed path with no placeholders, so nothing is formatted into it.
     */
    protected static final String TODAY_SUMMARY_ENDPOINT = "https://rosterapp.example/data/today-summary-events";

    public static void getTodaySummary(Context context, final TeamstuffCallback<TodaySummaryResponse> callback) {
        HttpService.get(TodaySummaryResponse.class, context, TODAY_SUMMARY_ENDPOINT, callback);
    }
}

/*
 * Builds paged activity-event URLs and hands them to HttpService.cachedGet, either returning the
 * ServiceResponse directly or delivering it through a TeamstuffCallback. Both overloads share the
 * endpoint, the page parameters and the "activities" string, and only the callback overload can
 * add a search term.
 */
package com.ixbeto.teamstuff.service.resources;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ixbeto.teamstuff.service.HttpService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.ActivityEventsResponse;

public class ActivityService {

    private static final String ACTIVITY_ENDPOINT = "https://sportsapp.example/data/activities";
    private static final String PARAM_ACTIVITY_PAGE = "page_num";
    private static final String PARAM_ACTIVITY_PAGE_SIZE = "page_size";
    private static final String PARAM_ACTIVITY_QUERY = "query_term";

    /**
     * Returns the response directly and sends no search term, so pageNum 2 and pageSize 20 give
     * .../activities?page_num=2&page_size=20.
     */
    public static ServiceResponse<ActivityEventsResponse> getActivityEvents(Context context, int pageNum, int pageSize,
                                                                            boolean forceServerSync) {
        Uri.Builder uriBuilder = Uri.parse(ACTIVITY_ENDPOINT).buildUpon();
        uriBuilder.appendQueryParameter(PARAM_ACTIVITY_PAGE, String.valueOf(pageNum))
                .appendQueryParameter(PARAM_ACTIVITY_PAGE_SIZE, String.valueOf(pageSize));
        return HttpService.cachedGet(ActivityEventsResponse.class, context, uriBuilder.build().toString(),
                "activities", forceServerSync);
    }

    public static void getActivityEvents(Context context, int pageNum, int pageSize, String query,
                                         boolean forceServerSync,
                                         TeamstuffCallback<ActivityEventsResponse> callback) {
        Uri.Builder uriBuilder = Uri.parse(ACTIVITY_ENDPOINT).buildUpon();
        uriBuilder.appendQueryParameter(PARAM_ACTIVITY_PAGE, String.valueOf(pageNum))
                .appendQueryParameter(PARAM_ACTIVITY_PAGE_SIZE, String.valueOf(pageSize));
        // TextUtils.isEmpty is true for both null and "", so a missing query drops query_term
        // entirely; a present one is percent-encoded by the builder, so "under 12" is sent as
        // query_term=under%2012.
        if (!TextUtils.isEmpty(query))
            uriBuilder.appendQueryParameter(PARAM_ACTIVITY_QUERY, query);

        HttpService.cachedGet(ActivityEventsResponse.class, context,  uriBuilder.build().toString(),
                "activities", forceServerSync, callback);
    }

}

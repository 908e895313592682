/*
 * Fetches the app's URL and domain settings from one fixed endpoint with HttpService.get,
 * delivering the parsed AppUrlsAndDomainsResponse to the callback.
 */
package com.ixbeto.teamstuff.service.resources;

import android.content.Context;

import com.ixbeto.teamstuff.service.HttpService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.response.teamstuff.AppUrlsAndDomainsResponse;

public class AppUrlsAndDomainsService {
    /**
     * Protected rather than private, so classes in this package or subclasses can reach the same
     * address.
     */
    protected static final String APP_URLS_AND_DOMAINS_ENDPOINT = "https://sportsapp.example/data/app-urls-and-domains";

    public static void getAppUrlsAndDomains(Context context,
                                            TeamstuffCallback<AppUrlsAndDomainsResponse> callback) {

        HttpService.get(AppUrlsAndDomainsResponse.class, context, APP_URLS_AND_DOMAINS_ENDPOINT, callback);
    }
}

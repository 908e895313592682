/*
 * Fetches the marketing cards with a plain HttpService.get and passes the parsed
 * MarketingCardsResponse to the caller's callback; unlike the event reads, it uses no cache tag or
 * useCache flag.
 */
package com.ixbeto.teamstuff.service.resources;

import android.content.Context;

import com.ixbeto.teamstuff.service.HttpService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.response.teamstuff.MarketingCardsResponse;

public class MarketingCardService {
    protected final static String MARKETING_CARDS_ENDPOINT = "https://club-data.example/data/marketing-cards";

    public static void getMarketingCards(Context context, TeamstuffCallback<MarketingCardsResponse> callback) {
        HttpService.get(MarketingCardsResponse.class, context, MARKETING_CARDS_ENDPOINT, callback);
    }
}

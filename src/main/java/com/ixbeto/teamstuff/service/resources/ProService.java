package com.ixbeto.teamstuff.service.resources;

import android.content.Context;

import com.ixbeto.teamstuff.model.data.ProSubscriptionBundles;
import com.ixbeto.teamstuff.service.HttpService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.request.UpdateProTrialOfferRequest;
import com.ixbeto.teamstuff.service.request.UpdateProTrialRequest;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.ExpiredProTrialResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.ProTrialOfferResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.UpdateProTrialResponse;

/**
 * API calls related with the PRO services
 */
public class ProService {

    /**
     * Every read in this class is cached under the "settings" key, which SurveyService reads also
     * use.
     */
    private static final String PRO_SUBSCRIPTION_BUNDLES_URL = "https://api.example/data/pro-subscription-bundles";

    /**
     * Reads use the fixed current-offer and expired-trial paths. Updates need an explicit id
     * filled into PRO_TRIAL_OFFER or PRO_TRIAL.
     */
    private static final String PRO_TRIAL_OFFERS = "https://api.example/data/pro-trial-offers/current-offer";
    private static final String PRO_TRIAL_OFFER = "https://api.example/data/pro-trial-offers/%s";
    private static final String EXPIRED_PRO_TRIALS = "https://api.example/data/pro-trials/expired-trial";
    private static final String PRO_TRIAL = "https://api.example/data/pro-trials/%s";

    /**
     * Get available PRO subscriptions
     *
     * @param context  the current {@link Context}
     * @param useCache true, if use local cache
     * @return the {@link ServiceResponse} containing the {@link ProSubscriptionBundles}
     */
    public static ServiceResponse<ProSubscriptionBundles> getProSubscriptionBundles(Context context, boolean useCache) {
        return HttpService.cachedGet(ProSubscriptionBundles.class, context, PRO_SUBSCRIPTION_BUNDLES_URL, "settings", useCache);
    }

    /**
     * Get available PRO subscriptions (asynchronous)
     *
     * @param context  the current {@link Context}
     * @param useCache true, if use local cache
     * @param callback the completion callback with {@link ProSubscriptionBundles}
     */
    public static void getProSubscriptionBundles(Context context, boolean useCache, TeamstuffCallback<ProSubscriptionBundles> callback) {
        HttpService.cachedGet(ProSubscriptionBundles.class, context, PRO_SUBSCRIPTION_BUNDLES_URL, "settings", useCache, callback);
    }

    /**
     * Get PRO trial offer information
     *
     * @param context  the current {@link Context}
     * @param useCache true, if use local cache
     * @return the {@link ServiceResponse} containing the {@link ProTrialOfferResponse}
     */
    public static ServiceResponse<ProTrialOfferResponse> getProTrialOffer(Context context, boolean useCache) {
        // Always asks for the current offer; no read by offer id is offered here.
        return HttpService.cachedGet(ProTrialOfferResponse.class, context, PRO_TRIAL_OFFERS, "settings", useCache);
    }

    /**
     * Get PRO trial offer information (Asynchronous)
     *
     * @param context  the current {@link Context}
     * @param useCache true, if use local cache
     * @param callback the completion callback with {@link ProTrialOfferResponse}
     */
    public static void getProTrialOffer(Context context, boolean useCache, TeamstuffCallback<ProTrialOfferResponse> callback) {
        HttpService.cachedGet(ProTrialOfferResponse.class, context, PRO_TRIAL_OFFERS, "settings", useCache, callback);
    }

    /**
     * Get PRO expired trial information (this case the PRO expired trials)
     *
     * @param context  the current {@link Context}
     * @param useCache true, if use local cache
     * @return the {@link ServiceResponse} containing the {@link ExpiredProTrialResponse}
     */
    public static ServiceResponse<ExpiredProTrialResponse> getExpiredProTrial(Context context, boolean useCache) {
        // The expired trial comes from a fixed path with no id or query parameters.
        return HttpService.cachedGet(ExpiredProTrialResponse.class, context, EXPIRED_PRO_TRIALS, "settings", useCache);
    }

    /**
     * Get PRO expired trial information (this case the PRO expired trials) (Asynchronous)
     *
     * @param context  the current {@link Context}
     * @param useCache true, if use local cache
     * @param callback the completion callback with {@link ExpiredProTrialResponse}
     */
    public static void getExpiredProTrial(Context context, boolean useCache, TeamstuffCallback<ExpiredProTrialResponse> callback) {
        HttpService.cachedGet(ExpiredProTrialResponse.class, context, EXPIRED_PRO_TRIALS, "settings", useCache, callback);
    }

    /**
     * Updates a PRO trial offer
     *
     * @param context            the current {@link Context}
     * @param offerId            the unique identifier of the PRO trial offer
     * @param trialOfferResponse the update info
     * @return the {@link ServiceResponse} containing the {@link ProTrialOfferResponse}
     */
    public static ServiceResponse<ProTrialOfferResponse> updateProTrialOffer(Context context, String offerId, UpdateProTrialOfferRequest trialOfferResponse) {
        // The offer id fills the path, so a null offerId yields ".../pro-trial-offers/null".
        String url = String.format(PRO_TRIAL_OFFER, offerId);
        return HttpService.put(ProTrialOfferResponse.class, context, url, trialOfferResponse);
    }

    /**
     * Updates a PRO trial offer (asynchronous)
     *
     * @param context            the current {@link Context}
     * @param offerId            the unique identifier of the PRO trial offer
     * @param trialOfferResponse the update info
     * @param callback           the completion callback with {@link ProTrialOfferResponse}
     */
    public static void updateProTrialOffer(Context context, String offerId, UpdateProTrialOfferRequest trialOfferResponse, TeamstuffCallback<ProTrialOfferResponse> callback) {
        String url = String.format(PRO_TRIAL_OFFER, offerId);
        HttpService.put(ProTrialOfferResponse.class, context, url, trialOfferResponse, callback);
    }

    /**
     * Updates a PRO trial
     *
     * @param context  the current {@link Context}
     * @param trialId  the unique identifier of the PRO trial to update
     * @param request  the trial update request
     * @return the {@link ServiceResponse} containing the {@link UpdateProTrialResponse}
     */
    public static ServiceResponse<UpdateProTrialResponse> updateProTrial(Context context, String trialId, UpdateProTrialRequest request) {
        // Trial updates go to pro-trials, not pro-trial-offers, and return UpdateProTrialResponse
        // instead of ProTrialOfferResponse.
        String url = String.format(PRO_TRIAL, trialId);
        return HttpService.put(UpdateProTrialResponse.class, context, url, request);
    }

    /**
     * Updates a PRO trial (asynchronous)
     *
     * @param context  the current {@link Context}
     * @param trialId  the unique identifier of the PRO trial to update
     * @param request  the trial update request
     * @param callback the completion callback with {@link UpdateProTrialResponse}
     */
    public static void updateProTrial(Context context, String trialId, UpdateProTrialRequest request, TeamstuffCallback<UpdateProTrialResponse> callback) {
        String url = String.format(PRO_TRIAL, trialId);
        HttpService.put(UpdateProTrialResponse.class, context, url, request, callback);
    }
}

package com.ixbeto.teamstuff.service.resources;

import android.content.Context;

import com.ixbeto.teamstuff.model.data.SurveyAnswers;
import com.ixbeto.teamstuff.service.HttpService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.SurveyResponse;

/**
 * API calls related with the Member Surveys
 */
public class SurveyService {

    /**
     * latest-survey needs no id. The other three templates need a survey id, filled in by
     * String.format.
     */
    private static final String LATEST_MEMBER_SURVEY = "https://api.example/data/member-surveys/latest-survey";
    private static final String MEMBER_SURVEY = "https://api.example/data/member-surveys/%s";
    private static final String SUBMIT_MEMBER_SURVEY = "https://api.example/data/member-surveys/%s/submit";
    private static final String DISMISS_MEMBER_SURVEY = "https://api.example/data/member-surveys/%s/dismiss";

    /**
     * Retrieves the latest survey
     *
     * @param context  the current {@link Context}
     * @param useCache true, if use local cache
     * @return the {@link ServiceResponse} containing the {@link SurveyResponse}
     */
    public static ServiceResponse<SurveyResponse> getLatestMemberSurvey(Context context, boolean useCache) {
        // Cached under "settings", the key ProService reads also use.
        return HttpService.cachedGet(SurveyResponse.class, context, LATEST_MEMBER_SURVEY, "settings", useCache);
    }

    /**
     * Retrieves the latest survey (Asynchronous)
     *
     * @param context  the current {@link Context}
     * @param useCache true, if use local cache
     * @param callback the completion callback with {@link SurveyResponse}
     */
    public static void getLatestMemberSurvey(Context context, boolean useCache, TeamstuffCallback<SurveyResponse> callback) {
        HttpService.cachedGet(SurveyResponse.class, context, LATEST_MEMBER_SURVEY, "settings", useCache, callback);
    }

    /**
     * Dismiss a survey.
     *
     * @param context  the current {@link Context}
     * @param surveyId the unique identifier of the survey
     * @param callback the completion callback with {@link SurveyResponse}
     */
    public static void dismissSurvey(Context context, String surveyId, TeamstuffCallback<SurveyResponse> callback) {
        String url = String.format(DISMISS_MEMBER_SURVEY, surveyId);
        // PUT with a null body, so the dismiss URL alone carries the action.
        HttpService.put(SurveyResponse.class, context, url, null, callback);
    }

    /**
     * Submits a survey.
     *
     * @param context   the current {@link Context}
     * @param surveyId  the unique identifier of the survey
     * @param member    the survay answers
     * @param completed the completion callback with {@link SurveyResponse}
     */
    public static void submitSurvey(Context context, String surveyId, SurveyAnswers member, TeamstuffCallback<SurveyResponse> completed) {
        String url = String.format(SUBMIT_MEMBER_SURVEY, surveyId);
        // Unlike dismiss, this PUT sends the answers as the request body.
        HttpService.put(SurveyResponse.class, context, url, member, completed);
    }
}

/*
 * Fetches the list of available translations and single translations with their strings through
 * HttpService, each offered either returning a ServiceResponse or passing the outcome to a
 * TeamstuffCallback. List requests use HttpService.cachedGet under the cache key "translations",
 * while single requests use plain HttpService.get with the id formatted into the URL. The overload
 * taking a Translation reads its id and delegates to the Long overload.
 */
package com.ixbeto.teamstuff.service.resources;

import android.content.Context;

import com.ixbeto.teamstuff.model.Translation;
import com.ixbeto.teamstuff.service.HttpService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.response.ServiceResponse;

/**
 * Translation service, used to pull down translations
 *
 */
public class TranslationService {

    private static final String TRANSLATIONS = "https://sportsapp.example/data/translations";
    /**
     * String.format fills %s with the id, so a null id puts the text "null" into the path.
     */
    private static final String TRANSLATION = "https://sportsapp.example/data/translations/%s?include_strings=true&client_type=teamstuff-mobile";

    public static ServiceResponse<Translation[]> getTranslations(Context context) {
        return HttpService.cachedGet(Translation[].class, context, TRANSLATIONS, "translations", false);
    }

    public static void getTranslations(Context context, TeamstuffCallback<Translation[]> callback) {
        HttpService.cachedGet(Translation[].class, context, TRANSLATIONS, "translations", false, callback);
    }

    public static void getTranslation(Context context, Translation translation, TeamstuffCallback<Translation> callback) {
        // Only the id of the given translation is used, so translation must be non-null here.
        TranslationService.getTranslation(context, translation.id, callback);
    }

    public static void getTranslation(Context context, Long translationId, TeamstuffCallback<Translation> callback) {
        HttpService.get(Translation.class, context, String.format(TRANSLATION, translationId), callback);
    }

    public static ServiceResponse<Translation> getTranslation(Context context, Long translationId) {
        return HttpService.get(Translation.class, context, String.format(TRANSLATION, translationId));
    }

}

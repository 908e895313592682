/*
 * A shared singleton exposing one survey type string, "pro_trial", through its only getter.
 */
package com.ixbeto.teamstuff.model.data;

public final class SurveyTypes {
    public static final SurveyTypes INSTANCE = new SurveyTypes();

    public String getSURVEY_TYPE_PRO_TRIAL() {
        return SURVEY_TYPE_PRO_TRIAL;
    }

    private SurveyTypes(){}

    private static String SURVEY_TYPE_PRO_TRIAL = "pro_trial";
}

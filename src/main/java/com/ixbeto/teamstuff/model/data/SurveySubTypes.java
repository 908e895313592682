/*
 * A shared singleton exposing one subtype string, "speed", which is the same value ProTrialTypes
 * returns.
 */
package com.ixbeto.teamstuff.model.data;

public final class SurveySubTypes {
    public static final SurveySubTypes INSTANCE = new SurveySubTypes();

    public String getSURVEY_TYPE_PRO_TRIAL() {
        return SURVEY_TYPE_PRO_TRIAL;
    }

    private SurveySubTypes(){}

    private static String SURVEY_TYPE_PRO_TRIAL = "speed";
}

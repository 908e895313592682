/*
 * A shared singleton whose getters return the string names of four survey question kinds:
 * selection, multi_selection, text and integer. The private constructor leaves INSTANCE as the
 * only object.
 */
package com.ixbeto.teamstuff.model.data;

public final class SurveyQuestionTypes {
    public static final SurveyQuestionTypes INSTANCE = new SurveyQuestionTypes();

    public String getQUESTION_TYPE_SELECTION() {
        return QUESTION_TYPE_SELECTION;
    }

    public String getQUESTION_TYPE_MULTI_SELECTION() {
        return QUESTION_TYPE_MULTI_SELECTION;
    }

    public String getQUESTION_TYPE_TEXT() {
        return QUESTION_TYPE_TEXT;
    }

    public String getQUESTION_TYPE_INTEGER() {
        return QUESTION_TYPE_INTEGER;
    }

    private SurveyQuestionTypes() {
    }

    private static String QUESTION_TYPE_SELECTION = "selection";
    private static String QUESTION_TYPE_MULTI_SELECTION = "multi_selection";
    private static String QUESTION_TYPE_TEXT = "text";
    private static String QUESTION_TYPE_INTEGER = "integer";
}

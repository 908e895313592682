/*
 * Orders survey questions ascending by getQuestionNumber; any element that is not a SurveyQuestion
 * fails the cast with ClassCastException.
 */
package com.ixbeto.teamstuff.pro.trials;

import com.ixbeto.teamstuff.model.data.SurveyQuestion;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class SurveyQuestionComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T a, T b) {
        return ComparisonsKt.compareValues((Comparable) Integer.valueOf(((SurveyQuestion)a).getQuestionNumber()), (Comparable)Integer.valueOf(((SurveyQuestion)b).getQuestionNumber()));
    }
}

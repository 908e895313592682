/*
 * Orders translations by name using compareValues, which puts a null name before any non-null one;
 * every element is cast to Translation.
 */
package com.ixbeto.teamstuff.settings.user;

import com.ixbeto.teamstuff.model.Translation;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class TranslationNameComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        return ComparisonsKt.compareValues((Comparable) ((Translation) first).name, (Comparable) ((Translation) second).name);
    }
}

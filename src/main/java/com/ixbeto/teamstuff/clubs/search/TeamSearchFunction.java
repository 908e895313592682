/*
 * Filters teams by a query, ignoring case, and is shared through its INSTANCE. A one-character or
 * null query keeps the teams whose whole name starts with it, in input order. Any other query
 * splits each name on spaces and finds the first word that starts with it. Teams with no such word
 * are dropped, and the rest are ordered by that word's position, so teams that match on their
 * first word come first. An empty query matches the first word of every name and so returns all
 * teams.
 */
package com.ixbeto.teamstuff.clubs.search;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import com.ixbeto.teamstuff.model.Team;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

final class TeamSearchFunction extends Lambda implements Function2 {

    /**
     * Created once in the static initializer and used as the shared function.
     */
    public static final TeamSearchFunction INSTANCE;

    @Override
    public Object invoke(Object data, Object filterText) {
        // The casts require a collection of Team and a String or null.
        return filterTeams((Collection) data, (String) filterText);
    }

    // A single character (or no text) is matched against the whole name; longer text is matched
    // against each part of the split name and the results are ordered by the index of the matching part.
    public final Collection<Team> filterTeams(Collection<Team> data, String filterText) {
        Collection<Team> result;
        // A null query counts as length 1 and takes this branch, where it is treated as "" and so
        // matches every team.
        if ((filterText != null ? filterText.length() : 1) == 1) {
            List<Team> matches = new ArrayList<>();
            for (Team team : data) {
                // For example, "r" matches "Rovers FC" but not "FC Rovers".
                if (StringsKt.startsWith(team.name, filterText != null ? filterText : "", true)) {
                    matches.add(team);
                }
            }
            result = matches;
        } else {
            List<IndexedValue> indexed = new ArrayList<>(CollectionsKt.collectionSizeOrDefault((Iterable) data, 10));
            for (Team team : data) {
                Iterator iterator = StringsKt.split((CharSequence) team.name, new char[]{' '}, false, 0).iterator();
                // matchIndex counts the words passed before the first one that starts with the
                // query. For "Fc Riverside Rovers" and "ro" it ends at 2, and -1 means no word
                // matched.
                int matchIndex = 0;
                while (true) {
                    if (iterator.hasNext()) {
                        if (!StringsKt.startsWith((String) iterator.next(), filterText != null ? filterText : "", true)) {
                            matchIndex++;
                            continue;
                        }
                    } else {
                        matchIndex = -1;
                    }
                    // Each team gets exactly one entry, so a later matching word in the same name
                    // is ignored.
                    indexed.add(new IndexedValue(matchIndex, team));
                    break;
                }
            }
            List<IndexedValue> matching = new ArrayList<>();
            for (IndexedValue value : indexed) {
                if (value.getIndex() != -1) {
                    matching.add(value);
                }
            }
            // sortedWith keeps equal indexes in input order. For example, "Rovers" (0), "Fc
            // Rovers" (1) and "Rovers United" (0) come out as Rovers, Rovers United, Fc Rovers.
            Iterable<IndexedValue> sorted = (Iterable<IndexedValue>) CollectionsKt.sortedWith((Iterable) matching, (Comparator) new IndexComparator());
            List<Team> teams = new ArrayList<>(CollectionsKt.collectionSizeOrDefault((Iterable) sorted, 10));
            for (IndexedValue value : sorted) {
                teams.add((Team) value.getValue());
            }
            result = teams;
        }
        return result;
    }

    TeamSearchFunction() {
        super(2);
    }

    static {
        TeamSearchFunction instance = new TeamSearchFunction();
        INSTANCE = instance;
    }

    /**
     * Compares two elements by their IndexedValue index; the cast means it works only on
     * IndexedValue elements.
     */
    public static final class IndexComparator<T> implements Comparator<T> {

        @Override
        public final int compare(T t1, T t2) {
            return ComparisonsKt.compareValues((Comparable) Integer.valueOf(((IndexedValue) t1).getIndex()), (Comparable) Integer.valueOf(((IndexedValue) t2).getIndex()));
        }
    }
}

package com.ixbeto.teamstuff.clubs.search;

import c.a.CollectionsKt;
import c.a.IndexedValue;
import c.b.ComparisonsKt;
import c.f.a.Function2;
import c.f.b.Lambda;
import c.k.StringsKt;

import com.ixbeto.teamstuff.model.Team;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

final class TeamSearchFunction extends Lambda implements Function2 {

    public static final TeamSearchFunction INSTANCE;

    @Override
    public Object invoke(Object data, Object filterText) {
        return filterTeams((Collection) data, (String) filterText);
    }

    // A single character (or no text) is matched against the whole name; longer text is matched
    // against each part of the split name and the results are ordered by the index of the matching part.
    public final Collection<Team> filterTeams(Collection<Team> data, String filterText) {
        Collection<Team> result;
        if ((filterText != null ? filterText.length() : 1) == 1) {
            List<Team> matches = new ArrayList<>();
            for (Team team : data) {
                if (StringsKt.b(team.name, filterText != null ? filterText : "", true)) {
                    matches.add(team);
                }
            }
            result = matches;
        } else {
            List<IndexedValue> indexed = new ArrayList<>(CollectionsKt.a((Iterable) data, 10));
            for (Team team : data) {
                Iterator iterator = StringsKt.a((CharSequence) team.name, new char[]{}, false, 0, 6, null).iterator();
                int matchIndex = 0;
                while (true) {
                    if (iterator.hasNext()) {
                        if (!StringsKt.b((String) iterator.next(), filterText != null ? filterText : "", true)) {
                            matchIndex++;
                            continue;
                        }
                    } else {
                        matchIndex = -1;
                    }
                    indexed.add(new IndexedValue(matchIndex, team));
                    break;
                }
            }
            List<IndexedValue> matching = new ArrayList<>();
            for (IndexedValue value : indexed) {
                if (value.a() != -1) {
                    matching.add(value);
                }
            }
            Iterable<IndexedValue> sorted = (Iterable<IndexedValue>) CollectionsKt.a((Iterable) matching, (Comparator) new IndexComparator());
            List<Team> teams = new ArrayList<>(CollectionsKt.a((Iterable) sorted, 10));
            for (IndexedValue value : sorted) {
                teams.add((Team) value.b());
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

    public static final class IndexComparator<T> implements Comparator<T> {

        @Override
        public final int compare(T t1, T t2) {
            return ComparisonsKt.a((Comparable) Integer.valueOf(((IndexedValue) t1).a()), (Comparable) Integer.valueOf(((IndexedValue) t2).a()));
        }
    }
}

/*
 * Orders roster entries by their member's nickname, putting entries with a null nickname first.
 * updateComment uses it to sort comment rows. Both arguments must be RosterEntry objects,
 * otherwise the casts throw ClassCastException.
 */
package com.ixbeto.teamstuff.events.adapter;

import com.ixbeto.teamstuff.model.RosterEntry;

import java.util.Comparator;

public final class NicknameComparator<T> implements Comparator<T> {

    @Override
    @SuppressWarnings("unchecked")
    public final int compare(T o1, T o2) {
        Comparable first = (Comparable) ((RosterEntry) o1).member.nickname;
        Comparable second = (Comparable) ((RosterEntry) o2).member.nickname;
        // a missing nickname sorts before any other
        if (first == second) {
            return 0;
        }
        if (first == null) {
            return -1;
        }
        if (second == null) {
            return 1;
        }
        return first.compareTo(second);
    }
}

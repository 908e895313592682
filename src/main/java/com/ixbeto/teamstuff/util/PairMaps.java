/*
 * Fills a new BidirectionalLinkedMap from an iterable of Kotlin pairs through MapsKt.putAll,
 * building a fresh map on every call.
 */
package com.ixbeto.teamstuff.util;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import java.util.Collection;
import java.util.Map;

/**
 * Builds a BidirectionalLinkedMap out of key/value pairs.
 */
public final class PairMaps {
    public static final <K, V> BidirectionalLinkedMap<K, V> toMap(Iterable<? extends Pair<? extends K, ? extends V>> pairs) {
        BidirectionalLinkedMap<K, V> map;
        if (pairs instanceof Collection) {
            // The size check only skips putAll for an empty collection. Every branch creates the
            // same kind of map, and an iterable that is not a Collection is always passed to
            // putAll.
            switch (((Collection) pairs).size()) {
                case 0:
                    map = new BidirectionalLinkedMap<>();
                    break;
                default:
                    map = new BidirectionalLinkedMap<>();
                    // The raw Map cast lets putAll accept pairs whose types are subtypes of K and
                    // V.
                    MapsKt.putAll((Map) map, pairs);
                    break;
            }
        } else {
            map = new BidirectionalLinkedMap<>();
            MapsKt.putAll((Map) map, pairs);
        }
        return map;
    }
}

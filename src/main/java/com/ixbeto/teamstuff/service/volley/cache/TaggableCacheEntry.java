/*
 * Adds one string field to Volley's cache entry; an entry whose tag is null is never matched by
 * the tag operations.
 */
package com.ixbeto.teamstuff.service.volley.cache;

import com.android.volley.Cache;

/**
 * A Volley cache entry with a tag naming the kind of data it holds (such as "events"), so that
 * all entries of one kind can be removed or invalidated together.
 */
public class TaggableCacheEntry extends Cache.Entry {
    public String cacheTag;
}

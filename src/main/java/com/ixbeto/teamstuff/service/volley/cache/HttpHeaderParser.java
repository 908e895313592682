/*
 * Turns a network response into a taggable cache entry. All timing comes from the device clock and
 * the response headers are ignored. The cacheTag field is left null for the caller to fill in.
 */
package com.ixbeto.teamstuff.service.volley.cache;

import com.android.volley.NetworkResponse;

/**
 * Builds cache entries for API responses without reading the server's cache headers: an entry
 * stays fresh for a day unless it is invalidated or removed first (refresh, or a cache tag
 * cleared after a change).
 */
public final class HttpHeaderParser {

    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms; the L makes the product a long.
     */
    public static final long CACHE_LIFETIME_MS = 24L * 60 * 60 * 1000;

    private HttpHeaderParser() {
    }

    public static TaggableCacheEntry parseIgnoreCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();
        TaggableCacheEntry entry = new TaggableCacheEntry();
        entry.data = response.data;
        entry.responseHeaders = response.headers;
        entry.allResponseHeaders = response.allHeaders;
        entry.etag = response.headers != null ? response.headers.get("ETag") : null;
        // serverDate uses the local clock, not the Date header the server sent.
        entry.serverDate = now;
        entry.softTtl = now + CACHE_LIFETIME_MS;
        // ttl equals softTtl, so after a day the entry is fully expired and is fetched again
        // rather than served stale first.
        entry.ttl = entry.softTtl;
        return entry;
    }
}

/*
 * Lazily creates one process-wide Volley queue. The queue is backed by an in-memory TaggableCache
 * and an HttpURLConnection-based network stack, and its dispatchers start at once. Callers use
 * getCache to clear or invalidate entries by tag.
 */
package com.ixbeto.teamstuff.service.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.ixbeto.teamstuff.service.volley.cache.TaggableCache;

/**
 * Holds the app's single Volley request queue, started on first use, and its tag-aware cache.
 */
public final class VolleyService {

    private static VolleyService instance;

    private final TaggableCache cache;
    private final RequestQueue requestQueue;

    private VolleyService() {
        cache = new TaggableCache();
        requestQueue = new RequestQueue(cache, new BasicNetwork(new HurlStack()));
        // Started in the constructor, so any request added after getInstance is dispatched without
        // a further call.
        requestQueue.start();
    }

    /**
     * Synchronized, so concurrent first calls still create exactly one queue and one cache.
     */
    public static synchronized VolleyService getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyService();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public TaggableCache getCache() {
        return cache;
    }

    /**
     * Returns the request as Volley accepted it, so the caller can keep it and cancel it later.
     */
    public <T> Request<T> addToRequestQueue(Request<T> request) {
        return requestQueue.add(request);
    }
}

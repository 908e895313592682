/*
 * Stores Volley cache entries in a size-bounded map. Every public method is synchronized on the
 * cache, so the network dispatcher and callers clearing tags see one consistent map. Entries that
 * arrive without a tag are wrapped so they keep any tag already stored under their key. The tag
 * operations first collect the matching keys and then act on them.
 */
package com.ixbeto.teamstuff.service.volley.cache;

import com.android.volley.Cache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-memory Volley cache whose entries keep their cache tag, so that HttpCacheService can remove
 * or invalidate every entry of a tag. The least recently used entries go once MAX_ENTRIES is
 * reached.
 */
public class TaggableCache implements Cache {

    private static final int MAX_ENTRIES = 200;

    /**
     * The third constructor argument turns on access order: each get or put moves its key to the
     * end, so the eldest is the entry used longest ago.
     */
    private final LinkedHashMap<String, TaggableCacheEntry> entries =
            new LinkedHashMap<String, TaggableCacheEntry>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, TaggableCacheEntry> eldest) {
                    // Checked after each put, so the 201st entry evicts the least recently used
                    // one and the size stays at 200.
                    return size() > MAX_ENTRIES;
                }
            };

    @Override
    public synchronized TaggableCacheEntry get(String key) {
        return entries.get(key);
    }

    @Override
    public synchronized void put(String key, Entry entry) {
        TaggableCacheEntry tagged;
        // An entry built by HttpHeaderParser is stored as it is; any other Entry is copied field
        // by field into a taggable one.
        if (entry instanceof TaggableCacheEntry) {
            tagged = (TaggableCacheEntry) entry;
        } else {
            tagged = new TaggableCacheEntry();
            tagged.data = entry.data;
            tagged.etag = entry.etag;
            tagged.serverDate = entry.serverDate;
            tagged.lastModified = entry.lastModified;
            tagged.ttl = entry.ttl;
            tagged.softTtl = entry.softTtl;
            tagged.responseHeaders = entry.responseHeaders;
            tagged.allResponseHeaders = entry.allResponseHeaders;
            // An entry put without a tag keeps the tag its key had.
            TaggableCacheEntry old = entries.get(key);
            tagged.cacheTag = old != null ? old.cacheTag : null;
        }
        entries.put(key, tagged);
    }

    @Override
    public void initialize() {
    }

    /**
     * A full expiry makes the next request go to the network; otherwise the stored copy is still
     * delivered first and then refreshed.
     */
    @Override
    public synchronized void invalidate(String key, boolean fullExpire) {
        TaggableCacheEntry entry = entries.get(key);
        // A missing key is ignored, and the stored entry is changed in place, not replaced.
        if (entry != null) {
            entry.softTtl = 0;
            if (fullExpire) {
                entry.ttl = 0;
            }
        }
    }

    @Override
    public synchronized void remove(String key) {
        entries.remove(key);
    }

    @Override
    public synchronized void clear() {
        entries.clear();
    }

    public synchronized void removeByTag(String tag) {
        // Keys are collected before removal, because removing while the entry set is being
        // iterated would throw ConcurrentModificationException.
        for (String key : keysWithTag(tag)) {
            entries.remove(key);
        }
    }

    public synchronized void invalidateByTag(String tag, boolean fullExpire) {
        for (String key : keysWithTag(tag)) {
            // In an access-ordered map, even the get inside invalidate reorders keys, so the keys
            // are collected first here too.
            invalidate(key, fullExpire);
        }
    }

    private ArrayList<String> keysWithTag(String tag) {
        ArrayList<String> keys = new ArrayList<>();
        for (Map.Entry<String, TaggableCacheEntry> e : entries.entrySet()) {
            // A null tag matches nothing, not even untagged entries whose cacheTag is null.
            if (tag != null && tag.equals(e.getValue().cacheTag)) {
                keys.add(e.getKey());
            }
        }
        return keys;
    }
}

/*
 * Wraps the cache held by VolleyService with key-based and tag-based operations. createCacheKey
 * rewrites a key through HttpService.injectTargetGroupToUrl, using the stored target group.
 * clearByKey, invalidateByKey and updateCacheItem go through createCacheKey and so act on the
 * entry for the current group. getItem and updateItem use the key exactly as given, and tag
 * operations pass the tag unchanged. updateCacheItem decodes a cached JSON body, lets the caller
 * transform it and writes it back into the same entry.
 */
package com.ixbeto.teamstuff.service

import android.content.Context
import com.android.volley.Cache
import com.android.volley.toolbox.HttpHeaderParser
import com.ixbeto.teamstuff.service.volley.VolleyService
import com.ixbeto.teamstuff.service.volley.cache.TaggableCacheEntry
import com.ixbeto.teamstuff.util.Preferences
import java.io.IOException

object HttpCacheService {

    /**
     * These tag strings are what callers pass to clearByTag and invalidateByTag.
     */
    @JvmField var CACHE_TAG_ACTIVITY = "activities"
    @JvmField var CACHE_TAG_ALERTS = "alerts"
    @JvmField var CACHE_TAG_PROFILES = "profiles"
    @JvmField var CACHE_TAG_TEAMS = "teams"
    const val CACHE_TAG_DUTY_NAMES = "duty_names"
    @JvmField var CACHE_TAG_EVENTS = "events"
    @JvmField var CACHE_TAG_CLUB_EVENTS = "club_events"
    @JvmField var CACHE_TAG_CALENDAR = "calendar"
    const val CACHE_TAG_TRANSLATIONS = "translations"
    const val CACHE_TAG_TERMS = "terms"
    const val CACHE_TAG_CLUBS = "clubs"
    @JvmField var CACHE_TAG_CLUB_TEAM = "club_team"
    const val CACHE_TAG_CLUB_TEAMS = "club_teams"
    const val CACHE_TAG_CLUB_MESSAGES = "club_messages"
    const val CACHE_TAG_CLUB_SPONSORS = "club_sponsors"
    const val CACHE_TAG_SEASONS = "seasons"
    const val CACHE_TAG_INVITATIONS = "invitations"
    const val CACHE_TAG_OPPOSITIONS = "oppositions"
    const val CACHE_TAG_LOCATIONS = "locations"
    @JvmField var CACHE_TAG_WIDGET = "widget_schedule"
    const val CACHE_TAG_VERSION = "version"
    const val CACHE_TAG_PAYMENTS = "member_payments"
    const val CACHE_TAG_PAYMENT_SETTINGS = "payment_settings"
    @JvmField var CACHE_TAG_DUTIES = "duties"
    @JvmField var CACHE_TAG_MEMBER_SETTINGS = "settings"
    @JvmField var CACHE_TAG_PHOTOS = "photos"

    // Cache keys are scoped to the current target group
    fun createCacheKey(context: Context, cacheKey: String): String {
        val preferences = Preferences.getInstance(context)
        return HttpService.injectTargetGroupToUrl(cacheKey,preferences.targetGroup)
    }

    @JvmStatic
    fun getItem(context: Context, cacheKey: String): TaggableCacheEntry? {
        val volleyService = VolleyService.getInstance(context)
        return volleyService.cache.get(cacheKey)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun <T : Any> updateCacheItem(context: Context,
                                 cacheKey: String,
                                 clazz: Class<T>,
                                 transform: (T) -> T) {
        // If no entry exists this does nothing; no new entry is created.
        val item = getItem(context, createCacheKey(context,cacheKey))
        if (item != null) {
            // The body is decoded with the charset from the stored response headers. Volley's
            // HttpHeaderParser falls back to ISO-8859-1 when the headers name none.
            val data = java.lang.String(item.data, HttpHeaderParser.parseCharset(item.responseHeaders)).toString()
            // Parse errors are not caught here, and the function is declared to throw IOException.
            val response = JSONMapper.getInstance().readValue(data, clazz)
            val updatedResponse = transform(response)
            // Only the body is replaced. The same entry object is stored back, so its other
            // fields, such as headers and expiry times, stay as they were.
            item.data = JSONMapper.getInstance().writeValueAsBytes(updatedResponse)
            updateItem(context, createCacheKey(context, cacheKey), item)
        }
    }

    @JvmStatic
    fun updateItem(context: Context, cacheKey: String, data: Cache.Entry) {
        val volleyService = VolleyService.getInstance(context)
        volleyService.cache.put(cacheKey, data)
    }

    @JvmStatic
    fun clearAll(context: Context) {
        val volleyService = VolleyService.getInstance(context)
        // Removes every entry, whatever its target group or tag.
        volleyService.cache.clear()
    }

    @JvmStatic
    fun clearByKey(context: Context, key: String) {
        val volleyService = VolleyService.getInstance(context)
        volleyService.cache.remove(createCacheKey(context,key))
    }

    @JvmStatic
    fun clearByTag(context: Context, tag: String) {
        val volleyService = VolleyService.getInstance(context)
        // The tag is not scoped by target group, unlike the key in clearByKey.
        volleyService.cache.removeByTag(tag)
    }

    @JvmStatic
    @JvmOverloads
    fun invalidateByKey(context: Context, key: String, fullExpire: Boolean = false) {
        val volleyService = VolleyService.getInstance(context)
        volleyService.cache.invalidate(createCacheKey(context,key), fullExpire)
    }

    @JvmStatic
    @JvmOverloads
    fun invalidateByTag(context: Context, tag: String, fullExpire: Boolean = false) {
        val volleyService = VolleyService.getInstance(context)
        volleyService.cache.invalidateByTag(tag, fullExpire)
    }
}

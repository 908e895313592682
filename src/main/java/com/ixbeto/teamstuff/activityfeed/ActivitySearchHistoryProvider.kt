/*
 * Registers the recent-search suggestion provider with its authority and query mode. Both come
 * from JvmStatic companion functions, so Java code can pass the same values when it saves queries.
 */
package com.ixbeto.teamstuff.activityfeed

import android.content.SearchRecentSuggestionsProvider

/**
 * Recent searches of the activity feed, offered as suggestions in its search box.
 */
class ActivitySearchHistoryProvider : SearchRecentSuggestionsProvider() {
    init {
        setupSuggestions(AUTHORITY(), MODE())
    }

    companion object {
        @JvmStatic
        fun AUTHORITY() = "com.ixbeto.teamstuff.activityfeed.ActivitySearchHistoryProvider"

        @JvmStatic
        fun MODE() = DATABASE_MODE_QUERIES
    }
}

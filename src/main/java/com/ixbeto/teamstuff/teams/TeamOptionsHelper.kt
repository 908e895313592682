/*
 * Translates between stored keys and picker positions for seasons, stats types and RSVP statuses,
 * and gives the translated label for each key. For the known values, each index function and its
 * key function are inverses of each other. Unknown or null input falls back to a default index,
 * key or label instead of failing.
 */
package com.ixbeto.teamstuff.teams

import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.model.Season

object TeamOptionsHelper {

    fun getSeasonNames(seasons: List<Season>, lang: TranslationManager): Array<String> {
        return seasons.map { season ->
            if (season.name.isNullOrBlank()) {
                // A null or blank name is overwritten on the Season object itself, so the caller's
                // list keeps the translated fallback after this call and later lookups see it.
                season.name = lang.getString(R.string.no_season)
            }
            season.name
        }.toTypedArray()
    }

    // Falls back to the first season when the id is not found
    fun getSeasonIndex(seasons: List<Season>, seasonId: String?): Int {
        val index = seasons.indexOfFirst { it.id == seasonId }
        // A null or unmatched id also gives 0, and so does an empty list, where 0 is not a valid
        // position.
        return if (index != -1) index else 0
    }

    fun getSeasonName(seasons: List<Season>, seasonId: String?, lang: TranslationManager): String {
        // Only an empty name falls back here; a name made only of spaces is returned as it is,
        // unlike in getSeasonNames.
        return seasons.firstOrNull { it.id == seasonId }?.name?.takeIf { it.isNotEmpty() } ?: lang.getString(R.string.no_season)
    }

    fun toStatsTypeIndex(statsType: String?): Int {
        // Null or unknown keys share index 0 with won_drawn_lost.
        return when (statsType) {
            "won_drawn_lost" -> 0
            "last_five" -> 1
            "win_count" -> 2
            "none" -> 3
            else -> 0
        }
    }

    fun getStatsTypeKey(selectedIndex: Int): String {
        // Indices outside 0..3 give none, so passing the result to toStatsTypeIndex yields 3.
        return when (selectedIndex) {
            0 -> "won_drawn_lost"
            1 -> "last_five"
            2 -> "win_count"
            3 -> "none"
            else -> "none"
        }
    }

    fun getStatsTypeLabel(statsType: String?, lang: TranslationManager): String {
        return when (statsType) {
            "win_count" -> lang.getString(R.string.win_count)
            "won_drawn_lost" -> lang.getString(R.string.win_drawn_lost)
            "last_five" -> lang.getString(R.string.last_5)
            else -> lang.getString(R.string.none)
        }
    }

    /**
     * Null, no_response and any other text all map to position 2.
     */
    fun getRsvpIndex(status: String?): Int {
        return when (status) {
            "attending" -> 0
            "not_attending" -> 1
            else -> 2
        }
    }

    fun getRsvpKey(selectedIndex: Int): String {
        return when (selectedIndex) {
            0 -> "attending"
            1 -> "not_attending"
            2 -> "no_response"
            else -> "no_response"
        }
    }

    fun getRsvpLabel(status: String?, lang: TranslationManager): String {
        return when (status) {
            "attending" -> lang.getString(R.string.coming)
            "not_attending" -> lang.getString(R.string.not_coming)
            "no_response" -> lang.getString(R.string.unknown)
            else -> lang.getString(R.string.unknown)
        }
    }
}

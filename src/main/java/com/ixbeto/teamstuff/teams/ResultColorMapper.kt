/*
 * Maps one match result letter to a color resource: "W", "D" and "L" each get their own color, and
 * anything else, including an empty string, gets tundora.
 */
package com.ixbeto.teamstuff.teams

import com.ixbeto.teamstuff.R

object ResultColorMapper {
    fun colorForResult(it: String): Int {
        return when(it) {
            "W" -> R.color.teamstuff_green
            "D" -> R.color.dustyGray
            "L" -> R.color.teamstuff_red
            else ->R.color.tundora
        }
    }
}

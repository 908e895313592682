/*
 * Holds one statistic's total and average as nullable strings, keyed by statConfigId.
 */
package com.ixbeto.teamstuff.model.data

data class Statistic(
    val statConfigId: Int = 0,
    val total: String? = "",
    val average: String? = ""
)

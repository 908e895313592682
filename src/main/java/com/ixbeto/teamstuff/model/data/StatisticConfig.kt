/*
 * Wraps the list of statistic metadata, which is empty by default.
 */
package com.ixbeto.teamstuff.model.data

data class StatisticConfig(
        val statConfigs: List<StatisticMetadata> = emptyList()
)

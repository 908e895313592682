/*
 * Holds per-event statistic rows and their shared configuration as a TypedStatistics, where
 * getMetadata returns the configured stat entries and getDataObject returns the rows.
 */
package com.ixbeto.teamstuff.model.data

data class EventsStatistics(
  val data: List<EventStatistics> = listOf(),
  val meta: StatisticConfig = StatisticConfig()
) : TypedStatistics<EventStatistics> {
  override fun getMetadata(): List<StatisticMetadata> =
    meta.statConfigs
  override fun getDataObject(): List<EventStatistics> =
    data
}

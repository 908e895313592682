/*
 * Holds per-member statistic rows and their shared configuration as a TypedStatistics, where
 * getMetadata returns the configured stat entries and getDataObject returns the rows.
 */
package com.ixbeto.teamstuff.model.data

data class MembersStatistics(
  val data: List<MemberStatistics> = listOf(),
  val meta: StatisticConfig = StatisticConfig()
) : TypedStatistics<MemberStatistics> {
  override fun getMetadata(): List<StatisticMetadata> =
    meta.statConfigs
  override fun getDataObject(): List<MemberStatistics> =
    data
}

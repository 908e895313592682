package com.ixbeto.teamstuff.model.data

/**
 * Exposes member rows and the shared `statConfigs` through `TypedStatistics`.
 */
data class MembersStatistics(
  val data: List<MemberStatistics> = listOf(),
  val meta: StatisticConfig = StatisticConfig()
) : TypedStatistics<MemberStatistics> {
  override val metadata: List<StatisticMetadata>
    get() = meta.statConfigs
  override val dataObject: List<MemberStatistics>
    get() = data
}

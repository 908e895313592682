/*
 * Pairs one member with the list of statistics recorded for it.
 */
package com.ixbeto.teamstuff.model.data

import com.ixbeto.teamstuff.model.Member

data class MemberStatistics(
  val member: Member = Member(),
  val stats: List<Statistic> = listOf()
)

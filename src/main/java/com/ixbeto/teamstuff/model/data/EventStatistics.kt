/*
 * Pairs one event, a Game unless given, with the list of statistics recorded for it.
 */
package com.ixbeto.teamstuff.model.data

data class EventStatistics(
  val game: Event = Game(),
  val stats: List<Statistic> = listOf()
)

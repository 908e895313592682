/*
 * Groups one TeamInfoAttribute for each team section (payments, photos, statistics, resources,
 * members, messages, schedule and contact) for Jackson JSON mapping through public getters and
 * setters. Each section defaults to a fresh TeamInfoAttribute when none is given.
 */
package com.ixbeto.teamstuff.model.data

import com.fasterxml.jackson.annotation.JsonAutoDetect

@JsonAutoDetect(
    getterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY,
    setterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY
)
data class TeamInfo(
    val openPayments: TeamInfoAttribute = TeamInfoAttribute(),
    val photos: TeamInfoAttribute = TeamInfoAttribute(),
    val statistics: TeamInfoAttribute = TeamInfoAttribute(),
    val resources: TeamInfoAttribute = TeamInfoAttribute(),
    val members: TeamInfoAttribute = TeamInfoAttribute(),
    val messages: TeamInfoAttribute = TeamInfoAttribute(),
    val schedule: TeamInfoAttribute = TeamInfoAttribute(),
    val contact: TeamInfoAttribute = TeamInfoAttribute()
)

/*
 * Immutable record of a reply to a pro trial offer, with string fields defaulting to empty.
 */
package com.ixbeto.teamstuff.service.response.teamstuff

import java.util.Date

data class UpdateProTrialResponseData(
    val id: String = "",
    val proTrialOfferId: String = "",
    val response: String = "",
    val respondedAt: Date = Date(),
    val endAt: Date = Date(),
    val proConversionAt: Date = Date(),
    val createdAt: Date = Date(),
    val updatedAt: Date = Date()
)

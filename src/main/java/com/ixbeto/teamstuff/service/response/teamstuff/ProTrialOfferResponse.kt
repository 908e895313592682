/*
 * Wraps an optional ProTrialOffer payload in a TeamstuffResponse, defaulting to null.
 */
package com.ixbeto.teamstuff.service.response.teamstuff

import com.ixbeto.teamstuff.model.data.ProTrialOffer

data class ProTrialOfferResponse(
    val data: ProTrialOffer? = null
) : TeamstuffResponse()

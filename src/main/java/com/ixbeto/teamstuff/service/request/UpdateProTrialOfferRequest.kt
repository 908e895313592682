/*
 * Wraps a ProTrialOfferUpdate under a proTrialOffer property; the secondary constructor builds the
 * wrapper straight from a response string.
 */
package com.ixbeto.teamstuff.service.request

import com.fasterxml.jackson.annotation.JsonAutoDetect

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY, setterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
data class UpdateProTrialOfferRequest(val proTrialOffer: ProTrialOfferUpdate = ProTrialOfferUpdate()) {
    constructor(response: String) : this(ProTrialOfferUpdate(response))
}

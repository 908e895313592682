/*
 * Answer to a pro trial offer, defaulting to ProTrialOfferResponses' NONE value, so a bare
 * instance records no answer.
 */
package com.ixbeto.teamstuff.service.request

import com.ixbeto.teamstuff.model.data.ProTrialOfferResponses
import com.fasterxml.jackson.annotation.JsonAutoDetect

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY, setterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
data class ProTrialOfferUpdate(val response: String = ProTrialOfferResponses.INSTANCE.getNONE())

/*
 * Answer about an expired pro trial, defaulting to ExpiredProTrialResponses' NONE value, so a bare
 * instance records no answer.
 */
package com.ixbeto.teamstuff.service.request

import com.ixbeto.teamstuff.model.data.ExpiredProTrialResponses
import com.fasterxml.jackson.annotation.JsonAutoDetect

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY, setterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
data class ProTrialUpdate (val response: String = ExpiredProTrialResponses.INSTANCE.getNONE())

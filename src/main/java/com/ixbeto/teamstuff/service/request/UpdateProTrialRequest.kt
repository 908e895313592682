/*
 * Same shape for the expired trial: wraps a ProTrialUpdate under proTrial and can be built
 * directly from a response string.
 */
package com.ixbeto.teamstuff.service.request

import com.fasterxml.jackson.annotation.JsonAutoDetect

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY, setterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
data class UpdateProTrialRequest(val proTrial: ProTrialUpdate = ProTrialUpdate()) {
    constructor(response: String) : this(ProTrialUpdate(response))
}

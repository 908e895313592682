/*
 * Wraps optional UpdateProTrialResponseData in a TeamstuffResponse, defaulting to null.
 */
package com.ixbeto.teamstuff.service.response.teamstuff

data class UpdateProTrialResponse(
    val data: UpdateProTrialResponseData? = null
) : TeamstuffResponse()

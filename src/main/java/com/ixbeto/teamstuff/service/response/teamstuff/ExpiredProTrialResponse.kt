/*
 * Wraps an optional ExpiredProTrial payload in a TeamstuffResponse, defaulting to null.
 */
package com.ixbeto.teamstuff.service.response.teamstuff

import com.ixbeto.teamstuff.model.data.ExpiredProTrial

data class ExpiredProTrialResponse(
    val data: ExpiredProTrial? = null
) : TeamstuffResponse()

/*
 * Carries an optional ExpiredProTrial payload in the same shape as ExpiredProTrialResponse.
 */
package com.ixbeto.teamstuff.service.response.teamstuff

import com.ixbeto.teamstuff.model.data.ExpiredProTrial

data class ProTrialResponse(
    val data: ExpiredProTrial? = null
) : TeamstuffResponse()

/*
 * Wraps a nullable Survey payload that defaults to an empty Survey rather than null.
 */
package com.ixbeto.teamstuff.service.response.teamstuff

import com.ixbeto.teamstuff.model.data.Survey

data class SurveyResponse(
    val data: Survey? = Survey()
) : TeamstuffResponse()

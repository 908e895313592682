/*
 * Wraps a non-null TeamInfo payload, defaulting to a freshly constructed TeamInfo.
 */
package com.ixbeto.teamstuff.service.response.teamstuff

import com.ixbeto.teamstuff.model.data.TeamInfo

data class TeamInfoResponse(
    val data: TeamInfo = TeamInfo()
) : TeamstuffResponse()

/*
 * Wraps an optional MemberInfo payload in a TeamstuffResponse, defaulting to null.
 */
package com.ixbeto.teamstuff.service.response.teamstuff

import com.ixbeto.teamstuff.model.MemberInfo

data class MemberInfoResponse(
    val data: MemberInfo? = null
) : TeamstuffResponse()

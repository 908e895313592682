/*
 * Mutable child record whose id defaults to -1 and nickname to empty.
 */
package com.ixbeto.teamstuff.service.response.teamstuff

data class NewChild(
    var id: Int = -1,
    var nickname: String = ""
)

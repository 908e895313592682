/*
 * Holds a count and a show flag, defaulting to 0 and false, which Jackson maps through public
 * accessors.
 */
package com.ixbeto.teamstuff.model.data

import com.fasterxml.jackson.annotation.JsonAutoDetect

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY, setterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
data class TeamInfoAttribute(val count: Int = 0, val show: Boolean = false) {
}

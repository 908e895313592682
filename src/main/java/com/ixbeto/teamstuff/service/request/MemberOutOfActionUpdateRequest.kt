/*
 * Request body for a member's out-of-action flag, period and reason. Because every parameter has a
 * default, Kotlin adds a no-argument constructor, and both dates default to construction time.
 */
package com.ixbeto.teamstuff.service.request

import com.fasterxml.jackson.annotation.JsonAutoDetect
import java.util.Date

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY, setterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
data class MemberOutOfActionUpdateRequest(val outOfAction: Boolean = false,
                                          val outOfActionStartDate: Date = Date(),
                                          val outOfActionEndDate: Date = Date(),
                                          val outOfActionReason: String = "")

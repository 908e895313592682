/*
 * Wraps the list of survey answers in one object for Jackson JSON, which sees only public getters
 * and setters.
 */
package com.ixbeto.teamstuff.model.data

import com.fasterxml.jackson.annotation.JsonAutoDetect

@JsonAutoDetect(
    getterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY,
    setterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY
)
data class SurveyAnswers constructor(
    val answers: List<SurveyAnswer> = emptyList()
)

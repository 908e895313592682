/*
 * Carries a survey's id, type strings, text, completed and dismissed flags, and its question and
 * answer lists through an Android Parcel. The Parcel constructor reads fields in the same order
 * writeToParcel writes them, booleans as Int 1 or 0. The two lists go last as typed lists rebuilt
 * through SurveyQuestion and SurveyAnswer CREATORs.
 */
package com.ixbeto.teamstuff.model.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Represents a survey and contains all the related questions and answers
 */
data class Survey(
    val id: String = "",
    val isTeamstuffSurvey: Boolean = false,
    val surveyType: String = "",
    val surveySubType: String = "",
    val title: String = "",
    val description: String = "",
    val completed: Boolean = false,
    val dismissed: Boolean = false,
    val questions: List<SurveyQuestion> = listOf(),
    val answers: List<SurveyAnswer> = listOf()
) : Parcelable
{
    // Each list is read into a new mutable list filled by readTypedList, so a survey written with
    // no questions comes back with an empty list.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt() == 1,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() == 1,
        parcel.readInt() == 1,
        mutableListOf<SurveyQuestion>().also { parcel.readTypedList(it, SurveyQuestion.CREATOR) },
        mutableListOf<SurveyAnswer>().also { parcel.readTypedList(it, SurveyAnswer.CREATOR) }
    )

    /**
     * Write this object to a parcel
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest)
    {
        writeString(id)
        writeInt((if (isTeamstuffSurvey) 1 else 0))
        writeString(surveyType)
        writeString(surveySubType)
        writeString(title)
        writeString(description)
        writeInt((if (completed) 1 else 0))
        writeInt((if (dismissed) 1 else 0))
        // Typed lists must follow the scalar fields and keep questions before answers, matching
        // the constructor's read order.
        writeTypedList(questions)
        writeTypedList(answers)
    }

    override fun describeContents(): Int = 0

    companion object
    {
        @JvmField
        val CREATOR: Parcelable.Creator<Survey> = object : Parcelable.Creator<Survey>
        {
            override fun createFromParcel(parcel: Parcel): Survey = Survey(parcel)

            // Arrays start filled with nulls.
            override fun newArray(size: Int): Array<Survey?> = arrayOfNulls(size)
        }
    }
}

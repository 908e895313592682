/*
 * Describes one numbered survey question, with its type, text, choice list and answer limits, and
 * passes it between Android components as a Parcel. Parcel values are read back by position, so
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.ixbeto.teamstuff.model.data

import android.os.Parcel
import android.os.Parcelable

data class SurveyQuestion constructor(
    val requiresAnswer: Boolean = false,
    val questionNumber: Int = 0,
    val questionType: String = "",
    val text: String = "",
    val selectionOptions: List<String> = emptyList(),
    val answerCharacterLimit: Int = 0,
    val answerMin: Int = 0,
    val answerMax: Int = 0
) : Parcelable {
    /**
     * Reads values in writeToParcel order; the !! calls throw if a string slot holds null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt() == 1,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        ArrayList<String>().apply { parcel.readStringList(this) },
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The boolean is written as 1 or 0, and the constructor maps only 1 back to true.
        dest.writeInt(if (requiresAnswer) 1 else 0)
        dest.writeInt(questionNumber)
        dest.writeString(questionType)
        dest.writeString(text)
        dest.writeStringList(selectionOptions)
        dest.writeInt(answerCharacterLimit)
        dest.writeInt(answerMin)
        dest.writeInt(answerMax)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SurveyQuestion> = object : Parcelable.Creator<SurveyQuestion> {
            override fun createFromParcel(parcel: Parcel): SurveyQuestion {
                return SurveyQuestion(parcel)
            }

            override fun newArray(size: Int): Array<SurveyQuestion?> {
                return arrayOfNulls(size)
            }
        }
    }
}

/*
 * Holds one answer to a numbered survey question, given as free text, a single choice or a list of
 * choices. It is carried both as Jackson JSON, where only public getters and setters are seen and
 * empty values are left out, and as an Android Parcel.
 */
package com.ixbeto.teamstuff.model.data

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.JsonInclude

@JsonAutoDetect(
    getterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY,
    setterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY
)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
data class SurveyAnswer(
    val questionNumber: Int = 0,
    val text: String = "",
    val selectedOption: String = "",
    val selectedOptions: List<String> = emptyList()
) : Parcelable {
    fun hasAnswer(): Boolean {
        // A list answer counts only when its first entry is non-blank, so listOf("", "b") with
        // blank text and selectedOption gives false.
        return text.isNotBlank() || selectedOption.isNotBlank() || (selectedOptions.isNotEmpty() && selectedOptions[0].isNotBlank())
    }

    /**
     * Reads values in the order writeToParcel writes them; the !! calls throw if a string slot
     * holds null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        ArrayList<String>().apply { parcel.readStringList(this) }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(questionNumber)
        dest.writeString(text)
        dest.writeString(selectedOption)
        dest.writeStringList(selectedOptions)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SurveyAnswer> = object : Parcelable.Creator<SurveyAnswer> {
            override fun createFromParcel(parcel: Parcel): SurveyAnswer {
                return SurveyAnswer(parcel)
            }

            override fun newArray(size: Int): Array<SurveyAnswer?> {
                return arrayOfNulls(size)
            }
        }
    }
}

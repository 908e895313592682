/*
 * Holds one member's trial offer and makes it Parcelable, so it can be written to and rebuilt from
 * a Parcel. writeToParcel and the Parcel constructor must handle the eight fields in the same
 * order with matching types, because Parcel reads are positional and any mismatch shifts every
 * later field.
 */
package com.ixbeto.teamstuff.model.data

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class ProTrialOffer(
    val id: String = "",
    val memberId: String = "",
    val offerType: String = "",
    val trialLengthInDays: Int = 0,
    val response: String = ProTrialOfferResponses.INSTANCE.getNONE(),
    val endAt: Date = Date(),
    val createdAt: Date = Date(),
    val updatedAt: Date = Date()
) : Parcelable {

    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readInt(),
        source.readString(),
        source.readSerializable() as Date,
        source.readSerializable() as Date,
        source.readSerializable() as Date
    )

    /**
     * Zero means the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(memberId)
        writeString(offerType)
        writeInt(trialLengthInDays)
        writeString(response)
        writeSerializable(endAt)
        writeSerializable(createdAt)
        writeSerializable(updatedAt)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProTrialOffer> = object : Parcelable.Creator<ProTrialOffer> {
            override fun createFromParcel(source: Parcel): ProTrialOffer = ProTrialOffer(source)
            // The framework fills this null-filled array when it unparcels arrays of offers.
            override fun newArray(size: Int): Array<ProTrialOffer?> = arrayOfNulls(size)
        }
    }
}

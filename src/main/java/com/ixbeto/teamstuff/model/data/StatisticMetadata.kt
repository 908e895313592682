/*
 * Holds how one statistic is named, typed, shown and rounded, and lets Android carry it between
 * components as a Parcelable. writeToParcel writes all sixteen fields in declaration order, and
 * the Parcel constructor reads them back in that same order. Any field added, removed or moved
 * must change in both places, or later values are read into the wrong properties. The CREATOR
 * builds instances through that Parcel constructor when the framework unparcels them.
 */
package com.ixbeto.teamstuff.model.data

import android.os.Parcel
import android.os.Parcelable

data class StatisticMetadata(
                             val id: Int = 0,
                             val name: String = "",
                             val abbreviation: String = "",
                             val description: String = "",
                             val dataType: String = "",
                             val eventType: String = "",
                             val targetType: String = "",
                             val showEventTotal: Boolean = false,
                             val showEventAverage: Boolean = false,
                             val showPlayerTotal: Boolean = false,
                             val showPlayerAverage: Boolean = false,
                             val showSeasonTotal: Boolean = false,
                             val showSeasonAverage: Boolean = false,
                             val decimalPlaces: Int = 0,
                             val averageDecimalPlaces: Int = 0,
                             val position: Int = 0) : Parcelable
{
    // Reads one value per property in the order writeToParcel wrote them. Each show flag comes
    // back from an Int and is true only when it equals 1.
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readInt() == 1,
            source.readInt() == 1,
            source.readInt() == 1,
            source.readInt() == 1,
            source.readInt() == 1,
            source.readInt() == 1,
            source.readInt(),
            source.readInt(),
            source.readInt()
    )

    // Zero means the flattened form holds no special objects such as file descriptors.
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest)
    {
        writeInt(id)
        writeString(name)
        writeString(abbreviation)
        writeString(description)
        writeString(dataType)
        writeString(eventType)
        writeString(targetType)
        // The six flags are stored as Int, true as 1 and false as 0, matching the "== 1" test in
        // the Parcel constructor.
        writeInt((if (showEventTotal) 1 else 0))
        writeInt((if (showEventAverage) 1 else 0))
        writeInt((if (showPlayerTotal) 1 else 0))
        writeInt((if (showPlayerAverage) 1 else 0))
        writeInt((if (showSeasonTotal) 1 else 0))
        writeInt((if (showSeasonAverage) 1 else 0))
        // The three trailing Ints must stay in this order, since the constructor assigns them
        // positionally to decimalPlaces, averageDecimalPlaces and position.
        writeInt(decimalPlaces)
        writeInt(averageDecimalPlaces)
        writeInt(position)
        // Makes the with block evaluate to Unit, the return type writeToParcel needs.
        Unit
    }

    companion object
    {
        @JvmField
        val CREATOR: Parcelable.Creator<StatisticMetadata> = object : Parcelable.Creator<StatisticMetadata>
        {
            override fun createFromParcel(source: Parcel): StatisticMetadata = StatisticMetadata(source)
            // Arrays are created with null slots for the framework to fill.
            override fun newArray(size: Int): Array<StatisticMetadata?> = arrayOfNulls(size)
        }
    }
}

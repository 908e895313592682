/*
 * Describes a place by name, with an optional address, details, data and country, and a home flag.
 * Jackson maps it through public getters and setters only. Android passes it between components as
 * a Parcelable.
 */
package com.ixbeto.teamstuff.model.data

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonAutoDetect

@JsonAutoDetect(
  getterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY,
  setterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY
)
data class Location(
  var locationName: String = "",
  var address: String? = "",
  var locationDetails: String? = "",
  var locationData: String? = "",
  var country: String? = "",
  var home: Boolean = false
) : Parcelable {
  /**
   * Reads in the order writeToParcel writes. Only locationName goes through !!, so a null name
   * throws, while the other strings may come back null.
   */
  constructor(parcel: Parcel) : this(
    parcel.readString()!!,
    parcel.readString(),
    parcel.readString(),
    parcel.readString(),
    parcel.readString(),
    parcel.readByte() != 0.toByte()
  ) {
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    with(parcel) {
      writeString(locationName)
      writeString(address)
      writeString(locationDetails)
      writeString(locationData)
      writeString(country)
      // The flag is stored as one byte, 1 for home and 0 otherwise. The reader treats any non-zero
      // byte as true.
      writeByte(if (home) 1 else 0)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Naming the companion CREATOR gives the class the static CREATOR field that Android needs to
   * rebuild a Location.
   */
  companion object CREATOR : Parcelable.Creator<Location> {
    override fun createFromParcel(parcel: Parcel): Location {
      return Location(parcel)
    }

    override fun newArray(size: Int): Array<Location?> {
      return arrayOfNulls(size)
    }
  }
}

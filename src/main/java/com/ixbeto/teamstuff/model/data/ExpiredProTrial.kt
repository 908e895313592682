/*
 * Carries an expired pro trial with its offer and a response, which defaults to the NONE value,
 * and passes it between Android components as a Parcelable.
 */
package com.ixbeto.teamstuff.model.data

import android.os.Parcel
import android.os.Parcelable

data class ExpiredProTrial(
  val id : String = "",
  val proTrialOffer : ProTrialOffer = ProTrialOffer(),
  val response: String = ExpiredProTrialResponses.INSTANCE.getNONE()
) : Parcelable
{
  // Reads the fields back in the same order writeToParcel writes them; each !! throws if the
  // string or offer read back is null.
  constructor(parcel: Parcel) : this(
    parcel.readString()!!,
    parcel.readParcelable(ProTrialOffer::class.java.classLoader)!!,
    parcel.readString()!!
  ) {
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    with(dest){
      writeString(id)
      writeParcelable(proTrialOffer, 0)
      writeString(response)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ExpiredProTrial> = object : Parcelable.Creator<ExpiredProTrial> {
      override fun createFromParcel(source: Parcel): ExpiredProTrial {
        return ExpiredProTrial(source)
      }

      override fun newArray(size: Int): Array<ExpiredProTrial?> {
        return arrayOfNulls(size)
      }
    }
  }


}

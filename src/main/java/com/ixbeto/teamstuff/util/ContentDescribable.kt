/*
 * Parcelable classes implement this to inherit describeContents instead of writing it themselves.
 */
package com.ixbeto.teamstuff.util

import android.os.Parcelable

/**
 * A Parcelable without file descriptors: describeContents is always 0.
 */
interface ContentDescribable : Parcelable {
    override fun describeContents(): Int = 0
}

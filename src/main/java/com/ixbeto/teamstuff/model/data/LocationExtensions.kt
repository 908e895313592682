/*
 * The Kotlin property form of LocationKt.getLatLng (LocationKt.java), for Kotlin callers.
 */
@file:JvmName("LocationExtensions")

package com.ixbeto.teamstuff.model.data

import com.google.android.gms.maps.model.LatLng

/**
 * The value is recomputed through LocationKt.getLatLng on every read, nothing is cached, and the
 * result may be null.
 */
val Location.latLng: LatLng? get() = LocationKt.getLatLng(this)

/*
 * Sends a built analytics hit through AnalyticsTracker, either to the tracker for the application
 * context or to the cached one.
 */
@file:JvmName("AnalyticsExtensionsKt")

package com.ixbeto.teamstuff.util

import android.content.Context
import com.google.android.gms.analytics.HitBuilders

/**
 * The tracker is always looked up with the application context, never with the passed context
 * itself. Without a context the hit goes the way of sendHit.
 */
fun HitBuilders.HitBuilder<*>.sendHitInContext(context: Context?) {
    if (context == null) {
        sendHit()
        return
    }
    AnalyticsTracker.getTracker(context.applicationContext).send(build())
}

/**
 * Without a context, a hit is sent only if a tracker is already cached. Otherwise it is dropped
 * without any error.
 */
fun HitBuilders.HitBuilder<*>.sendHit() {
    // The safe call skips build() as well when no tracker is cached.
    AnalyticsTracker.getCachedTracker()?.send(build())
}

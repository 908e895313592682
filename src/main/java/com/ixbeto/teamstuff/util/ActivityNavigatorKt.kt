/*
 * Fragment receivers forward to ActivityNavigator's Fragment overloads, which skip only the
 * animation when the fragment has no activity.
 */
package com.ixbeto.teamstuff.util

import android.content.Intent
import android.support.v4.app.Fragment

// Kotlin call forms of ActivityNavigator.startForResult for a Fragment host.
fun Fragment.startForResult(intent: Intent, request: Int) = ActivityNavigator.startForResult(this, intent, request)

/**
 * Flags, animations and request code are passed through unchanged.
 */
fun Fragment.startForResult(intent: Intent, clearTop: Boolean, newTask: Boolean, animationIn: Int, animationOut: Int, request: Int) =
    ActivityNavigator.startForResult(this, intent, clearTop, newTask, animationIn, animationOut, request)

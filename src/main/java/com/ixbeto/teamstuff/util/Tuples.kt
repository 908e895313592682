/*
 * Immutable holders whose data modifier supplies equals, hashCode, toString, copy and componentN,
 * so each one destructures in declared order.
 */
package com.ixbeto.teamstuff.util

// Value holders for the let- and await- helpers in TeamstuffUtilsKt; destructurable.
data class Duo<out A, out B>(val first: A, val second: B)

data class Trio<out A, out B, out C>(val first: A, val second: B, val third: C)

data class Quad<out A, out B, out C, out D>(val first: A, val second: B, val third: C, val fourth: D)

// A time string split from its am/pm marker (DateFormatHelper.splitAmPm).
data class TimeWithSuffix(val time: String, val suffix: String)

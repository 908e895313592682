package com.ixbeto.teamstuff.util

/**
 * A row that holds one of two kinds of value (or both), e.g. a date header or an event, a saved
 * location or a place prediction. Equal when both parts are equal.
 */
data class Pair3<out A, out B>(val first: A? = null, val second: B? = null)

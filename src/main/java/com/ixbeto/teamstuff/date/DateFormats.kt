/*
 * Gives each thread its own request date formatter, created on that thread's first get().
 */
package com.ixbeto.teamstuff.date

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Date formats shared across threads, one instance per thread since SimpleDateFormat isn't
 * thread-safe.
 */
object DateFormats {
    /** Dates sent in requests, with the zone offset, e.g. 2024-03-01T00:00:00+1000. */
    val requestDate: ThreadLocal<DateFormat> = object : ThreadLocal<DateFormat>() {
        // Z writes the offset as a sign and four digits; Locale.US keeps the digits ASCII.
        override fun initialValue(): DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
    }
}

/*
 * Formats time strings and dates for display. splitAmPm looks for the locale's AM/PM marker at the
 * start of a string, ignoring case. buildAmPmSpan uses that split to move the marker after the
 * trimmed time and shrink it with a relative size span. convertUtcToLocal keeps a date's UTC
 * wall-clock reading but reinterprets it in the default time zone.
 */
package com.ixbeto.teamstuff.util

import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateFormatHelper {

    fun splitAmPm(dateTimeString: String, locale: Locale): TimeWithSuffix {
        val strs = DateFormatSymbols(locale).amPmStrings
        val strAm = strs[0]
        val strPm = strs[1]
        return if (dateTimeString.startsWith(strAm, true)) {
            TimeWithSuffix(dateTimeString.removePrefix(strAm), strAm)
        } else if (dateTimeString.startsWith(strPm, true)) {
            TimeWithSuffix(dateTimeString.removePrefix(strPm), strPm)
        } else {
            TimeWithSuffix(dateTimeString, "")
        }
    }

    fun buildAmPmSpan(timeString: String, ratioAmPm: Float = 0.5f, locale: Locale = Locale.getDefault()): SpannableString {
        // find split point
        val (timeStr, suffix) = DateFormatHelper.splitAmPm(timeString, locale)
        // create new time string with trimmed time and suffix.
        val formattedTime = "${timeStr.trim()}$suffix"
        val spannable = SpannableString(formattedTime)
        // change size of suffix
        if (suffix.isNotEmpty()) {
            // The span runs from the suffix to the end, so "AM 10:30" becomes "10:30AM" with
            // characters 5 to 7 drawn at ratioAmPm size.
            spannable.setSpan(RelativeSizeSpan(ratioAmPm), formattedTime.indexOf(suffix), formattedTime.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannable
    }

    fun convertUtcToLocal(date: Date?): Date? {
        if (date == null) {
            return null
        } else {
            // The text is formatted in UTC and parsed in the default zone, so 12:00 UTC becomes
            // 12:00 local; milliseconds are dropped by this pattern.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            val dateString = dateFormat.format(date)
            dateFormat.timeZone = TimeZone.getDefault()

            return dateFormat.parse(dateString)
        }
    }

}

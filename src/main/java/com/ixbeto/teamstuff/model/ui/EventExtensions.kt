/*
 * The Kotlin call forms of the event helpers written in EventKt.java and ClubEventKt.java. Kotlin
 * cannot call those Java statics as extensions, so each form the Kotlin callers use is declared
 * here and hands over to the Java helper, which keeps the one implementation.
 */
@file:JvmName("EventExtensions")

package com.ixbeto.teamstuff.model.ui

import com.ixbeto.teamstuff.model.data.ClubEvent
import com.ixbeto.teamstuff.util.DateFormatter
import java.text.DateFormat
import java.util.Date

/**
 * Each of these extensions only forwards to its EventKt or ClubEventKt static, so changes in
 * behaviour belong in the Java helper.
 */
fun IBaseEvent.internationalTime(): Date = EventKt.internationalTime(this)

fun IEvent.internationalEndTime(): Date = EventKt.internationalEndTime(this)

fun IEvent.formatFloatingTime(formatter: DateFormat): String = EventKt.formatFloatingTime(this, formatter)

fun IEvent.formatFloatingMeetTime(formatter: DateFormat): String = EventKt.formatFloatingMeetTime(this, formatter)

fun IBaseEvent.formatInternationalTime(formatter: DateFormat): String = EventKt.formatInternationalTime(this, formatter)

fun IEvent.getFloatingDateParts(): DateFormatter.DateParts = EventKt.getFloatingDateParts(this)

fun IEvent.hasDifferingTimeZone(): Boolean = EventKt.hasDifferingTimeZone(this)

fun IEvent.hasDuration(): Boolean = EventKt.hasDuration(this)

fun IEvent.hasMeetTime(): Boolean = EventKt.hasMeetTime(this)

/**
 * This function and the isToday property give the same result from the same helper.
 */
fun IBaseEvent.isToday(): Boolean = EventKt.isToday(this)

fun IEvent.ourScoreOrZero(): String = EventKt.ourScoreOrZero(this)

fun IEvent.theirScoreOrZero(): String = EventKt.theirScoreOrZero(this)

fun ClubEvent.hasExtraMembers(): Boolean = ClubEventKt.hasExtraMembers(this)

fun ClubEvent.totalExtraMembers(): Int = ClubEventKt.totalExtraMembers(this)

val IBaseEvent.isToday: Boolean
    /**
     * The getter is renamed because the property getter and the isToday() extension function would
     * both compile to a JVM method isToday taking an IBaseEvent, and the two would clash.
     */
    @JvmName("isTodayValue") get() = EventKt.isToday(this)

/**
 * The value is recomputed through EventKt on every read, and nothing is cached.
 */
val IBaseEvent.isInNextHour: Boolean get() = EventKt.isInNextHour(this)

val IEvent.isNow: Boolean get() = EventKt.isNow(this)

val IEvent.isGame: Boolean get() = EventKt.isGame(this)

val IBaseEvent.internationalDateParts: DateFormatter.DateParts get() = EventKt.getInternationalDateParts(this)

// Plain forms, called with the event as the first argument.

@JvmName("internationalTimeOf")
fun internationalTime(event: IBaseEvent): Date = EventKt.internationalTime(event)

@JvmName("internationalEndTimeOf")
fun internationalEndTime(event: IEvent): Date = EventKt.internationalEndTime(event)

@JvmName("formatFloatingTimeOf")
fun formatFloatingTime(event: IEvent, formatter: DateFormat): String = EventKt.formatFloatingTime(event, formatter)

@JvmName("formatFloatingMeetTimeOf")
fun formatFloatingMeetTime(event: IEvent, formatter: DateFormat): String = EventKt.formatFloatingMeetTime(event, formatter)

@JvmName("formatInternationalTimeOf")
fun formatInternationalTime(event: IBaseEvent, formatter: DateFormat): String = EventKt.formatInternationalTime(event, formatter)

/**
 * This one has no extension form here, so it keeps its plain name without a clash.
 */
fun formatInternationalMeetTime(event: IEvent, formatter: DateFormat): String = EventKt.formatInternationalMeetTime(event, formatter)

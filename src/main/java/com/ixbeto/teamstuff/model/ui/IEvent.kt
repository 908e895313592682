/*
 * Declares what every event type exposes beyond IBaseEvent: timing, scores, roster entries,
 * location data and isComplete. eventType turns the type string into BaseEvent's numeric
 * constants, so callers can switch on a number instead of a string.
 */
package com.ixbeto.teamstuff.model.ui

import com.ixbeto.teamstuff.model.RosterEntry
import com.ixbeto.teamstuff.model.schedule.BaseEvent
import java.util.Date

/**
 * Interface used for all event types
 */
interface IEvent : IBaseEvent {

    var whistleTime: Date

    var type: String?

    var theirScore: String?

    var ourScore: String?

    var memberRosterEntries: List<RosterEntry>

    var durationInSeconds: Int

    var meetPeriodInSeconds: Int

    var locationData: String?

    /**
     * Returns whether the event is complete at the given time
     *
     * @param epochTime epoch timestamp in ms to compare
     * @return true if event is complete false if not
     */
    fun isComplete(epochTime: Long): Boolean

    /**
     * Helper to programmatically access the enumerated event-type. A type that matches none of the
     * game, club event, training or payment strings, including null, falls through to the birthday
     * type.
     */
    val eventType: Int
        get() = when (type) {
            // Each match is plain string equality against the constants, so a type that differs
            // only in letter case also falls through to BIRTHDAY.
            BaseEvent.GAME_STR -> BaseEvent.GAME
            BaseEvent.CLUB_EVENT_STR -> BaseEvent.CLUB_EVENT
            BaseEvent.TRAINING_STR -> BaseEvent.TRAINING
            BaseEvent.PAYMENT_STR -> BaseEvent.PAYMENT
            else -> BaseEvent.BIRTHDAY
        }
}

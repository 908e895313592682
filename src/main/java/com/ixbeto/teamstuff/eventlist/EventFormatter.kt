/*
 * Decides what an event list row shows and formats its text: grouping rows by whistle start time,
 * whether a location header appears, distances in km or miles, display names and day labels. Most
 * checks take an index into the event list and compare that event with its neighbours. They do
 * this through isWhistleTimeChanged, which compares hour and minute with the previous event.
 * Names, meet times, duties and locations get their detailed form only when the member is coming
 * or maybe coming.
 */
package com.ixbeto.teamstuff.eventlist

import android.content.res.Resources
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.model.data.Event
import com.ixbeto.teamstuff.util.Utils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class EventFormatter {

    /**
     * True only above two hours: 120 gives false, 121 gives true.
     */
    fun isLongDuration(elapsedMinutes: Long): Boolean {
        return elapsedMinutes > 60*2L
    }

    /**
     * False for the last index, and for every index of an empty list, whose lastIndex is -1.
     */
    public fun hasNextEvent(index: Int, allEvents: List<Event>): Boolean {
        return (index < allEvents.lastIndex)
    }

    /**
     * The first row always opens a group; later rows open one when their hour or minute differs
     * from the previous row's.
     */
    fun isStartOfTimeGroup(index: Int, allEvents: List<Event>): Boolean {
        return when (index) {
            0 -> true
            else ->  this.isWhistleTimeChanged(index, allEvents)
        }
    }

    /**
     * Requires travel distance or excuse display, a following event, a location on this and the
     * next event, and a start time that changed from the previous event and differs from the next
     * one. When a second-following event exists, the header shows only if the next event and that
     * one also differ in start time. Example at index 0: times 18:00, 19:00, 19:00 give false;
     * 18:00, 19:00, 20:00 give true.
     */
    fun showsLocationHeader(index: Int, allEvents: List<Event>, showTravelDistance: Boolean, isExcusable: Boolean): Boolean {

        var show: Boolean

        if (showTravelDistance || isExcusable) {
            // The last event has no next one to compare, so it never gets a header.
            if (index < allEvents.lastIndex) {

                val event: Event = allEvents[index]
                if (event.locationData.isNullOrBlank()) {
                    show = false
                } else if (!isWhistleTimeChanged(index,allEvents)) {
                    show = false
                } else {
                    val otherEvent: Event = allEvents[index + 1]

                    if (otherEvent.locationData.isNullOrBlank()) {
                        show = false
                    } else {


                        val currentHour: Long = event.getWhistleTimeLongHour()
                        val currentMinute: Long = event.getWhistleTimeLongMinute()
                        val otherHour: Long = otherEvent.getWhistleTimeLongHour()
                        val otherMinute: Long = otherEvent.getWhistleTimeLongMinute()

                        if (currentHour == otherHour && currentMinute == otherMinute) {
                            show = false
                        } else if (index + 1 < allEvents.lastIndex) {
                            val secondEvent: Event = allEvents[index + 2]
                            val secondHour: Long = secondEvent.getWhistleTimeLongHour()
                            val secondMinute: Long = secondEvent.getWhistleTimeLongMinute()

                            show = (otherHour != secondHour || otherMinute != secondMinute)
                        } else {
                            show = true
                        }
                    }
                }
            } else {
                show = false
            }
        } else {
            show = false
        }
        return show
    }

    fun isSignificantDistance(distance: Double?): Boolean {
        // Null and anything under 0.1 count as not significant.
        return (distance != null && distance >= 0.1)
    }

    /**
     * Example: 150 km gives "150 km"; in the US or UK, 10 km becomes about 6.21 mi and shows "6.2
     * mi" when the one-decimal rounding differs from the whole-number rounding.
     */
    fun formatDistance(distance: Double, localeIsO3Country:String): String {
        var dist: Double = distance
        // Compares against the ISO three-letter country codes of the US and UK, ignoring case;
        // every other country gets kilometres.
        val isImperial: Boolean = (localeIsO3Country.equals(Locale.US.isO3Country,true) || localeIsO3Country.equals(Locale.UK.isO3Country,true))
        val isFractional: Boolean
        var string: String

        if (isImperial) {
            // convert to miles
           dist = dist.times(0.621371)
        }
        // if we have less than 100 km, show 1 digit after the decimal point
        isFractional = Utils.roundTo(dist, 1) != Math.rint(dist)

        // At 100 or more no decimal is shown; below that the decimal is kept only when the value
        // is not whole at one digit. The comma flag adds locale grouping separators.
        string = if (dist >= 100) {
            "%,.0f %s"
        } else if (isFractional) {
            "%,.1f %s"
        } else {
            "%,.0f %s"
        }

        return String.format(string, dist, if (isImperial) "mi" else "km")
    }

    public fun getLocationText(event: Event, resources: Resources): String {
        // With an address, the localized location_name_emdash_address pattern joins name and
        // address; otherwise only the name is returned.
        return if (event.address != null) {
            val format = resources.getString(R.string.location_name_emdash_address)
            String.format(format, event.getLocationName(), event.getAddress())
        } else {
            event.locationName
        }
    }

    public fun hasLocation(event: Event, isComing: Boolean, isMaybe: Boolean): Boolean {
        return event.locationName != null && (isComing || isMaybe)
    }

    public fun getDisplayName(event: Event, resources: Resources, isComing: Boolean, isMaybe: Boolean): String {

        val team = event.team
        val club = event.club
        // Team takes precedence over club; for members neither coming nor maybe only the team or
        // club name is shown, and with neither the event name is used.
        return if (team != null) {
            if (isComing || isMaybe) {
                // A game is shown against the opposition, other types with the event name.
                if (event.eventType == Event.GAME) {
                    val format = resources.getString(R.string.team_vs_opposition)
                    String.format(format, team.name, event.opposition)
                } else {
                    val format = resources.getString(R.string.team_name_emdash_event_name)
                    String.format(format, team.name, event.name)
                }
            } else {
                team.name
            }
        } else if (club != null) {
            if (isComing || isMaybe) {
                val format = resources.getString(R.string.team_name_emdash_event_name)
                String.format(format, club.name, event.name)
            } else {
                club.name
            }
        } else {
            event.name
        }
    }


    public fun hasMeetTime(event: Event, isComing: Boolean, isMaybe: Boolean): Boolean {
        // A meet period of zero or less means no meet time.
        return event.meetPeriodInSeconds > 0 && (isComing || isMaybe)
    }

    public fun hasDuties(event: Event, isComing: Boolean, isMaybe: Boolean): Boolean {
        return event.memberDuties != null && event.memberDuties.isNotEmpty() && (isComing || isMaybe)
    }

    public fun getDutiesText(event: Event): String {
        // Joins the duty type names with Utils.listStringItems; memberDuties must be set, which
        // hasDuties checks.
        return Utils.listStringItems(event.memberDuties.map { memberDutyType -> memberDutyType.name })
    }

    public fun hasEventsOnly(allEvents: List<Event>, isNotGoing: Boolean, isComing: Boolean): Boolean {
        // True for a non-empty list only when both flags are false.
        return allEvents.isNotEmpty() && isNotGoing.not() && isComing.not()
    }

    public fun hasEvents(allEvents: List<Event>, isNotGoing: Boolean): Boolean {
        return allEvents.isNotEmpty() && isNotGoing
    }

    public fun hasDate(eventDate: Date?, isNotComing: Boolean, isMaybeComing: Boolean): Boolean {
        return eventDate != null && (isNotComing || isMaybeComing)
    }

    public fun formatWhistleDay(eventDate: Date?): String {
        // The cast throws on a null date, so callers pass only dates that hasDate accepted.
        val castNextEventWhistleTime = eventDate as Date
        val afterThisWeek = Calendar.getInstance()
        afterThisWeek.set(Calendar.HOUR_OF_DAY,0)
        afterThisWeek.set(Calendar.MINUTE,0)
        afterThisWeek.set(Calendar.SECOND,0)
        // Midnight today plus seven days; dates after it show day and month such as "3 June",
        // earlier ones only the weekday name, both in the default locale.
        afterThisWeek.add(Calendar.DAY_OF_MONTH,7)
        return if (castNextEventWhistleTime.after(afterThisWeek.time)) {
            SimpleDateFormat("d MMMM").format(castNextEventWhistleTime)
        } else {
            SimpleDateFormat("EEEE").format(castNextEventWhistleTime)
        }
    }

    public fun isWhistleTimeChanged(index: Int, allEvents: List<Event>): Boolean {
        return when {
            // Out-of-range indices count as unchanged, index 0 as changed.
            index < 0 || index > allEvents.lastIndex -> false
            index == 0 -> true
            else -> {
                val currentEvent: Event = allEvents[index]
                val currentMinute: Long = currentEvent.whistleTimeLongMinute
                val currentHour: Long = currentEvent.whistleTimeLongHour

                val sameStartTime: Boolean = run {
                    val prevEvent: Event = allEvents[index - 1]
                    val prevMinute: Long = prevEvent.whistleTimeLongMinute
                    val prevHour: Long = prevEvent.whistleTimeLongHour

                    // Changed when either hour or minute differs from the previous event.
                    if (prevHour != currentHour || prevMinute != currentMinute) {
                        false
                    } else {
                        true
                    }
                }

                sameStartTime.not()
            }
        }
    }

    public fun whistleMinutesGap(event: Event, nextEvent: Event): Long {
        // Plain difference of the two whistleTimeLongMinute values, negative when the next event's
        // value is smaller.
        return nextEvent.whistleTimeLongMinute - event.whistleTimeLongMinute
    }

    public fun computeScaledMinutes(
            modeScale: Int,
            durationScale: Float,
            durationMinutes: Long
    ): Int {
        // Minutes become whole hours rounded to nearest with halves upward: 150 gives 2.5, rounded
        // to 3.
        val scaledMinutes = Math.round(durationMinutes / 60.0)
        // The scale product is truncated, so with modeScale 40 and durationScale 1.5 the factor is
        // 60 and 150 minutes yield 180.
        val scaledDurationScale: Int = (modeScale * durationScale).toInt()

        return scaledMinutes.toInt() * scaledDurationScale
    }

    public fun scale(scaled: Int, durationScale: Float): Int {
        // Truncates toward zero, so 10 at 1.25 gives 12.
        return (scaled * durationScale).toInt()
    }




}

/*
 * ScheduleEvent holds one schedule entry (match details, location, scores, result, team, club,
 * duties and roster) and converts it from a data-layer Event, to and from an Android Parcel, and
 * to and from JSON through Jackson. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, each after the superclass has handled its own part. Team, Club and
 * Duty share BaseParcel's id-then-name layout, and each has its own CREATOR so nested reads
 * rebuild the concrete type.
 */
package com.ixbeto.teamstuff.model.schedule

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.ixbeto.teamstuff.model.RosterEntry
import com.ixbeto.teamstuff.model.data.Event
import com.ixbeto.teamstuff.model.ui.IEvent
import com.ixbeto.teamstuff.model.ui.internationalEndTime
import com.ixbeto.teamstuff.util.ContentDescribable
import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.JsonGetter
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonSetter
import java.util.Date

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY,
        setterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
class ScheduleEvent : BaseEvent, IEvent, ContentDescribable {

    var name: String? = null
    var address: String? = null
    var isCancelled: Boolean = false
    override var meetPeriodInSeconds: Int = 0
    override var durationInSeconds: Int = 0
    var locationName: String? = null
    override var locationData: String? = null
    var specialInstructions: String? = null
    /**
     * Defaults to an empty Team, but the Event constructor sets null when the event has no team.
     */
    var team: Team? = Team()
    var club: Club? = null
    var memberDuties: List<Duty>? = emptyList()
    override var memberRosterEntries: List<RosterEntry> = ArrayList()
    @get:JsonGetter("is_being_viewed_by_team_admin") @set:JsonSetter("is_being_viewed_by_team_admin")
    var isBeingViewedByTeamAdmin: Boolean = false
    var isBye: Boolean = false
    var opposition: String? = null
    override var ourScore: String? = null
    override var theirScore: String? = null
    var scoreCurrentAt: String? = null
    var result: String? = null
    var isHomeGame: Boolean = false
    var isAwayGame: Boolean = false
    override var whistleTime:Date = Date()

    /**
     * TextUtils.equals accepts nulls and is case-sensitive, so a null result or "Win" gives false,
     * and only "win" gives true; the property is kept out of JSON.
     */
    @get:JsonIgnore
    val isWin: Boolean
        get() = TextUtils.equals(result, WIN_RESULT)

    constructor() : super()

    /**
     * Each read must mirror writeToParcel line for line; moving or dropping one read shifts every
     * later field onto the wrong value.
     */
    constructor(source: Parcel) : super(source) {
        address = source.readString()
        isBye = source.readInt() != 0
        isHomeGame = source.readInt() != 0
        isAwayGame = source.readInt() != 0
        meetPeriodInSeconds = source.readInt()
        durationInSeconds = source.readInt()
        locationName = source.readString()
        locationData = source.readString()
        opposition = source.readString()
        specialInstructions = source.readString()
        result = source.readString()
        team = source.readParcelable<Team>(Team::class.java.classLoader)
        club = source.readParcelable<Club>(Club::class.java.classLoader)
        // readTypedList fills a freshly created list, so after unparcelling both lists are
        // non-null even if the sender's memberDuties was null.
        memberRosterEntries = ArrayList<RosterEntry>().apply { source.readTypedList(this, RosterEntry.CREATOR) }
        memberDuties = ArrayList<Duty>().apply { source.readTypedList(this, Duty.CREATOR) }
        ourScore = source.readString()
        theirScore = source.readString()
        scoreCurrentAt = source.readString()
        isBeingViewedByTeamAdmin = source.readInt() != 0
        name = source.readString()
        // writeToParcel always writes a non-null Date here, so the cast matches what was written.
        whistleTime = source.readSerializable() as Date
        isCancelled = source.readInt() != 0
    }

    constructor(event: Event) : super(event) {
        address = event.address
        isBye = event.isBye
        isHomeGame = event.isHomeGame
        isAwayGame = event.isAwayGame
        meetPeriodInSeconds = event.meetPeriodInSeconds
        durationInSeconds = event.durationInSeconds
        locationName = event.locationName
        locationData = event.locationData
        opposition = event.opposition
        specialInstructions = event.specialInstructions
        result = event.result
        // Builds a new Team holding only id and name instead of keeping the Event's team object.
        team = event.team?.let { Team().apply { id = it.id; name = it.name } }
        club = event.club?.let { Club().apply { id = it.id; name = it.name } }
        // A null roster from the Event becomes an empty list, since this property is non-null.
        memberRosterEntries = event.memberRosterEntries ?: ArrayList()
        // Unlike the roster, duties stay null when the Event has none.
        memberDuties = event.memberDuties?.map { Duty().apply { id = it.id; name = it.name } }
        ourScore = event.ourScore
        theirScore = event.theirScore
        scoreCurrentAt = event.scoreCurrentAt
        isBeingViewedByTeamAdmin = event.isBeingViewedByTeamAdmin
        name = event.name
        // A missing whistle time falls back to the moment this object is built.
        whistleTime = event.whistleTime ?: Date()
        isCancelled = event.isCancelled
    }

    @JsonIgnore
    override fun isComplete(time: Long): Boolean {
        return time >= internationalEndTime(this).time
    }

    /**
     * The superclass writes first, matching the Parcel constructor; booleans go out as 1 or 0
     * ints, and writeParcelable stores the class name, which readParcelable needs.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(address)
        dest.writeInt(if (isBye) 1 else 0)
        dest.writeInt(if (isHomeGame) 1 else 0)
        dest.writeInt(if (isAwayGame) 1 else 0)
        dest.writeInt(meetPeriodInSeconds)
        dest.writeInt(durationInSeconds)
        dest.writeString(locationName)
        dest.writeString(locationData)
        dest.writeString(opposition)
        dest.writeString(specialInstructions)
        dest.writeString(result)
        dest.writeParcelable(team, 0)
        dest.writeParcelable(club, 0)
        dest.writeTypedList(memberRosterEntries)
        dest.writeTypedList(memberDuties)
        dest.writeString(ourScore)
        dest.writeString(theirScore)
        dest.writeString(scoreCurrentAt)
        dest.writeInt(if (isBeingViewedByTeamAdmin) 1 else 0)
        dest.writeString(name)
        dest.writeSerializable(whistleTime)
        dest.writeInt(if (isCancelled) 1 else 0)
    }

    /**
     * Base for the id-and-name references; id defaults to the empty string, name to null, and both
     * are parcelled in that order.
     */
    open class BaseParcel : ContentDescribable {

        var id: String = ""
        var name: String? = null

        constructor() : super()

        constructor(source: Parcel) {
            id = source.readString()
            name = source.readString()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeString(name)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BaseParcel> = object : Parcelable.Creator<BaseParcel> {
                override fun createFromParcel(source: Parcel): BaseParcel {
                    return BaseParcel(source)
                }

                override fun newArray(size: Int): Array<BaseParcel?> {
                    return arrayOfNulls<BaseParcel>(size)
                }
            }
        }
    }

    /**
     * Team adds nothing beyond BaseParcel except a CREATOR returning Team.
     */
    class Team : BaseParcel, ContentDescribable {

        constructor() : super()

        constructor(source: Parcel) : super(source)

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Team> = object : Parcelable.Creator<Team> {
                override fun createFromParcel(source: Parcel): Team {
                    return Team(source)
                }

                override fun newArray(size: Int): Array<Team?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Club is laid out exactly like Team, with its own CREATOR for readParcelable.
     */
    class Club : BaseParcel, ContentDescribable {

        constructor() : super()

        constructor(source: Parcel) : super(source)

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Club> = object : Parcelable.Creator<Club> {
                override fun createFromParcel(source: Parcel): Club {
                    return Club(source)
                }

                override fun newArray(size: Int): Array<Club?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Duty is read through readTypedList with this CREATOR, which is why it needs its own.
     */
    class Duty : BaseParcel, ContentDescribable {

        constructor() : super()

        constructor(source: Parcel) : super(source)

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Duty> = object : Parcelable.Creator<Duty> {
                override fun createFromParcel(source: Parcel): Duty {
                    return Duty(source)
                }

                override fun newArray(size: Int): Array<Duty?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {

        /**
         * The only result string isWin counts as a win.
         */
        val WIN_RESULT: String = "win"

        @JvmField
        val CREATOR: Parcelable.Creator<ScheduleEvent> = object : Parcelable.Creator<ScheduleEvent> {
            override fun createFromParcel(source: Parcel): ScheduleEvent {
                return ScheduleEvent(source)
            }

            override fun newArray(size: Int): Array<ScheduleEvent?> {
                return arrayOfNulls(size)
            }
        }
    }
}

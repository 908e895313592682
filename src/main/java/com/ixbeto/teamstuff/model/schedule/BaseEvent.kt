/*
 * Models a scheduled event with an id, a start date, a timezone and a type, which Jackson maps
 * through public accessors and Android passes as a Parcelable. An instance comes from the no-arg
 * constructor, from an Event with fallbacks for a missing id or date, or from a Parcel through
 * CREATOR. The Parcel constructor reads the four fields in the order writeToParcel writes them.
 * Subclasses add their own fields after these four. Events sort by start date.
 */
package com.ixbeto.teamstuff.model.schedule

import android.os.Parcel
import android.os.Parcelable
import com.ixbeto.teamstuff.model.data.Event
import com.ixbeto.teamstuff.model.ui.IBaseEvent
import com.ixbeto.teamstuff.util.ContentDescribable
import com.fasterxml.jackson.annotation.JsonAutoDetect
import java.util.Date

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY, setterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
open class BaseEvent() : IBaseEvent, ContentDescribable, Comparable<BaseEvent> {
    open var id: String = ""
    /**
     * Defaults to the moment the object is built and is reached only through the
     * get/setDateAndTime pair.
     */
    private var startDate: Date = Date()
    override fun getDateAndTime(): Date = startDate
    override fun setDateAndTime(value: Date) { startDate = value }
    var timezone: String? = null
    var type: String? = null

    /**
     * Reads id, date, timezone and type in the order writeToParcel writes them, so changing the
     * order on one side without the other misreads every field that follows.
     */
    constructor(source: Parcel): this() {
        id = source.readString()
        dateAndTime = source.readSerializable() as Date
        timezone = source.readString()
        type = source.readString()

    }

    /**
     * A missing id becomes an empty string and a missing date becomes the current time.
     */
    constructor(event: Event): this() {
        id = event.id ?: ""
        dateAndTime = event.dateAndTime ?: Date()
        timezone = event.timezone
        type = event.type
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android's Parcelable
         * machinery looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BaseEvent> = object : Parcelable.Creator<BaseEvent> {
            override fun createFromParcel(source: Parcel): BaseEvent {
                return BaseEvent(source)
            }

            override fun newArray(size: Int): Array<BaseEvent?> {
                return arrayOfNulls(size)
            }
        }
        /**
         * GAME is a fixed val, and the other integer kinds and string forms can only be reassigned
         * from inside the companion.
         */
        val GAME = 0
        var TRAINING = 1
            private set
        var CLUB_EVENT = 2
            private set
        var BIRTHDAY = 3
            private set
        var PAYMENT = 4
            private set
        var GAME_STR = "Game"
            private set
        var TRAINING_STR = "Training"
            private set
        var PAYMENT_STR = "Payment"
            private set
        var CLUB_EVENT_STR = "ClubEvent"
            private set
    }

    override fun describeContents(): Int = super<ContentDescribable>.describeContents()
    /**
     * An earlier date returns -1 and equal dates return 0, so sorting a list puts events in
     * chronological order.
     */
    override fun compareTo(other: BaseEvent): Int {
        return if(this.dateAndTime.before(other.dateAndTime)) {
            -1
        }
        else if (this.dateAndTime.after(other.dateAndTime)){
            1
        }
        else{
            0
        }
    }
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeSerializable(dateAndTime)
        dest.writeString(timezone)
        dest.writeString(type)
    }

}

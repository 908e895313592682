/*
 * Extends the base event with a payment item, a team-admin flag and a team-payment marker. It
 * keeps the base Parcel layout and appends its own fields after it. The id getter fills an empty
 * id from the payment item, and toNewTeamPaymentEvent builds a copy with a derived id that is
 * marked as a team payment. PaymentItem is a nested Parcelable that holds a name, a description,
 * team and personal balances as both text and cents, and a due date.
 */
package com.ixbeto.teamstuff.model.schedule

import android.os.Parcel
import android.os.Parcelable
import com.ixbeto.teamstuff.util.ContentDescribable
import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.JsonGetter
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonSetter
import java.util.Date

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY, setterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
class PaymentEvent : BaseEvent, ContentDescribable, Comparable<BaseEvent> {
    // Falls back to an id derived from the payment item when none is set
    override var id: String
        /**
         * When no id is set, the getter stores one built from the payment item's id and then
         * returns it, so item id "42" gives "42_pay". This needs paymentItem and its id to be
         * non-null at that point.
         */
        @JsonIgnore get() {
            if(super.id.isEmpty()) {
                id = "${paymentItem!!.id!!}_pay"
            }
            return super.id
        }
        set(value) { super.id = value }

    /**
     * Always PAYMENT (4), and left out of JSON.
     */
    @get:JsonIgnore
    val eventType: Int
        get() = BaseEvent.PAYMENT

    var paymentItem : PaymentItem? = PaymentItem()
    /**
     * This field is not written to the Parcel, so an event rebuilt from a Parcel has it as false.
     */
    @get:JsonIgnore
    @set:JsonIgnore
    var isTeamPayment = false
    /**
     * Mapped to a snake_case JSON key and written to the Parcel as the int 1 or 0.
     */
    @get:JsonGetter("is_being_viewed_by_team_admin") @set:JsonSetter("is_being_viewed_by_team_admin")
    var isBeingViewedByTeamAdmin = false

    constructor(): super()

    /**
     * Reads the base fields first, then the item and then the flag, mirroring writeToParcel.
     */
    constructor(source: Parcel): super(source) {
        paymentItem = source.readParcelable(PaymentItem::class.java.classLoader)
        isBeingViewedByTeamAdmin = (source.readInt() != 0)
    }

    /**
     * Copies only the item (as a new PaymentItem), the date and the admin flag. The id, timezone,
     * type and isTeamPayment keep their defaults.
     */
    constructor(source: PaymentEvent): super() {
        paymentItem = PaymentItem(source.paymentItem)
        dateAndTime = source.dateAndTime
        isBeingViewedByTeamAdmin = source.isBeingViewedByTeamAdmin
    }

    @JsonIgnore
    fun toNewTeamPaymentEvent(): PaymentEvent {
        val newTeamPaymentEvent = PaymentEvent(this)
        // Reading this.id may first fill it from the item, so item id "42" gives "42_pay_team".
        newTeamPaymentEvent.id = "${this.id}_team"
        newTeamPaymentEvent.isTeamPayment = true
        return newTeamPaymentEvent
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Appended after the base fields, and this order must match the Parcel constructor.
        dest.writeParcelable(paymentItem, 0)
        dest.writeInt(if (isBeingViewedByTeamAdmin) 1 else 0)
    }

    class PaymentItem() : ContentDescribable {
        var id: String? = null
        var name: String? = null
        var description: String? = null
        var teamBalanceAmount: String? = null
        var teamBalanceAmountCents: Int = 0
        var personalBalanceAmount: String? = null
        var personalBalanceAmountCents: Int = 0
        var dueAt: Date? = null

        /**
         * Copies each field from the given item. A null item gives null text fields, a null date
         * and zero cents.
         */
        constructor(item: PaymentItem?): this() {
            id = item?.id
            name = item?.name
            description = item?.description
            teamBalanceAmount = item?.teamBalanceAmount
            teamBalanceAmountCents = item?.teamBalanceAmountCents ?: 0
            personalBalanceAmount = item?.personalBalanceAmount ?: null
            personalBalanceAmountCents = item?.personalBalanceAmountCents ?: 0
            dueAt = item?.dueAt
        }

        /**
         * Reads fields in the order writeToParcel writes them, and dueAt may come back null.
         */
        constructor(source: Parcel): this() {
            id = source.readString()
            name = source.readString()
            description = source.readString()
            teamBalanceAmount = source.readString()
            teamBalanceAmountCents = source.readInt()
            personalBalanceAmount = source.readString()
            personalBalanceAmountCents = source.readInt()
            dueAt = source.readSerializable() as Date?
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PaymentItem> = object : Parcelable.Creator<PaymentItem> {
                override fun createFromParcel(source: Parcel): PaymentItem {
                    return PaymentItem(source)
                }

                override fun newArray(size: Int): Array<PaymentItem?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents(): Int = super.describeContents()

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeString(name)
            dest.writeString(description)
            dest.writeString(teamBalanceAmount)
            dest.writeInt(teamBalanceAmountCents)
            dest.writeString(personalBalanceAmount)
            dest.writeInt(personalBalanceAmountCents)
            dest.writeSerializable(dueAt)
        }
    }

    companion object {
        /**
         * Declared on this class so that a Parcel of a PaymentEvent is rebuilt through
         * PaymentEvent's own constructor and keeps its item and flag.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentEvent> = object : Parcelable.Creator<PaymentEvent> {
            override fun createFromParcel(source: Parcel): PaymentEvent {
                return PaymentEvent(source)
            }

            override fun newArray(size: Int): Array<PaymentEvent?> {
                return arrayOfNulls(size)
            }
        }
    }
}

/*
 * Models a member's birthday as a schedule event that can be sent through a Parcel and mapped by
 * Jackson through public getters and setters. The stored date of birth drives two lazily derived
 * values. getDateAndTime turns a time of 0 into this year's birthday at 23:59 local time. getId
 * turns an empty id into the birth date text, followed by the member id when there is one. Both
 * results are saved back through the setters, so once saved they are reused. The Parcel
 * constructor and writeToParcel must keep the same field order.
 */
package com.ixbeto.teamstuff.model.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.util.ContentDescribable;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY, setterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public final class BirthdayEvent extends BaseEvent implements ContentDescribable, Comparable<BaseEvent> {

    /**
     * Rebuilds instances through the Parcel constructor, and createFromParcel throws if it is
     * handed a null Parcel.
     */
    public static final Creator<BirthdayEvent> CREATOR = new Creator<BirthdayEvent>() {
        @Override
        public BirthdayEvent createFromParcel(Parcel source) {
            Intrinsics.checkParameterIsNotNull(source, "source");
            return new BirthdayEvent(source);
        }

        @Override
        public BirthdayEvent[] newArray(int size) {
            return new BirthdayEvent[size];
        }
    };
    public static final Companion Companion = new Companion(null);

    /**
     * This is the date-of-birth string in yyyy-MM-dd format.
     */
    private String date;

    public final String getDate() {
        return date;
    }

    public final void setDate(String date) {
        this.date = date;
    }

    /**
     * Starts as a new Member instead of null, so getId can read member.id on a freshly built
     * event.
     */
    private Member member = new Member();

    public BirthdayEvent() {
        // BaseEvent starts at the current time; 0 marks the date as unset, so getDateAndTime
        // places the event on this year's birthday.
        setDateAndTime(new Date(0));
    }

    /**
     * Reads the base event fields first, then the date, then the member, which is the order
     * writeToParcel writes them. Changing one side without the other would shift every later read.
     */
    public BirthdayEvent(Parcel source) {
        super(source);

        Intrinsics.checkParameterIsNotNull(source, "source");

        date = source.readString();
        member = source.readParcelable(Member.class.getClassLoader());
    }

    public final Member getMember() {
        return member;
    }

    public final void setMember(Member member) {
        this.member = member;
    }

    @Override
    @JsonIgnore
    public Date getDateAndTime() {
        // A time of exactly 0 means not yet derived. If parsing fails the value stays 0, so every
        // later call tries again and returns the epoch time.
        if (super.getDateAndTime().getTime() == 0) {
            createBirthdayEventDateAndTime();
        }

        return super.getDateAndTime();
    }

    @Override
    public void setDateAndTime(Date value) {
        Intrinsics.checkParameterIsNotNull(value, "value");

        super.setDateAndTime(value);
    }

    @Override
    @JsonIgnore
    public String getId() {
        // The id is derived only while the stored id is empty and is then saved through setId, so
        // later changes to date or member do not alter it. A null date throws a
        // NullPointerException on either branch.
        if ((super.getId().length() == 0)) {
            CharSequence memberId = member != null ? member.id : null;
            if ((memberId != null && memberId.length() != 0)) {
                StringBuilder builder = new StringBuilder();
                String birthDate = date;
                if (date == null) {
                    Intrinsics.throwNpe();
                }

                // Date text and member id are joined with no separator; for example, date text D
                // and member id m7 give Dm7.
                setId(builder.append(birthDate).append(member != null ? (Object) member.id : null).toString());
            } else {
                String birthDate = date;
                if (date == null) {
                    Intrinsics.throwNpe();
                }

                setId(birthDate);
            }
        }

        return super.getId();
    }

    @Override
    public void setId(String value) {
        Intrinsics.checkParameterIsNotNull(value, "value");

        super.setId(value);
    }

    @JsonIgnore
    public final int getEventType() {
        return BaseEvent.Companion.getBIRTHDAY();
    }

    @JsonIgnore
    private final void createBirthdayEventDateAndTime() {
        try {
            // The pattern has no time part, so the parsed value is midnight of the birth date in
            // the default time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Calendar dob = Calendar.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(dob, "dob");
            dob.setTime(formatter.parse(date));
            Calendar birthday = Calendar.getInstance();
            // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, so the birth month and
            // day are moved into the current year.
            int currentYear = birthday.get(1);
            // Only year, month, day, hour and minute are set, so seconds and milliseconds stay
            // from the current clock. Because Calendar is lenient by default, a 29 February birth
            // date in a non-leap year becomes 1 March.
            birthday.set(currentYear, dob.get(2), dob.get(5), 23, 59);
            Intrinsics.checkExpressionValueIsNotNull(birthday, "birthday");
            Date birthdayTime = birthday.getTime();
            Intrinsics.checkExpressionValueIsNotNull(birthdayTime, "birthday.time");
            this.setDateAndTime(birthdayTime);
        } catch (ParseException e) {
            // A malformed date is only logged, and the event keeps its unset time of 0.
            e.printStackTrace();
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkParameterIsNotNull(dest, "dest");

        super.writeToParcel(dest, flags);

        dest.writeString(date);
        // The member is written with flags 0 after the date, matching the read order in the Parcel
        // constructor.
        dest.writeParcelable((Parcelable) member, 0);
    }

    /**
     * Holds no members and exists only as the static Companion instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}

/*
 * Holds one member's choice for one kind of notification. For each of the email, alerts-screen and
 * push channels it keeps an on/off flag and a period in seconds, and it can turn these into
 * display text. The name field stores the lowercase key that NotificationType.toString produces,
 * and getType maps it back by scanning the constants, so the two must stay in step. The enum says,
 * per kind, which channels and period pickers apply and which translated title, description and
 * duration label to show. getNotificationString builds one line per active channel, formatting any
 * positive period through DurationFormatter.
 */
package com.ixbeto.teamstuff.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.util.DurationFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationSetting implements Parcelable {

    /**
     * Kinds of notification setting; the key stored and compared for each constant comes from the
     * overridden toString, not from name(), so NAME_CLUB_MESSAGE is stored as club_message.
     */
    public enum NotificationType {
        NAME_ATTENDANCE_REMINDER,
        NAME_CLUB_MESSAGE,
        NAME_DUTY_REMINDER,
        NAME_ROSTERED_ON_OFF,
        NAME_TEAM_MESSAGE,
        NAME_NON_ADMIN_TEAM_MESSAGE,
        NAME_TEAM_TRANSFER,
        NAME_UPCOMING_GAME_REMINDER,
        NAME_UPCOMING_TRAINING_REMINDER;

        /**
         * Reverse of toString: compares the given key with each constant's key through the
         * null-tolerant TextUtils.equals, so an unknown or null name yields null rather than
         * throwing.
         */
        public static NotificationType getType(String name) {
            for (NotificationType type : NotificationType.values()) {
                if (TextUtils.equals(type.toString(), name)) return type;
            }
            return null;
        }

        @Override
        public String toString() {
            // Each constant maps to its own lowercase key, the form kept in
            // NotificationSetting.name; a constant added without a case here would get null and
            // could never be matched by getType.
            switch (this) {
                case NAME_ATTENDANCE_REMINDER:
                    return "attendance_reminder";
                case NAME_CLUB_MESSAGE:
                    return "club_message";
                case NAME_DUTY_REMINDER:
                    return "duty_reminder";
                case NAME_ROSTERED_ON_OFF:
                    return "rostered_on_off";
                case NAME_TEAM_MESSAGE:
                    return "team_message";
                case NAME_NON_ADMIN_TEAM_MESSAGE:
                    return "non_admin_team_message";
                case NAME_TEAM_TRANSFER:
                    return "team_transfer";
                case NAME_UPCOMING_GAME_REMINDER:
                    return "upcoming_game_reminder";
                case NAME_UPCOMING_TRAINING_REMINDER:
                    return "upcoming_training_reminder";
                default:
                    return null;
            }
        }

        //email notification type
        public boolean hasEmailNotification() {
            // Every kind except the non-admin team message offers an email channel.
            switch (this) {
                case NAME_NON_ADMIN_TEAM_MESSAGE:
                    return false;
                default:
                    return true;
            }
        }

        //push notification type
        public boolean hasPushNotification() {
            // Push applies to every kind.
            return true;
        }

        //alerts screen notification type
        public boolean hasAlertsScreenNotification() {
            // Only club messages, team messages and upcoming game reminders show on the alerts
            // screen; getNotificationString uses this to list the alerts channel even when
            // alertEnabled is false.
            switch (this) {
                case NAME_CLUB_MESSAGE:
                case NAME_TEAM_MESSAGE:
                case NAME_UPCOMING_GAME_REMINDER:
                    return true;
                default:
                    return false;
            }
        }

        //activity screen notification type
        public boolean hasActivityScreenNotification() {
            // Every kind except the attendance reminder appears on the activity screen.
            switch (this) {
                case NAME_CLUB_MESSAGE:
                case NAME_DUTY_REMINDER:
                case NAME_ROSTERED_ON_OFF:
                case NAME_TEAM_MESSAGE:
                case NAME_NON_ADMIN_TEAM_MESSAGE:
                case NAME_TEAM_TRANSFER:
                case NAME_UPCOMING_GAME_REMINDER:
                case NAME_UPCOMING_TRAINING_REMINDER:
                    return true;
                default:
                    return false;
            }
        }

        //email duration period
        public boolean hasEmailDuration() {
            // The duty, game and training reminders let the user pick an email lead time; the same
            // three appear in hasPushDuration.
            switch (this) {
                case NAME_DUTY_REMINDER:
                case NAME_UPCOMING_GAME_REMINDER:
                case NAME_UPCOMING_TRAINING_REMINDER:
                    return true;
                default:
                    return false;
            }
        }

        //alerts screen duration period
        public boolean hasAlertScreenDuration() {

            // Only the upcoming game reminder has an alerts-screen lead time.
            switch (this) {
                case NAME_UPCOMING_GAME_REMINDER:
                    return true;
                default:
                    return false;
            }
        }

        //push notification duration period
        public boolean hasPushDuration() {
            switch (this) {
                case NAME_DUTY_REMINDER:
                case NAME_UPCOMING_GAME_REMINDER:
                case NAME_UPCOMING_TRAINING_REMINDER:
                    return true;
                default:
                    return false;
            }
        }


        /**
         * Only the game and training reminders have a label; every other kind gets an empty
         * string, not null, so callers can show it without a null check.
         */
        public String getDurationLabel(TranslationManager translator) {
            switch (this) {
                case NAME_UPCOMING_GAME_REMINDER:
                    return translator.getString(R.string.before_game);
                case NAME_UPCOMING_TRAINING_REMINDER:
                    return translator.getString(R.string.before_training);
                default:
                    return "";
            }
        }


        /**
         * Team message and non-admin team message share one title; their descriptions differ.
         */
        public String getTitleText(TranslationManager translator) {
            switch (this) {
                case NAME_ATTENDANCE_REMINDER:
                    return translator.getString(R.string.attendance_reminder);
                case NAME_CLUB_MESSAGE:
                    return translator.getString(R.string.club_message_notif);
                case NAME_DUTY_REMINDER:
                    return translator.getString(R.string.duty_reminder);
                case NAME_ROSTERED_ON_OFF:
                    return translator.getString(R.string.rostered_on_off_notif);
                case NAME_TEAM_MESSAGE:
                    return translator.getString(R.string.team_message_notif);
                case NAME_NON_ADMIN_TEAM_MESSAGE:
                    return translator.getString(R.string.team_message_notif);
                case NAME_TEAM_TRANSFER:
                    return translator.getString(R.string.team_transfer_notif);
                case NAME_UPCOMING_GAME_REMINDER:
                    return translator.getString(R.string.upcoming_game_reminder);
                case NAME_UPCOMING_TRAINING_REMINDER:
                    return translator.getString(R.string.upcoming_training_reminder);
                default:
                    return null;
            }
        }

        //notification screen description
        public String getDescriptionText(TranslationManager translator) {
            switch (this) {
                case NAME_ATTENDANCE_REMINDER:
                    return translator.getString(R.string.attendance_reminder_desc);
                case NAME_CLUB_MESSAGE:
                    return translator.getString(R.string.club_message_notif_desc);
                case NAME_DUTY_REMINDER:
                    return translator.getString(R.string.duty_reminder_desc);
                case NAME_ROSTERED_ON_OFF:
                    return translator.getString(R.string.roster_notif_desc);
                case NAME_TEAM_MESSAGE:
                    return translator.getString(R.string.team_message_notif_desc);
                case NAME_NON_ADMIN_TEAM_MESSAGE:
                    return translator.getString(R.string.team_message_non_admin_notif_desc);
                case NAME_TEAM_TRANSFER:
                    return translator.getString(R.string.team_transfer_notif_desc);
                case NAME_UPCOMING_GAME_REMINDER:
                    return translator.getString(R.string.game_reminder_desc);
                case NAME_UPCOMING_TRAINING_REMINDER:
                    return translator.getString(R.string.training_reminder_desc);
                default:
                    return null;
            }
        }
    }


    /**
     * Rebuilds instances through the protected Parcel constructor, which reads fields in write
     * order.
     */
    public static final Creator<NotificationSetting> CREATOR = new Creator<NotificationSetting>() {
        public NotificationSetting createFromParcel(Parcel source) {
            return new NotificationSetting(source);
        }

        public NotificationSetting[] newArray(int size) {
            return new NotificationSetting[size];
        }
    };

    public String id;

    public String memberId;
    /**
     * Notification kind key matching NotificationType.toString; getType returns null when it
     * matches none.
     */
    public String name;

    public boolean emailEnabled;
    /**
     * Periods here and in alertPeriod and pushPeriod are seconds, as passed to
     * DurationFormatter.fromSeconds; zero or less means no period is shown.
     */
    public int emailPeriod;

    public boolean alertEnabled;
    public int alertPeriod;

    public boolean pushEnabled;
    public int pushPeriod;

    public Date createdAt;
    public Date updatedAt;

    public NotificationSetting() {}

    /**
     * Sets every field except createdAt and updatedAt, which stay null.
     */
    public NotificationSetting(String id, String memberId, String name, boolean emailEnabled, int emailPeriod, boolean alertEnabled, int alertPeriod, boolean pushEnabled, int pushPeriod) {
        this.id = id;
        this.memberId = memberId;
        this.name = name;
        this.emailEnabled = emailEnabled;
        this.emailPeriod = emailPeriod;
        this.alertEnabled = alertEnabled;
        this.alertPeriod = alertPeriod;
        this.pushEnabled = pushEnabled;
        this.pushPeriod = pushPeriod;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; each boolean travels as one
     * byte, with any nonzero value read as true.
     */
    protected NotificationSetting(Parcel in) {
        this.id = in.readString();
        this.memberId = in.readString();
        this.name = in.readString();
        this.emailEnabled = in.readByte() != 0;
        this.emailPeriod = in.readInt();
        this.alertEnabled = in.readByte() != 0;
        this.alertPeriod = in.readInt();
        this.pushEnabled = in.readByte() != 0;
        this.pushPeriod = in.readInt();
    }

    /**
     * Resolved from name on each call, so a changed name takes effect at once; null for an unknown
     * name.
     */
    public NotificationType getType() {
        return NotificationType.getType(name);
    }

    public String getNotificationString(TranslationManager translator) {
        // Capacity three, one slot per channel.
        List<String> stringList = new ArrayList<>(3);
        if (emailEnabled) {
            stringList.add(getEmailString(translator));
        }
        // The alerts line appears when alertEnabled is set or when the kind supports the alerts
        // screen at all; the null check keeps an unknown name from throwing. For example, a
        // club_message setting with alertEnabled false still lists the alerts screen.
        if (alertEnabled || (getType() != null && getType().hasAlertsScreenNotification())) {
            stringList.add(getAlertsString(translator));
        }
        if (pushEnabled) {
            stringList.add(getPushString(translator));
        }

        // Lines are joined with the platform line separator; with no channel listed the result is
        // an empty string. Email enabled with period 3600 plus push without a period gives two
        // lines, the first ending in the formatted hour in brackets and a trailing space.
        return TextUtils.join(System.getProperty("line.separator"), stringList);
    }

    /**
     * Translated channel name, followed by the formatted period in brackets only when the period
     * is positive; the appended text ends with a space.
     */
    private String getEmailString(TranslationManager translator) {
        StringBuilder sb = new StringBuilder(translator.getString(R.string.email));
        if (emailPeriod > 0) {
            sb.append(" (").append(DurationFormatter.fromSeconds(emailPeriod).format(translator)).append(") ");
        }
        return sb.toString();
    }

    /**
     * Same pattern as getEmailString, using alertPeriod.
     */
    private String getAlertsString(TranslationManager translator) {
        StringBuilder sb = new StringBuilder(translator.getString(R.string.alerts_screen));
        if (alertPeriod > 0) {
            sb.append(" (").append(DurationFormatter.fromSeconds(alertPeriod).format(translator)).append(") ");
        }
        return sb.toString();
    }

    /**
     * Same pattern as getEmailString, using pushPeriod.
     */
    private String getPushString(TranslationManager translator) {
        StringBuilder sb = new StringBuilder(translator.getString(R.string.push_notification));
        if (pushPeriod > 0) {
            sb.append(" (").append(DurationFormatter.fromSeconds(pushPeriod).format(translator)).append(") ");
        }
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor, or fields would be read into the wrong members.
        dest.writeString(this.id);
        dest.writeString(this.memberId);
        dest.writeString(this.name);
        dest.writeByte(this.emailEnabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.emailPeriod);
        dest.writeByte(this.alertEnabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.alertPeriod);
        dest.writeByte(this.pushEnabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.pushPeriod);
    }
}

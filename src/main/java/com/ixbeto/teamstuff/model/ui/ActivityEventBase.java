/*
 * Defines the two values every activity item must supply: a canonical id and a view type string.
 * It also groups fixed string values for image model kinds and action types as constants.
 * Subclasses such as the engagement item build both values from their own fields. The nested
 * classes hold only compile-time string constants, so callers read them through the class name
 * without creating an instance.
 */
package com.ixbeto.teamstuff.model.ui;

/**
 * Callers can treat mixed subclasses alike by asking each one only for its id and its view type.
 */
public abstract class ActivityEventBase {
    /**
     * ActivityEventEngagement builds this from its type followed by its engagement id.
     */
    public abstract String getCanonicalId();
    public abstract String getViewType();

    /**
     * Declared as an inner class yet holding only static constants, so values are read as
     * ActivityEventBase.ImageModels.team without an outer instance.
     */
    public class ImageModels
    {
        public static final String team = "Team";
        public static final String member = "Member";
        public static final String club = "Club";
    }

    /**
     * Each value is the constant's name written in lower snake case; for example, dutyAssigned is
     * duty_assigned and stripePaymentMade is stripe_payment_made.
     */
    public class ActionTypes
    {
        public static final String eventCreated = "event_created";
        public static final String eventUpdated = "event_updated";
        public static final String eventReminder = "event_reminder";
        public static final String updateYourSchedule = "update_your_schedule";
        public static final String familiariseWithTeamstuffTv = "familiarise_with_teamstuff_tv";
        public static final String joinedTeam = "joined_team";
        public static final String showWhoYouAre = "show_who_you_are";
        public static final String ifYouNeedHelp = "if_you_need_help";
        public static final String setYourAvailability = "set_your_availability";
        public static final String attendanceReminderSent = "attendance_reminder_sent";
        public static final String paymentAssigned = "payment_assigned";
        public static final String memberInvited = "member_invited";
        public static final String scoreUpdated = "score_updated";
        public static final String photoBatchProcessed = "photo_batch_processed";
        public static final String teamMessageSent = "team_message_sent";
        public static final String clubMessageSent = "club_message_sent";
        public static final String rosterEntryStatusUpdated = "roster_entry_status_updated";

        public static final String paymentItemCreated = "payment_item_created";
        public static final String childAdded = "child_added";
        public static final String addAnotherParent = "add_another_parent";
        public static final String cashReceived = "cash_received";
        public static final String stripePaymentMade = "stripe_payment_made";
        public static final String paymentItemCompleted = "payment_item_completed";
        public static final String tellUsHowToWork = "tell_us_how_to_work";
        public static final String useYourTeamMagicEmail = "use_your_team_magic_email";

        public static final String createOrWaitForTeam = "create_or_wait_for_team";
        public static final String dutyTransferCreated = "duty_transfer_created";
        public static final String dutyAssigned = "duty_assigned";
    }
}

/*
 * Serializable content of a marketing tip card: a type string, icon code, background colour,
 * title, tip text and a click-through target. The constants give the known card type strings, and
 * the full constructor only assigns fields.
 */
package com.ixbeto.teamstuff.model;

import java.io.Serializable;

public class MarketingCard implements Serializable {

    public static final String PROFILE_TYPE = "profile";
    public static final String PHOTOS_UPLOAD_TYPE = "photos_upload";
    public static final String PHOTOS_ENJOY_TYPE = "photos_enjoy";
    public static final String CLUBS_TYPE = "clubs";
    public static final String TEAMSTUFF_TV_TYPE = "teamstuff_tv";
    public static final String MAGIC_EMAIL_TYPE = "magic_email";
    public static final String CO_MANAGING_KIDS_TYPE = "co_managing_kids";
    public static final String NOTIFICATIONS_TYPE = "notifications";
    public static final String PAYMENTS_DID_YOU_KNOW_TYPE = "payments_did_you_know";
    public static final String FULL_CALENDAR_SYNC_TYPE = "full_calendar_sync";
    public static final String DUTIES_TYPE = "duties";
    public static final String LANGUAGES_TYPE = "languages";
    public static final String FAMILY_SCHEDULE_PAGE_TYPE = "family_schedule_page";
    public static final String PAYMENTS_MANAGE_TYPE = "payments_manage";

    public static final String SET_YOUR_LANDING_PAGE_TYPE = "set_your_landing_page";
    public static final String PRIORITY_SUPPORT_TYPE = "priority_support";
    public static final String STATISTICS_TYPE = "statistics";

    public static final String ENHANCED_ACTIVITY_TYPE = "enhanced_activity";
    public static final String SCORES_TYPE = "scores";
    public static final String ONLINE_SUPPORT_TYPE = "online_support";

    public String cardType;
    public String iconCode;
    public String backgroundColour;
    public String title;
    public String tipText;
    public ClickThroughInfo clickThroughInfo;

    public MarketingCard() {

    }

    public MarketingCard(String cardType, String iconCode, String backgroundColour, String title, String tipText, ClickThroughInfo clickThroughInfo) {
        this.cardType = cardType;
        this.iconCode = iconCode;
        this.backgroundColour = backgroundColour;
        this.title = title;
        this.tipText = tipText;
        this.clickThroughInfo = clickThroughInfo;
    }

    /**
     * A non-static inner class: each instance holds a reference to its enclosing MarketingCard and
     * needs one to be created, even through the no-arg constructor. Serializing it also serializes
     * that card.
     */
    public class ClickThroughInfo implements Serializable {

        /**
         * Target ids for the click-through (club, team, profile and event), with the event's type,
         * plus an external URL and an enabled flag.
         */
        public String clubId;
        public String teamId;
        public String profileId;
        public String eventId;
        public String eventType;
        public boolean enabled;
        public String externalUrl;

        public ClickThroughInfo() {

        }

    }

}

/*
 * Models one entry of an activity feed. Plain fields describe the event and its links to team,
 * club, member, duty and payment records, and an optional ActivitySmartInfo carries the richer
 * smart layout of buttons, icons, live counters and photo thumbnails. Setting smartInfo runs
 * transformLegacyIconData, which rewrites an older flat single-icon layout into the icons list so
 * later code can read icons the same way for both layouts. The ProfileImageSource methods give an
 * image URI that is never null and, when there is no image, a glyph string chosen from
 * imageModelClass; the view type is fixed to generic_activity.
 */
package com.ixbeto.teamstuff.model;

import android.content.Context;
import android.text.TextUtils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.ui.ActivityEventBase;
import com.ixbeto.teamstuff.util.ProfileImageSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityEvent extends ActivityEventBase implements ProfileImageSource {

    public static final String GENERIC_ACTIVITY_VIEW_TYPE = "generic_activity";
    public static final String ICON_SMART_TYPE = "Icon";
    public static final String[] SMART_BUTTONS_ACTIVITY_SUPPORTED_INTERNAL_ACTIONS = {"member_invited"};
    public static final String[] SMART_ICON_ACTIVITY_SUPPORTED_INTERNAL_ACTIONS = {
            "add_another_parent",
            "set_your_availability",
            "show_who_you_are",
            "tell_us_how_to_work",
            "update_your_schedule",
            "use_your_team_magic_email",
            "create_or_wait_for_team"};

    public String id;
    public String type;
    public String teamId;
    public String clubId;
    public Date timestamp;
    public String text;
    public String imageUrl;
    public String imageModelClass;
    public String eventId;
    public boolean clickThroughEnabled;
    public String eventType;
    public String title;
    public String memberId;
    public boolean isProSneakPeek;
    public boolean isProPreview;
    public String childId;
    public String batchId;
    public ActivitySmartInfo smartInfo;
    public TeamInvitation teamInvitation;
    public String dutyId;
    public String actioningMemberId;
    public String paymentContext;
    public String actionType;
    public String paymentItemId;

    public ActivityEvent() {
        transformLegacyIconData();
    }

    /**
     * Jackson fills the fields after the constructor has run, so it sets smartInfo through here
     * and a legacy icon activity read from JSON is transformed too.
     */
    public void setSmartInfo(ActivitySmartInfo smartInfo) {
        this.smartInfo = smartInfo;
        transformLegacyIconData();
    }

    /**
     * Rewrites a legacy Icon activity: the flat icon fields plus smartInfo.title, text and linkUrl
     * become the single entry of a new icons list, replacing any list already present, and the
     * prompt moves into the event's own text. title and prompt are then nulled but iconCode is
     * kept, so isLegacyIconActivity stays true; a second call would build an icon with a null
     * title and set text to the null prompt, so it must run once per smartInfo value.
     */
    private void transformLegacyIconData() {
        if (isLegacyIconActivity()) {
            smartInfo.icons = new ArrayList<ActivitySmartInfo.ActivitySmartIcon>() {{
                ActivitySmartInfo.ActivitySmartIcon icon = new ActivitySmartInfo.ActivitySmartIcon();
                icon.code = smartInfo.iconCode;
                icon.background = smartInfo.iconBackground;
                icon.foreground = smartInfo.iconForeground;
                icon.title = smartInfo.title;
                icon.text = smartInfo.text;
                icon.linkUrl = smartInfo.linkUrl;
                add(icon);
            }};
            text = smartInfo.prompt;
            smartInfo.title = null;
            smartInfo.prompt = null;
        }
    }

    /**
     * True only when smartInfo.type is exactly Icon, compared case-sensitively, and iconCode is
     * non-empty; for example, type Icon with iconCode "" is false, and so is type "icon".
     */
    public boolean isLegacyIconActivity() {
        return smartInfo != null
                && smartInfo.type != null
                && smartInfo.type.equals(ICON_SMART_TYPE)
                && (smartInfo.iconCode != null) && (smartInfo.iconCode.length() > 0);
    }

    @Override
    public String getCanonicalId() {
        return id;
    }

    @Override
    public String getViewType() {
        return GENERIC_ACTIVITY_VIEW_TYPE;
    }

    @Override
    public String getDraweeImageUri() {
        // Maps a missing image URL to an empty string so callers get "" instead of null.
        return imageUrl == null ? "" : imageUrl;
    }

    @Override
    public String getDraweeTitle(Context context) {
        return null;
    }

    @Override
    public String getDraweeImageText(Context context) {
        // A glyph is returned only when there is no image URL, and the class name must match
        // Member, Club or Team exactly. So imageUrl null with imageModelClass Club gives
        // R.string.ic_shield, while any other class, or any non-empty URL, gives an empty string.
        if (TextUtils.isEmpty(getDraweeImageUri())) {
            if (TextUtils.equals(imageModelClass, "Member")) {
                return context.getString(R.string.ic_member);
            } else if (TextUtils.equals(imageModelClass, "Club")) {
                return context.getString(R.string.ic_shield);
            } else if (TextUtils.equals(imageModelClass, "Team")) {
                return context.getString(R.string.ic_team);
            } else {
                return "";
            }
        }
        return "";
    }

    public static class SMART_BUTTON_LINK_TYPES {

        public static final String api = "api";
        public static final String external = "external";
        public static final String internal = "internal";

    }

    /**
     * Holds both the flat legacy icon fields (iconCode, iconBackground, iconForeground, linkUrl)
     * and the icons list; for type Icon the outer event copies the former into the latter.
     */
    public static class ActivitySmartInfo {

        public String type;
        public int extraPhotosCount;
        public String title;
        public String subtitle;
        public String text;
        public String prompt;
        public String dataId;
        public String iconCode;
        public String iconBackground;
        public String iconForeground;
        public String linkUrl;
        public String actionedText;
        public String actionedIconCode;
        public String actionedIconForeground;

        public ActivityLiveInfo liveInfo;
        public List<ActivitySmartButton> buttons;
        public List<ActivitySmartIcon> icons;

        public List<PhotoThumbnail> photoThumbnails;

        public static class ActivitySmartIcon {

            public String title;
            public String text;
            public String code;
            public String background;
            public String foreground;
            public String linkUrl;

        }

        public static class ActivitySmartButton {

            public String text;
            public String linkType;
            public String linkUrl;
            public String linkMethod;
            public String foreground;
            public String background;
            public String actionedText;
            public String actionedIconCode;
            public String actionedIconForeground;

        }

        public static class ActivityLiveInfo {

            public String title;
            public List<ActivityLiveIcon> icons;

            public static class ActivityLiveIcon {

                public String background;
                public String foreground;
                public int number;
                public String label;
                public String labelForeground;

            }

        }

        public static class PhotoThumbnail {

            public String id;
            public String thumbnailUrl;

        }

    }

}

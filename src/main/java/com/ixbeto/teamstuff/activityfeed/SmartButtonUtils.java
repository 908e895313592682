/*
 * Static predicates over an event's smart info decide whether its smart buttons are shown and
 * whether a button's action can run: a button counts when its link type is "api" or "external", or
 * when the event's actionType is in
 * ActivityEvent.SMART_BUTTONS_ACTIVITY_SUPPORTED_INTERNAL_ACTIONS. shouldShowButtons combines
 * hasButtons, hasApiOrExternalButtons and isSupportedInternalActionType. The actioned-field
 * methods read and fill smartInfo's actioned text, icon code and foreground; they dereference
 * smartInfo directly, so callers must pass an event whose smartInfo is set.
 */
package com.ixbeto.teamstuff.activityfeed;

import android.graphics.Color;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.ixbeto.teamstuff.model.ActivityEvent;
import com.ixbeto.teamstuff.model.ActivityEvent.ActivitySmartInfo.ActivitySmartButton;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;

/**
 * Conditions checker class for {@link ActivityEvent} smart buttons.
 */
public final class SmartButtonUtils {

    /**
     * The two link-type results are ORed into an int flag, then combined with the internal-action
     * check using the non-short-circuit |, so isSupportedInternalAction runs every time. For
     * example, linkType "api" gives a flag of 1 and the result is true whatever actionType is.
     */
    public static final boolean isButtonActionSupported(ActivityEvent activityEvent,
                                                        ActivitySmartButton smartButtonData) {
        Intrinsics.checkParameterIsNotNull(activityEvent, "activityEvent");
        Intrinsics.checkParameterIsNotNull(smartButtonData, "smartButtonData");
        boolean isApiLink = isApiLinkButton(smartButtonData);
        int supported = 0;
        supported |= isApiLink ? 1 : 0;
        boolean isExternalLink = isExternalLinkButton(smartButtonData);
        supported |= isExternalLink ? 1 : 0;
        return (supported != 0) | isSupportedInternalAction(activityEvent);
    }

    public static final boolean isApiLinkButton(ActivitySmartButton smartButtonData) {
        Intrinsics.checkParameterIsNotNull(smartButtonData, "smartButtonData");
        return Intrinsics.areEqual(smartButtonData.linkType, "api");
    }

    public static final boolean isExternalLinkButton(ActivitySmartButton smartButtonData) {
        Intrinsics.checkParameterIsNotNull(smartButtonData, "smartButtonData");
        return Intrinsics.areEqual(smartButtonData.linkType, "external");
    }

    public static final boolean isSupportedInternalAction(ActivityEvent activityEvent) {
        Intrinsics.checkParameterIsNotNull(activityEvent, "activityEvent");
        return isSupportedInternalActionType(activityEvent);
    }

    /**
     * Depends only on the event's actionType, so every button of the same event gets the same
     * answer here.
     */
    public static final boolean isSupportedInternalActionType(ActivityEvent activityEvent) {
        Intrinsics.checkParameterIsNotNull(activityEvent, "activityEvent");
        return ArraysKt.contains(ActivityEvent.SMART_BUTTONS_ACTIVITY_SUPPORTED_INTERNAL_ACTIONS, activityEvent.actionType);
    }

    public static final boolean hasApiOrExternalButtons(ActivityEvent event) {
        // A missing event, smartInfo or buttons list counts as false, unlike an empty list.
        if (event == null || event.smartInfo == null || event.smartInfo.buttons == null) {
            return false;
        }
        // true when every button is an api or external link (also when there are no buttons)
        for (ActivitySmartButton button : event.smartInfo.buttons) {
            // A button whose linkType is null matches neither string, so it makes the whole result
            // false.
            if (!Intrinsics.areEqual(button.linkType, "api") && !Intrinsics.areEqual(button.linkType, "external")) {
                return false;
            }
        }
        return true;
    }

    public static final boolean shouldShowButtons(ActivityEvent event) {
        // Because | binds tighter than &&, this reads hasButtons && (hasApiOrExternalButtons |
        // isSupportedInternalActionType), and both sides of | are evaluated. A null event passes
        // null with false as the fallback. Example: two buttons, one "internal", with a supported
        // actionType, gives true && (false | true) = true.
        return TeamstuffUtilsKt.booleanOr(event != null
                ? Boolean.valueOf(hasButtons(event) && hasApiOrExternalButtons(event) | isSupportedInternalActionType(event))
                : null, false);
    }

    public static final boolean hasButtons(ActivityEvent activityEvent) {
        Intrinsics.checkParameterIsNotNull(activityEvent, "activityEvent");
        return activityEvent.smartInfo != null && activityEvent.smartInfo.buttons != null && !activityEvent.smartInfo.buttons.isEmpty();
    }

    public static final String getActionedIconCode(ActivityEvent activityEvent) {
        Intrinsics.checkParameterIsNotNull(activityEvent, "activityEvent");
        return TeamstuffUtilsKt.stringChar(activityEvent.smartInfo.actionedIconCode);
    }

    public static final int getActionedIconColor(ActivityEvent activityEvent) {
        Intrinsics.checkParameterIsNotNull(activityEvent, "activityEvent");
        // A null or blank foreground falls back to black; any other string goes to
        // Color.parseColor, which throws IllegalArgumentException if it is not a recognised
        // colour.
        return activityEvent.smartInfo.actionedIconForeground == null || StringsKt.isBlank(activityEvent.smartInfo.actionedIconForeground) ? Color.BLACK : Color.parseColor(activityEvent.smartInfo.actionedIconForeground);
    }

    // true when the actioned icon code is blank
    public static final boolean isActionedIconCodeEmpty(ActivityEvent activityEvent) {
        Intrinsics.checkParameterIsNotNull(activityEvent, "activityEvent");
        return activityEvent.smartInfo.actionedIconCode == null || StringsKt.isBlank(activityEvent.smartInfo.actionedIconCode);
    }

    // true when the actioned text is blank
    public static final boolean isActionedTextEmpty(ActivityEvent activityEvent) {
        Intrinsics.checkParameterIsNotNull(activityEvent, "activityEvent");
        return activityEvent.smartInfo.actionedText == null || StringsKt.isBlank(activityEvent.smartInfo.actionedText);
    }

    /**
     * Only blank fields are filled, so values already on the event win over the button's. Icon
     * code and foreground are copied together when the code is blank, so an existing foreground is
     * overwritten in that case.
     */
    public static final void applyActionedFields(ActivityEvent activityEvent, ActivitySmartButton smartButtonData) {
        Intrinsics.checkParameterIsNotNull(activityEvent, "activityEvent");
        Intrinsics.checkParameterIsNotNull(smartButtonData, "smartButtonData");
        if (SmartButtonUtils.isActionedTextEmpty(activityEvent)) {
            activityEvent.smartInfo.actionedText = smartButtonData.actionedText;
        }
        if (SmartButtonUtils.isActionedIconCodeEmpty(activityEvent)) {
            activityEvent.smartInfo.actionedIconCode = smartButtonData.actionedIconCode;
            activityEvent.smartInfo.actionedIconForeground = smartButtonData.actionedIconForeground;
        }
    }
}

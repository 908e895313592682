package com.ixbeto.teamstuff.activityfeed;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.ixbeto.teamstuff.model.ActivityEvent;
import com.ixbeto.teamstuff.model.ActivityEvent.ActivitySmartInfo.ActivitySmartIcon;

import java.util.List;

/**
 * Conditions checker class for {@link ActivityEvent} smart icons.
 */
public final class SmartIconChecker {

    /**
     * The one shared instance; the class holds no state.
     */
    public static final SmartIconChecker INSTANCE = new SmartIconChecker();

    /**
     * Private so INSTANCE stays the only instance.
     */
    private SmartIconChecker() {}

    /**
     * Checks if the given {@link ActivityEvent} has smart icons.
     * @param activityEvent {@link ActivityEvent} to check for smart icons existence
     * @return {@code true} if smart icons exist and {@code false} otherwise
     */
    public boolean hasSmartIcons(ActivityEvent activityEvent) {
        Intrinsics.checkParameterIsNotNull(activityEvent, "activityEvent");
        // Each level may be null, and an empty icons list counts as having no smart icons.
        return activityEvent.smartInfo != null && activityEvent.smartInfo.icons != null &&
                !activityEvent.smartInfo.icons.isEmpty();
    }

    /**
     * Checks if the action of a given smart icon is supported.
     * Actions are supported in two ways:
     * <ol>
     *     <li>
     *         An icon referencing an external source by holding a link in the {@link ActivitySmartIcon#linkUrl} field.
     *     </li>
     *     <li>
     *         An icon referencing an internal source by matching {@link ActivityEvent#actionType} with
     *         {@link ActivityEvent#SMART_ICON_ACTIVITY_SUPPORTED_INTERNAL_ACTIONS}.
     *     </li>
     * </ol>
     * @param activityEvent the {@link ActivityEvent} holding the {@code smartIcon} that the action will be executed upon
     * @param smartIcon {@link ActivitySmartIcon} to check for action support
     * @return {@code true} if the icon's action is supported and {@code false} otherwise
     */
    public boolean isIconActionSupported(ActivityEvent activityEvent, ActivitySmartIcon smartIcon) {
        Intrinsics.checkParameterIsNotNull(activityEvent, "activityEvent");
        Intrinsics.checkParameterIsNotNull(smartIcon, "smartIcon");
        // A non-blank link is enough on its own. Only when the link is null or whitespace does the
        // event's actionType decide, by membership in the supported internal actions.
        return (smartIcon.linkUrl != null && !StringsKt.isBlank(smartIcon.linkUrl)) ||
                ArraysKt.contains(ActivityEvent.SMART_ICON_ACTIVITY_SUPPORTED_INTERNAL_ACTIONS, activityEvent.actionType);
    }

    /**
     * Checks if the given smart icon index is not the last index in its smart icons list.
     * @param index index in smart icons list to check
     * @param activityEvent {@link ActivityEvent} holding the smart icons list
     * @return {@code true} if the give index is not the list's last index (i.e. the list's index starts from 0)
     * and {@code false} otherwise
     */
    public boolean isNotLastSmartIcon(int index, ActivityEvent activityEvent) {
        Intrinsics.checkParameterIsNotNull(activityEvent, "activityEvent");
        // With no smartInfo or no icons list, every index counts as not last. For an empty list
        // the last index is -1, so any index from 0 up gives true. With three icons, only index 2
        // gives false.
        return activityEvent.smartInfo == null || activityEvent.smartInfo.icons == null ||
                index != CollectionsKt.getLastIndex((List<?>) activityEvent.smartInfo.icons);
    }
}

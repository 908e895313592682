package com.ixbeto.teamstuff.activityfeed;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.ixbeto.teamstuff.model.ActivityEvent;
import com.ixbeto.teamstuff.model.ActivityEvent.ActivitySmartInfo.ActivityLiveInfo.ActivityLiveIcon;
import com.ixbeto.teamstuff.util.ViewHelpers;

import java.util.List;

/**
 * Conditions checker class for {@link ActivityEvent}'s live information
 * (live title and live icons).
 */
public final class LiveInfoChecker {

    /**
     * The one shared instance; the class holds no state.
     */
    public static final LiveInfoChecker INSTANCE = new LiveInfoChecker();

    private LiveInfoChecker() {}

    /**
     * Checks if given {@link ActivityEvent} has live title and live icons.
     * @param activityEvent {@link ActivityEvent} to check for live title and live icons existence
     * @return {@code true} if the {@link ActivityEvent} has live title and live icons and {@code false} otherwise
     */
    public boolean hasLiveTitleAndIcons(ActivityEvent activityEvent) {
        Intrinsics.checkParameterIsNotNull(activityEvent, "activityEvent");
        // Title and icons are both required. A whitespace-only title or an empty icons list gives
        // false even when the other one is present.
        return activityEvent.smartInfo != null && activityEvent.smartInfo.liveInfo != null &&
                activityEvent.smartInfo.liveInfo.title != null && !StringsKt.isBlank(activityEvent.smartInfo.liveInfo.title) &&
                activityEvent.smartInfo.liveInfo.icons != null && !activityEvent.smartInfo.liveInfo.icons.isEmpty();
    }

    /**
     * Checks if a given {@link ActivityLiveIcon} has a label.
     * @param activityLiveIcon {@link ActivityLiveIcon} to check for a label
     * @return {@code true} if the {@link ActivityLiveIcon}'s label is not blank and {@code false} otherwise
     */
    public boolean hasLiveIconLabel(ActivityLiveIcon activityLiveIcon) {
        Intrinsics.checkParameterIsNotNull(activityLiveIcon, "activityLiveIcon");
        // True when the label has visible text. Null and whitespace-only labels give false.
        return activityLiveIcon.label != null && !StringsKt.isBlank(activityLiveIcon.label);
    }

    /**
     * Checks if a given {@link ActivityLiveIcon} has a label foreground.
     * @param activityLiveIcon {@link ActivityLiveIcon} to check for a label foreground
     * @return {@code true} if the {@link ActivityLiveIcon}'s label foreground is not blank and {@code false} otherwise
     */
    public boolean hasLiveIconLabelForeground(ActivityLiveIcon activityLiveIcon) {
        Intrinsics.checkParameterIsNotNull(activityLiveIcon, "activityLiveIcon");
        // Same rule as the label check: true only for a non-null, non-whitespace foreground value.
        return activityLiveIcon.labelForeground != null && !StringsKt.isBlank(activityLiveIcon.labelForeground);
    }

    /**
     * Checks if the given live icon index is not the last index in its live icons list.
     * @param index index in live icons list to check
     * @param activityEvent {@link ActivityEvent} holding the live icons list
     * @return {@code true} if the give index is not the list's last index (i.e. the list's index starts from 0)
     * and {@code false} otherwise
     */
    public boolean isNotLastLiveIcon(int index, ActivityEvent activityEvent) {
        Intrinsics.checkParameterIsNotNull(activityEvent, "activityEvent");
        // Expects smartInfo, liveInfo and icons to be present, as hasLiveTitleAndIcons confirms.
        // With two icons, index 1 is the last one and gives false.
        return index != CollectionsKt.getLastIndex((List<?>) activityEvent.smartInfo.liveInfo.icons);
    }

    /**
     * Gets the spacing in pixels between two consequent live title's icons.
     * @return <code>int</code> value of the spacing between two consequent live title's icons.
     */
    public int getLiveIconSpacing() {
        // 6 dp passed through ViewHelpers.dpToPx, so the pixel value follows the device's screen
        // density.
        return ViewHelpers.dpToPx(6);
    }

    /**
     * Gets the margin in pixels between the item title and the first live title's icon.
     * @return <code>int</code> value of the margin between the item title and the first live title's icon.
     */
    public int getLiveIconMargin() {
        // Also 6 dp, but kept as a separate call so the margin and the spacing can change
        // independently.
        return ViewHelpers.dpToPx(6);
    }
}

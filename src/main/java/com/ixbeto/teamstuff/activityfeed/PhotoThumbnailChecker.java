package com.ixbeto.teamstuff.activityfeed;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.ixbeto.teamstuff.model.ActivityEvent;

/**
 * Conditions checker class for {@link ActivityEvent} photo thumbnails.
 */
public final class PhotoThumbnailChecker {

    /**
     * The one shared instance; the class holds no state.
     */
    public static final PhotoThumbnailChecker INSTANCE = new PhotoThumbnailChecker();

    private PhotoThumbnailChecker() {}

    /**
     * Checks if the given {@link ActivityEvent} has photo thumbnails.
     * @param activityEvent {@link ActivityEvent} to check for photo thumbnails existence
     * @return {@code true} if the {@link ActivityEvent} has photo thumbnails and {@code false} otherwise
     */
    public boolean hasPhotoThumbnails(ActivityEvent activityEvent) {
        Intrinsics.checkParameterIsNotNull(activityEvent, "activityEvent");
        // A null smartInfo, a null list or an empty list all mean there are no thumbnails.
        return activityEvent.smartInfo != null && activityEvent.smartInfo.photoThumbnails != null &&
                !activityEvent.smartInfo.photoThumbnails.isEmpty();
    }

    /**
     * Checks if a plus view should be shown at the given index: the index is {@code 3} and
     * more photos follow it in the list or extra photos exist.
     * @param index index of current photo in photos list to check if should show plus
     * @param activityEvent {@link ActivityEvent} holding the photos list
     * @return {@code true} if the container should show the plus view at the specified index and {@code false} otherwise
     */
    public boolean hasMorePhotosToShow(int index, ActivityEvent activityEvent) {
        Intrinsics.checkParameterIsNotNull(activityEvent, "activityEvent");
        // Only index 3, the fourth thumbnail, can show the plus view. With five thumbnails the
        // last index is 4, and 3 < 4 gives true. With exactly four, it is true only when
        // extraPhotosCount is above zero. smartInfo and photoThumbnails must be non-null.
        return index == 3 && (index < CollectionsKt.getLastIndex(activityEvent.smartInfo.photoThumbnails) ||
                activityEvent.smartInfo.extraPhotosCount > 0);
    }
}

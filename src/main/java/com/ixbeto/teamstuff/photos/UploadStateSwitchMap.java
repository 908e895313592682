/*
 * Maps each UploadStep ordinal to a case number, from UPLOADING as 1 through PICK_TEAM as 4, so
 * that switches over the enum can branch on plain ints.
 */
package com.ixbeto.teamstuff.photos;

/**
 * Ordinal lookup table used by switches over {@link UploadPhotoActivity.UploadStep}.
 */
public final class UploadStateSwitchMap {
    /**
     * Sized to the enum's value count; any step not set below stays 0, which matches no case.
     */
    public static final int[] $SwitchMap$com$ixbeto$teamstuff$photos$UploadPhotoActivity$UploadStep = new int[UploadPhotoActivity.UploadStep.values().length];

    static {
        $SwitchMap$com$ixbeto$teamstuff$photos$UploadPhotoActivity$UploadStep[UploadPhotoActivity.UploadStep.UPLOADING.ordinal()] = 1;
        $SwitchMap$com$ixbeto$teamstuff$photos$UploadPhotoActivity$UploadStep[UploadPhotoActivity.UploadStep.FINISHED.ordinal()] = 2;
        $SwitchMap$com$ixbeto$teamstuff$photos$UploadPhotoActivity$UploadStep[UploadPhotoActivity.UploadStep.NORMAL.ordinal()] = 3;
        $SwitchMap$com$ixbeto$teamstuff$photos$UploadPhotoActivity$UploadStep[UploadPhotoActivity.UploadStep.PICK_TEAM.ordinal()] = 4;
    }
}

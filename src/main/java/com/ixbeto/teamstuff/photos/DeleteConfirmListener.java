/*
 * Runs when the user confirms a deletion. It logs an analytics event and shows a progress dialog.
 * It then asks the photo service to delete the viewer's current photo and passes the result to
 * DeletePhotoCallback, which dismisses the progress dialog when the delete succeeds.
 */
package com.ixbeto.teamstuff.photos;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.Photo;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.resources.PhotoService;
import com.ixbeto.teamstuff.util.AnalyticsExtensionsKt;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.google.android.gms.analytics.HitBuilders;

public final class DeleteConfirmListener implements DeletePhotosDialog.DeleteListener {
    final DeleteClickListener clickListener;

    DeleteConfirmListener(DeleteClickListener deleteClickListener) {
        this.clickListener = deleteClickListener;
    }

    @Override
    public void onConfirm() {
        HitBuilders.EventBuilder eventBuilder = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Photo Details").setAction("Delete Photo");
        Intrinsics.checkExpressionValueIsNotNull((Object) eventBuilder, "AnalyticsService.buildEv\u2026 .setAction(DELETE_PHOTO)");
        Context context = this.clickListener.dialog.getContext();
        Intrinsics.checkExpressionValueIsNotNull((Object) context, "context");
        AnalyticsExtensionsKt.sendHitInContext(eventBuilder, context);
        // The progress dialog is shown before the request is sent, so it is already visible while
        // the delete runs.
        this.clickListener.dialog.getProgressDialog().setMessage((CharSequence) this.clickListener.dialog.getLang().getString(R.string.deleting, new Object[0]));
        this.clickListener.dialog.getProgressDialog().show();
        Photo currentPhoto = this.clickListener.dialog.getCurrentPhoto();
        // No request is made when the viewer has no current photo.
        if (currentPhoto != null) {
            // The false flag and the empty code list go to the callback's parent as recordFailure
            // and ignoreResponseCodes.
            PhotoService.deletePhoto(this.clickListener.dialog.getContext(), String.valueOf(currentPhoto.getId()), (TeamstuffCallback) new DeletePhotoCallback(currentPhoto, false, new Integer[0], this));
        }
    }
}

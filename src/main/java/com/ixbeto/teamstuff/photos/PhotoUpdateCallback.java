/*
 * Runs after a photo update succeeds. It hides the viewer's progress dialog and clears cached
 * photo responses. It then puts the updated photo into the viewer's list at the position whose id
 * matches the result id carried by the intent, and refreshes the pager adapter.
 */
package com.ixbeto.teamstuff.photos;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import com.ixbeto.teamstuff.model.Photo;
import com.ixbeto.teamstuff.service.HttpCacheService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.PhotoJobResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhotoUpdateCallback extends TeamstuffCallback<PhotoJobResponse.PhotoResponse> {
    final Photo photo;

    final PhotoViewerDialog dialog;

    final Intent intent;

    PhotoUpdateCallback(Photo photo, PhotoViewerDialog photoViewerDialog, Intent intent) {
        this.photo = photo;
        this.dialog = photoViewerDialog;
        this.intent = intent;
    }

    @Override
    public void onSuccess(ServiceResponse<PhotoJobResponse.PhotoResponse> serviceResponse) {
        this.dialog.getProgressDialog().dismiss();
        Context context = this.dialog.getContext();
        Intrinsics.checkExpressionValueIsNotNull((Object) context, "context");
        HttpCacheService.clearByTag(context, HttpCacheService.CACHE_TAG_PHOTOS);

        // Replace the photo whose id was passed back in the intent
        ArrayList arrayList = this.dialog.getPhotos();
        Iterable iterable = (List) this.dialog.getPhotos();
        Iterator it = iterable.iterator();
        // Linear search for the first matching index; i ends as -1 when no photo matches.
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                i = -1;
                break;
            }
            Photo candidate = (Photo) it.next();
            Intrinsics.checkExpressionValueIsNotNull((Object) candidate, "it");
            int id = candidate.getId();
            Intent resultIntent = this.intent;
            // A null intent never matches, and a missing extra reads as -1. For example, result id
            // 42 at index 2 stops the loop with i at 2.
            if (resultIntent != null && id == resultIntent.getIntExtra(PhotoDetailActivity.Companion.getResultId(), -1)) {
                break;
            }
            i++;
        }
        // When nothing matches, the list stays unchanged, but the adapter is still notified below.
        if (i != -1) {
            arrayList.set(i, this.photo);
        }
        this.dialog.getPhotoAdapter().notifyDataSetChanged();

    }
}

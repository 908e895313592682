/*
 * Handles a successful photo delete. It tells the viewer's removal listener, removes every photo
 * with the deleted id from the viewer's list and rebinds the pager adapter. It then clears cached
 * photo responses and either shows a neighbouring photo or closes the viewer when no photos are
 * left. All state is reached through the listener chain back to the viewer dialog and its view.
 */
package com.ixbeto.teamstuff.photos;

import com.ixbeto.teamstuff.R;
import android.content.Context;
import android.support.v4.view.ViewPager;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.ixbeto.teamstuff.model.Photo;
import com.ixbeto.teamstuff.service.HttpCacheService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.response.ServiceResponse;

import java.util.Collection;
import java.util.List;

public final class DeletePhotoCallback extends TeamstuffCallback<Void> {
    final Photo photo;

    final DeleteConfirmListener listener;

    DeletePhotoCallback(Photo photo, boolean recordFailure, Integer[] ignoreResponseCodes, DeleteConfirmListener deleteConfirmListener) {
        super(recordFailure, ignoreResponseCodes);
        this.photo = photo;
        this.listener = deleteConfirmListener;
    }

    @Override
    public void onSuccess(ServiceResponse<Void> serviceResponse) {
        // The pager position is read before the list changes, so it still points at the deleted
        // photo's slot.
        int currentItem = ((ViewPager) this.listener.clickListener.view.findViewById(R.id.viewpager)).getCurrentItem();
        PhotoViewerDialog.PhotoRemovedListener removedListener = this.listener.clickListener.dialog.getListener();
        if (removedListener != null) {
            removedListener.onPhotoDeleted(this.photo);
        }
        // Detach the adapter while the deleted photo is removed from its list
        ((ViewPager) this.listener.clickListener.view.findViewById(R.id.viewpager)).setAdapter(null);
        // Photos are removed by id rather than by identity, so any entry that shares the deleted
        // photo's id is removed as well.
        CollectionsKt.removeAll((List) this.listener.clickListener.dialog.getPhotos(), (Function1) new PhotoIdMatcher());
        ((ViewPager) this.listener.clickListener.view.findViewById(R.id.viewpager)).setAdapter(this.listener.clickListener.dialog.getPhotoAdapter());
        Context context = this.listener.clickListener.dialog.getContext();
        Intrinsics.checkExpressionValueIsNotNull((Object) context, "context");
        HttpCacheService.clearByTag(context, HttpCacheService.CACHE_TAG_PHOTOS);
        if (!((Collection) this.listener.clickListener.dialog.getPhotos()).isEmpty()) {
            // Shows the photo before the deleted one. For example, deleting item 3 of 5 shows item
            // 2, and deleting item 0 shows the new item 0.
            if (currentItem == 0) {
                this.listener.clickListener.dialog.showPhoto(this.listener.clickListener.view, 0);
            } else {
                this.listener.clickListener.dialog.showPhoto(this.listener.clickListener.view, currentItem - 1);
            }
        } else {
            this.listener.clickListener.dialog.dismiss();
        }
        this.listener.clickListener.dialog.getProgressDialog().dismiss();
    }

    /**
     * Predicate for removeAll that returns true when a photo's id equals the deleted photo's id.
     */
    final class PhotoIdMatcher extends Lambda implements Function1 {
        PhotoIdMatcher() {
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            return matches((Photo) o);
        }

        public final boolean matches(Photo photo) {
            Intrinsics.checkExpressionValueIsNotNull((Object) photo, "it");
            return photo.getId() == DeletePhotoCallback.this.photo.getId();
        }
    }
}

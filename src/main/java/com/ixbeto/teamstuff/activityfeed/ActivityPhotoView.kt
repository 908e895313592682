/*
 * Lays out up to four photo thumbnails of an activity event in a single row. A tile is blurred and
 * shows a "+N" count when more photos exist from it on. bindPhotos rebuilds the row on every call:
 * it inflates a weighted tile per thumbnail, loads its image through Fresco and attaches a
 * ThumbnailClickListener. Clicks go to the ActivityFeedAdapter.ActivityListener with the event's
 * batch id and total photo count.
 */
package com.ixbeto.teamstuff.activityfeed

import android.annotation.TargetApi
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.model.ActivityEvent
import com.ixbeto.teamstuff.util.inflateView
import com.ixbeto.teamstuff.util.setVisibleOrGone
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder

class ActivityPhotoView : LinearLayout {

    constructor(context: Context) : super(context) {
        initLayout()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initLayout()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initLayout()
    }

    @TargetApi(21)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initLayout()
    }

    fun initLayout() {
        // Each tile has weight 1 against a sum of 4, so a tile is always a quarter of the width.
        // Fewer than four thumbnails leave the rest of the row empty instead of stretching.
        weightSum = 4f
    }

    fun bindPhotos(activityEvent: ActivityEvent, listener: ActivityFeedAdapter.ActivityListener) {
        this.setVisibleOrGone(PhotoThumbnailChecker.INSTANCE.hasPhotoThumbnails(activityEvent))
        // Runs whether or not the view is visible, so tiles from an earlier bind never linger.
        removeAllViews()
        val distanceBetweenThumbs = resources.getDimensionPixelSize(R.dimen.divider_height)

        // Only the first four thumbnails are shown; a null smartInfo or thumbnail list skips the
        // loop.
        activityEvent.smartInfo?.photoThumbnails?.take(4)?.forEachIndexed { index, photoThumbnail ->
            // create a thumb view, add the weight
            val thumbView = this.inflateView(R.layout.item_photo_thumb, false)
            // Zero width with weight 1 lets the LinearLayout split the row by weight, and the
            // divider height serves as the gap after each tile.
            with(thumbView.layoutParams as LinearLayout.LayoutParams) {
                weight = 1f
                width = 0
                rightMargin = distanceBetweenThumbs
                thumbView.layoutParams = this
            }

            // bind the click listener
            val hasMorePhotos = PhotoThumbnailChecker.INSTANCE.hasMorePhotosToShow(index, activityEvent)
            thumbView.setOnClickListener(ThumbnailClickListener(hasMorePhotos, photoThumbnail, this,
                    distanceBetweenThumbs, activityEvent, listener))
            thumbView.findViewById<TextView>(R.id.textOverlay).setVisibleOrGone(hasMorePhotos)
            // Counts the thumbnails from this index on plus photos never sent as thumbnails. With
            // 6 thumbnails, 2 extra and index 3, it reads +5.
            thumbView.findViewById<TextView>(R.id.textOverlay).text = "+%d".format(
                    (activityEvent.smartInfo.photoThumbnails.size - index) + activityEvent.smartInfo.extraPhotosCount)

            // load the image

            val imageDraweeBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(photoThumbnail.thumbnailUrl))
            imageDraweeBuilder.setProgressiveRenderingEnabled(true)
            // Tiles with the overlay are blurred with radius 10; other tiles load without a
            // postprocessor.
            imageDraweeBuilder.setPostprocessor(if (PhotoThumbnailChecker.INSTANCE.hasMorePhotosToShow(index, activityEvent))
                jp.wasabeef.fresco.processors.BlurPostprocessor(context, 10) else null)
            val imageRequest = imageDraweeBuilder.build()
            // setOldController lets the builder reuse the drawee's existing controller if it has
            // one.
            val controller: PipelineDraweeController = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setOldController(thumbView.findViewById<SimpleDraweeView>(R.id.image).controller).build() as PipelineDraweeController
            thumbView.findViewById<SimpleDraweeView>(R.id.image).controller = controller

            addView(thumbView)
        }
    }

    /**
     * Holds what a tile needs at click time. The total it reports is all thumbnails plus extra
     * photos, for example 6 + 2 = 8, whichever tile was tapped.
     */
    private class ThumbnailClickListener(private val hasMore: Boolean,
                                         private val thumbnail: ActivityEvent.ActivitySmartInfo.PhotoThumbnail,
                                         private val view: ActivityPhotoView, private val dimension: Int,
                                         private val event: ActivityEvent,
                                         private val listener: ActivityFeedAdapter.ActivityListener) : View.OnClickListener {
        override fun onClick(view: View) {
            listener.onActivityActionClicked(event.batchId, hasMore, thumbnail.id,
                    event.smartInfo.photoThumbnails.size + event.smartInfo.extraPhotosCount)
        }
    }

}

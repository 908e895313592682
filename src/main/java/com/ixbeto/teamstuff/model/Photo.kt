/*
 * A data class with a default for every field, so it can be built empty and filled in field by
 * field. imageUrl supplies the URL the viewer pages through.
 */
package com.ixbeto.teamstuff.model

import com.ixbeto.teamstuff.photos.PhotoUrl
import java.util.Date

/**
 * One uploaded photo as the photo search returns it. status is "pending" while the upload is being
 * processed and "failed" when processing failed. The viewer pages through photos as PhotoUrls.
 */
data class Photo(
    var id: Int = 0,
    var batchId: String? = null,
    var status: String? = null,
    var title: String? = null,
    var description: String? = null,
    var thumbnailUrl: String? = null,
    var optimisedUrl: String? = null,
    var createdAt: Date = Date(),
    var currentUserCanEdit: Boolean = false,
    var currentUserCanDelete: Boolean = false
) : PhotoUrl {

    /**
     * The optimised URL is preferred and the thumbnail is the fallback; the result is null only
     * when both are null.
     */
    override fun imageUrl(): String? = optimisedUrl ?: thumbnailUrl
}

package com.ixbeto.teamstuff.photos

import java.io.Serializable

/**
 * A photo the viewer can page through. Serializable, since the viewer keeps its photos in its
 * arguments.
 */
interface PhotoUrl : Serializable {
    /** Address of the full-size image, or of the thumbnail when there is no other. */
    fun imageUrl(): String?
}

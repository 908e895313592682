/*
 * Stateless helpers that the about tab calls to pick backgrounds, icons and texts for resource
 * rows; null lists or resources fall back to the empty-list background, the document icon and
 * empty text.
 */
package com.ixbeto.teamstuff.teams.info

import android.content.Context
import android.content.res.Resources
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.model.TeamResource
import com.ixbeto.teamstuff.teams.TeamResourceHelper

/**
 * Display rules of the resources section on the team's about tab. The quota rules themselves are
 * TeamResourceHelper's, shared with the resource editor.
 */
object TeamResourceFormatter {

    /**
     * The footer closes the resources card: fully rounded when it is the only row, rounded at the
     * bottom below resource rows.
     */
    fun getResourceBackground(resources: List<TeamResource>?): Int =
            if (isListEmpty(resources)) R.drawable.bg_white_rounded else R.drawable.bg_white_rounded_bottom

    fun isListEmpty(resources: List<TeamResource>?): Boolean = resources.isNullOrEmpty()

    /** The personal quota is shown to admins, who are the ones adding resources. */
    fun canUploadResource(isPro: Boolean, isAdmin: Boolean, limit: Int, count: Int): Boolean =
            isAdmin && TeamResourceHelper.shouldShowPersonalLimit(isPro, limit, count)

    /**
     * Both quota checks are false for non-admins whatever the counts; for admins this one defers
     * to TeamResourceHelper's team limit.
     */
    fun hasFileLimit(isAdmin: Boolean, limit: Int, count: Int): Boolean =
            isAdmin && TeamResourceHelper.shouldShowTeamLimit(limit, count)

    /**
     * Only a resource whose isLink is true gets the link icon string; a null resource gets the
     * document one.
     */
    fun getResourceIconLabel(resources: Resources, resource: TeamResource?): String =
            resources.getString(if (resource?.isLink == true) R.string.ic_link else R.string.ic_document)

    fun getResourceTitle(resource: TeamResource?): String = resource?.title ?: ""

    /**
     * Null counts as no file, so the subtitle stays empty.
     */
    fun hasFileInfo(resource: TeamResource?): Boolean = resource?.isFile == true

    /** A file's size; links have no subtitle. */
    fun getResourceSubtitle(context: Context, resource: TeamResource?): String =
            if (resource != null && hasFileInfo(resource)) TeamResourceHelper.formatResourceSize(context, resource) else ""
}

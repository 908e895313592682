/*
 * Backs the resource-editing screens with small stateless decisions. It picks the string and
 * drawable resources for the link tab (index 0) or the document tab (any other index), chooses
 * colors and backgrounds for active or error fields, and checks names, URLs and picked files. It
 * also sorts pending edits: a resource with id 0 or below counts as new, so it is kept out of
 * deletions and takes its file name and size from the upload instead of from itself. Quota helpers
 * turn plan limits and counts into remaining numbers and translated labels.
 */
package com.ixbeto.teamstuff.teams

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.format.Formatter

import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.model.TeamResource
import com.ixbeto.teamstuff.model.ui.FileForDocumentUpload
import com.ixbeto.teamstuff.util.TextHelper
import com.ixbeto.teamstuff.util.toArrayList

object TeamResourceHelper {

    /**
     * Keeps only modified resources that are not also queued for creation or deletion, so each
     * resource lands in one list; membership uses TeamResource equality, e.g. modified [A, B, C]
     * with create [B] and delete [C] gives [A].
     */
    fun filterModifiedResources(
        modifiedResources: List<TeamResource>,
        resourcesToCreate: List<TeamResource>,
        resourcesToDelete: List<TeamResource>
    ): ArrayList<TeamResource> {
        return modifiedResources
            .filter { it !in resourcesToCreate && it !in resourcesToDelete }
            .toArrayList()
    }

    /**
     * Only resources with an id above 0 remain, since isNewResource treats id 0 or below as never
     * stored.
     */
    fun withoutNewResources(deletedResources: List<TeamResource>): ArrayList<TeamResource> {
        return deletedResources
            .filterNot { isNewResource(it) }
            .toArrayList()
    }

    /**
     * Active fields use white text and dustyGray hints, while inactive ones use scorpion for both.
     */
    fun getTextColor(context: Context, isActive: Boolean): Int {
        return if (isActive) ContextCompat.getColor(context, R.color.white) else ContextCompat.getColor(context, R.color.scorpion)
    }

    fun getHintColor(context: Context, isActive: Boolean): Int {
        return if (isActive) ContextCompat.getColor(context, R.color.dustyGray) else ContextCompat.getColor(context, R.color.scorpion)
    }

    fun getFileExtension(upload: FileForDocumentUpload?): String? {
        // Takes everything after the first dot, so "report.v2.pdf" gives "v2.pdf"; with no dot
        // indexOf returns -1 and substring(0) returns the whole name, and a null upload or name
        // gives null.
        return upload?.nameAndExtension?.let { fullName ->
            fullName.indexOf(".").let { dotIndex ->
                fullName.substring(dotIndex + 1)
            }
        }
    }

    /**
     * Like the Res helpers below, index 0 means links and every other index, negatives included,
     * means documents.
     */
    fun getResourceTypeLabel(selectedIndex: Int, lang: TranslationManager): String {
        return if (selectedIndex == 0) {
            lang.getString(R.string.links)
        } else {
            lang.getString(R.string.documents)
        }
    }

    fun getAddOrEditTitleRes(selectedIndex: Int): Int {
        return if (selectedIndex == 0) {
            R.string.add_or_edit_links
        } else {
            R.string.add_or_edit_documents
        }
    }

    fun getAddResourcesHintRes(selectedIndex: Int): Int {
        return if (selectedIndex == 0) {
            R.string.add_links_you_want_to_share
        } else {
            R.string.add_documents_you_want_to_share
        }
    }

    fun getResourceTypeNameRes(selectedIndex: Int): Int {
        return if (selectedIndex == 0) {
            R.string.links
        } else {
            R.string.documents
        }
    }

    fun getResourceNameLabelRes(selectedIndex: Int): Int {
        return if (selectedIndex == 0) {
            R.string.link_name
        } else {
            R.string.document_name
        }
    }

    fun getEnterResourceNameHintRes(selectedIndex: Int): Int {
        return if (selectedIndex == 0) {
            R.string.enter_link_name
        } else {
            R.string.enter_document_name
        }
    }

    fun getResourceAddressHintRes(selectedIndex: Int): Int {
        return if (selectedIndex == 0) {
            R.string.link_web_address
        } else {
            R.string.file
        }
    }

    fun isLinkType(selectedIndex: Int): Boolean {
        return selectedIndex == 0
    }

    fun isResourceListEmpty(teamResources: List<TeamResource>): Boolean {
        return teamResources.isEmpty()
    }

    fun getRemainingCount(teamResources: List<TeamResource>, resourcesToDelete: List<TeamResource>): String {
        // Plain size difference as text, not clamped, so it goes negative if resourcesToDelete
        // holds more items than teamResources.
        return (teamResources.size - resourcesToDelete.size).toString()
    }

    fun getPleaseEnterNameRes(selectedIndex: Int): Int {
        return if (selectedIndex == 0) {
            R.string.please_enter_link_name
        } else {
            R.string.please_enter_document_name
        }
    }

    fun getEditTextBackgroundRes(isActive: Boolean): Int {
        return if (isActive) {
            R.drawable.edit_text_selector
        } else {
            R.drawable.bg_white_rounded_error
        }
    }

    fun negateFlag(flag: Boolean): Boolean {
        return !flag
    }

    fun isEitherMissing(flagA: Boolean, flagB: Boolean): Boolean {
        return !flagA || !flagB
    }

    // Returns -1 when the selected file has no problem
    fun getFileErrorRes(upload: FileForDocumentUpload?, canOpen: Boolean, isSupported: Boolean): Int {
        // Checks run in order and the first failure wins: a null upload reports a missing file
        // even when canOpen and isSupported are false, and -1 is the value isNoError tests for.
        return if (upload == null) {
            R.string.please_select_a_file
        } else if (!canOpen) {
            R.string.cant_open_file
        } else if (!isSupported) {
            R.string.file_type_not_supported
        } else {
            -1
        }
    }

    fun isNoError(errorRes: Int): Boolean {
        return errorRes == -1
    }

    fun getRoundedBackgroundRes(isActive: Boolean): Int {
        return if (isActive) {
            R.drawable.bg_tundora_dark_rounded
        } else {
            R.drawable.bg_tundora_dark_rounded_with_flush_orange_stroke
        }
    }

    fun isFirstIndex(index: Int): Boolean {
        return index == 0
    }

    fun isSecondIndex(index: Int): Boolean {
        return index == 1
    }

    fun isNotBlank(value: String?): Boolean {
        return value != null && !value.isBlank()
    }

    fun isSupportedExtension(fileName: String?, unsupportedResourceExtensions: List<String>): Boolean {
        // Null or blank names count as unsupported; otherwise the extension is cut at the first
        // dot as in getFileExtension, so a name without a dot is compared whole against the
        // exclusion list.
        return if (fileName.isNullOrBlank()) {
            false
        } else {
            val dotIndex = fileName.indexOf(".")
            val extension = fileName.substring(dotIndex + 1)
            extension !in unsupportedResourceExtensions
        }
    }

    fun getResourceLocation(teamResource: TeamResource): String {
        return if (teamResource.isLink) {
            teamResource.linkUrl
        } else {
            teamResource.fileName
        }
    }

    fun isFileResource(teamResource: TeamResource): Boolean {
        return teamResource.isFile
    }

    fun formatResourceSize(context: Context, teamResource: TeamResource): String {
        return Formatter.formatShortFileSize(context, teamResource.fileSizeBytes)
    }

    fun isEmptyCount(count: Int): Boolean {
        return count <= 0
    }

    /**
     * Blocked only when no count remains and the caller does not allow a new resource; count 0
     * with allowNewResource true is not blocked.
     */
    fun isUploadBlocked(count: Int, allowNewResource: Boolean): Boolean {
        return count <= 0 && !allowNewResource
    }

    fun getResourceAt(shouldReturnNull: Boolean, teamResources: List<TeamResource>, position: Int): TeamResource? {
        // When shouldReturnNull is false, position must be a valid index or the list access
        // throws.
        return if (shouldReturnNull) {
            null
        } else {
            teamResources[position]
        }
    }

    fun ensureHttpPrefix(linkUrl: String): String {
        return if (linkUrl.startsWith("http://") || linkUrl.startsWith("https://")) {
            linkUrl
        } else {
            String.format("http://%s", linkUrl)
        }
    }

    fun isNewResource(teamResource: TeamResource): Boolean {
        // A resource not yet stored has id 0 or below; the deletion filter, file name and file
        // size helpers branch on this.
        return teamResource.id <= 0
    }

    fun hasAnyChanges(
        resourcesToCreate: List<TeamResource>,
        resourcesToUpdate: List<TeamResource>,
        resourcesToDelete: List<TeamResource>
    ): Boolean {
        return resourcesToCreate.isNotEmpty() || resourcesToUpdate.isNotEmpty() || resourcesToDelete.isNotEmpty()
    }

    fun getResourceFileName(upload: FileForDocumentUpload?, teamResource: TeamResource): String? {
        // New resources take the name from the pending upload, which may be null; stored ones keep
        // their own file name.
        return if (isNewResource(teamResource)) {
            upload?.nameAndExtension
        } else {
            teamResource.fileName
        }
    }

    fun formatResourceFileSize(context: Context, upload: FileForDocumentUpload?, teamResource: TeamResource): String {
        return if (isNewResource(teamResource)) {
            // With no upload, the size is formatted from 0 bytes.
            Formatter.formatShortFileSize(context, upload?.sizeBytes ?: 0)
        } else {
            Formatter.formatShortFileSize(context, teamResource.fileSizeBytes)
        }
    }

    fun incrementCount(resourceCountText: CharSequence): String {
        // Parses the displayed count, so text that is not a plain integer throws
        // NumberFormatException.
        return (resourceCountText.toString().toInt() + 1).toString()
    }

    fun isNotEmptyName(resourceName: String): Boolean {
        return resourceName.isNotBlank()
    }

    fun isNotBlankUrl(linkUrl: String): Boolean {
        return linkUrl.isNotBlank()
    }

    /**
     * A URL must be non-blank, pass TextHelper.isWebUrl and be strictly shorter than maxUrlLength,
     * so exactly 255 characters is rejected.
     */
    fun isValidLinkUrl(linkUrl: String): Boolean {
        if (!isNotBlankUrl(linkUrl)) {
            return false
        }
        val isWebUrl = TextHelper.isWebUrl(linkUrl)
        return isWebUrl && linkUrl.length < maxUrlLength
    }

    fun canSubmit(
        isUploading: Boolean,
        parentTeamId: Int,
        selectedTeamId: Int
    ): Boolean {
        // Both team ids use -1 for no selection, and no submit is possible while an upload runs.
        return !isUploading &&
            parentTeamId != -1 &&
            selectedTeamId != -1
    }

    fun bothSelected(eventIndex: Int, teamIndex: Int): Boolean {
        // Same -1 no-selection rule for both indices.
        return eventIndex != -1 && teamIndex != -1
    }

    fun isNotPending(isPending: Boolean): Boolean {
        return !isPending
    }

    fun getRemainingQuota(planQuota: Int, activeCount: Int, pendingDeletionCount: Int): Int {
        // Subtracts active items and pending deletions from the plan quota and clamps at 0, e.g.
        // 10 - 6 - 2 = 2, while 3 - 4 - 1 gives 0.
        return maxOf(0, planQuota - activeCount - pendingDeletionCount)
    }

    fun getResourcesAvailableText(lang: TranslationManager, activeCount: Int, planQuota: Int): String {
        return lang.getString(R.string.resources_available, activeCount.toString(), planQuota.toString())
    }

    fun getRemainingTeamQuota(globalCount: Int, teamActiveCount: Int, teamPendingDeletionCount: Int, planQuota: Int): Int {
        // Removes this team's active and pending-deletion counts from the global count, adds the
        // plan quota, then clamps at 0, e.g. 3 - 2 - 1 + 5 = 5.
        return maxOf(0, globalCount - teamActiveCount - teamPendingDeletionCount + planQuota)
    }

    fun getTeamResourcesAvailableText(lang: TranslationManager, globalCount: Int, remaining: Int): String {
        return lang.getString(R.string.team_resources_available, globalCount.toString(), remaining.toString())
    }

    /** A team limit below 0 means the team has none. */
    fun shouldShowTeamLimit(limit: Int, count: Int): Boolean = limit >= 0 && count >= 0

    /** Pro subscribers have no personal limit; below 0 means none was given. */
    fun shouldShowPersonalLimit(isPro: Boolean, limit: Int, count: Int): Boolean = !isPro && limit >= 0 && count >= 0

    fun shouldShowProBadge(isPro: Boolean): Boolean = !isPro

    fun hasResources(teamResources: List<TeamResource>?): Boolean = !teamResources.isNullOrEmpty()

    fun isFileType(selectedIndex: Int): Boolean = !isLinkType(selectedIndex)

    /**
     * Upper bound for isValidLinkUrl; a link must be shorter than this.
     */
    private val maxUrlLength = 255
}

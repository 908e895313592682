/*
 * Lets a user stage additions, edits and deletions of a team's link or document resources, then
 * saves them to the server in one batch. Existing resources arrive as intent extras, and each one
 * gets a row whose position in the container matches its index in teamResources. Rows are never
 * removed, only toggled between active and deleted. Adding, editing, deleting and undoing only
 * change resourcesToCreate, resourcesToUpdate and resourcesToDelete, plus pendingUploads, which
 * stays aligned with new documents. Saving runs server deletes first, then creates and updates in
 * parallel, then PUTs each newly created document's file to the upload URL the server returned,
 * and closes the screen once every started upload has reported back.
 */
package com.ixbeto.teamstuff.teams

import android.app.Activity
import android.content.Intent
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.format.Formatter
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.ViewSwitcher
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TeamstuffMenuActivity
import com.ixbeto.teamstuff.dialogs.AlertDialogFragment
import com.ixbeto.teamstuff.dialogs.ProDialogs
import com.ixbeto.teamstuff.model.TeamResource
import com.ixbeto.teamstuff.model.ui.FileForDocumentUpload
import com.ixbeto.teamstuff.service.helper.ParallelJobTask
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback
import com.ixbeto.teamstuff.service.resources.TeamService
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.service.response.teamstuff.TeamResourceResponse
import com.ixbeto.teamstuff.ui.FontIconView
import com.ixbeto.teamstuff.ui.TREditText
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.ToastHelper
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog
import com.ixbeto.teamstuff.ui.listener.DebouncedTextWatcher
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.AppCleanup
import com.ixbeto.teamstuff.util.BidirectionalLinkedMap
import com.ixbeto.teamstuff.util.KeyboardUtils
import com.ixbeto.teamstuff.util.getClassName
import com.ixbeto.teamstuff.util.isVisible
import com.ixbeto.teamstuff.util.ViewHelpers
import com.ixbeto.teamstuff.util.sendHitInContext
import com.ixbeto.teamstuff.util.setVisibleOrGone
import com.ixbeto.teamstuff.util.PairMaps
import net.gotev.uploadservice.ServerResponse
import net.gotev.uploadservice.UploadInfo
import net.gotev.uploadservice.UploadNotificationConfig
import net.gotev.uploadservice.UploadStatusDelegate
import java.util.ArrayList

/**
 * Request code for the file picker; onActivityResult acts only on results that carry it.
 */
private const val FILE_PICKER_CODE = 6022

/**
 * Also receives the callbacks of the document uploads started in saveChanges, because it is set as
 * the delegate of each upload request.
 */
class AddOrEditTeamResourcesActivity : TeamstuffMenuActivity(), UploadStatusDelegate {
  /**
   * Intent extra keys a caller must use when starting this screen; each lazy property below reads
   * one of them.
   */
  companion object {
    val resourceTypeKey = "EXTRA_RESOURCE_TYPE"
    val teamUploadLimitKey = "EXTRA_TEAM_UPLOAD_LIMIT"
    val teamUploadCountKey = "EXTRA_TEAM_UPLOAD_COUNT"
    val personalUploadLimitKey = "EXTRA_PERSONAL_UPLOAD_LIMIT"
    val personalUploadCountKey = "EXTRA_PERSONAL_UPLOAD_COUNT"
    val teamResourcesKey = "EXTRA_TEAM_RESOURCES"
    val teamIdKey = "EXTRA_TEAM_ID"
    val unsupportedExtensionsKey = "EXTRA_UNSUPPORTED_RESOURCE_EXTENSIONS"
  }

  /**
   * Read once, on first access, and 0 when the extra is absent. It picks the labels, the
   * validation and which inputs are shown; the file input container is visible only when it equals
   * 1.
   */
  val resourceType: Int by lazy { intent.getIntExtra(resourceTypeKey, 0) }

  /**
   * Limits and counts are -1 when the caller omits them, and the TeamResourceHelper quota and
   * visibility checks receive those raw values.
   */
  val teamUploadLimit: Int by lazy { intent.getIntExtra(teamUploadLimitKey, -1) }
  val teamUploadCount: Int by lazy { intent.getIntExtra(teamUploadCountKey, -1) }
  val personalUploadLimit: Int by lazy { intent.getIntExtra(personalUploadLimitKey, -1) }
  val personalUploadCount: Int by lazy { intent.getIntExtra(personalUploadCountKey, -1) }
  /**
   * Mutable list that addResource appends to. The index of each entry is also the index of its row
   * in the resources container and the value captured by that row's click handlers.
   */
  val teamResources by lazy { intent.getParcelableArrayListExtra<TeamResource>(teamResourcesKey) }
  /**
   * Passed to TeamResourceHelper.isSupportedExtension when a picked file is validated.
   */
  val unsupportedResourceExtensions by lazy { intent.getStringArrayListExtra(unsupportedExtensionsKey) }
  val teamId by lazy { intent.getStringExtra(teamIdKey) }

  /**
   * Staged changes hold the same TeamResource objects that sit in teamResources; nothing reaches
   * the server until saveChanges.
   */
  private val resourcesToDelete = ArrayList<TeamResource>()
  /**
   * Raw list of edits. updateResource appends on every edit, so one resource can appear more than
   * once; readers go through getResourcesToUpdate.
   */
  private val resourcesToUpdate = ArrayList<TeamResource>()
  private val resourcesToCreate = ArrayList<TeamResource>()
  /**
   * Index into teamResources of the resource loaded into the form for editing, or -1 while the
   * form adds new resources; the add button and submitResource branch on it.
   */
  private var editingIndex = -1
  /**
   * Holds uploads for document resources only, in the same order those resources sit in
   * resourcesToCreate. editResource and the upload pairing in saveChanges both rely on that
   * shared order.
   */
  private val pendingUploads = ArrayList<FileForDocumentUpload>()
  /**
   * Uploads of new documents that are currently deleted, keyed by their teamResources index.
   */
  private val removedUploads = HashMap<Int, FileForDocumentUpload>()
  /**
   * Set when any create, update or upload of the current save fails.
   */
  private var hasSaveErrors = false
  /**
   * The file picked in the form, or the upload of the unsaved document being edited. It is cleared
   * after each valid submit and by the remove icon.
   */
  var pendingUpload: FileForDocumentUpload? = null
  /**
   * Set once just before the uploads start, so each completion's timing hit measures from the
   * start of the whole batch, not from that one upload.
   */
  var uploadStartTime: Long = 0
  /**
   * Maps each started upload id to its created resource and a done flag. onCompleted and
   * onCancelled set the flag, and the save finishes once every flag is true. Null until
   * saveChanges starts uploads.
   */
  var uploadResults: BidirectionalLinkedMap<String?, Pair<TeamResource?, Boolean>>? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    menuAvailable = false
    super.onCreate(savedInstanceState)

    title = TeamResourceHelper.getResourceTypeLabel(resourceType, lang)
    setContentView(R.layout.activity_add_or_edit_team_resources)

    findViewById<TRTextView>(R.id.activityAddOrEditTeamResourcesScreenTitle)
        .setFormattedText(TeamResourceHelper.getAddOrEditTitleRes(resourceType))
    findViewById<TRTextView>(R.id.activityAddOrEditTeamResourcesScreenSubtitle)
        .setFormattedText(TeamResourceHelper.getAddResourcesHintRes(resourceType))
    findViewById<TRTextView>(R.id.activityAddOrEditTeamResourcesResourceCountLabel)
        .setFormattedText(TeamResourceHelper.getResourceTypeNameRes(resourceType))
    // Starts at zero; addResourceRow increments it once per row, so after the loop at the end of
    // onCreate it equals the number of existing resources.
    findViewById<TextView>(R.id.activityAddOrEditTeamResourcesResourceCount)
        .text = 0.toString()

    // Whether the team quota line shows is decided once from the limit and count; the line's text
    // is refreshed after each add, delete and undo.
    val showTeamLimit = TeamResourceHelper.shouldShowTeamLimit(teamUploadLimit, teamUploadCount)
    findViewById<View>(R.id.activityAddOrEditTeamResourcesTeamLimitText).setVisibleOrGone(showTeamLimit)
    if (showTeamLimit)
      updateTeamLimitText()

    // A null prefs counts as not subscribed here.
    val showPersonalLimit = TeamResourceHelper.shouldShowPersonalLimit(prefs?.isProSubscribed ?: false, personalUploadLimit, personalUploadCount)
    findViewById<View>(R.id.activityAddOrEditTeamResourcesPersonalLimitText).setVisibleOrGone(showPersonalLimit)
    if (showPersonalLimit)
      updatePersonalLimitText()

    val showProBadge = TeamResourceHelper.shouldShowProBadge(prefs?.isProSubscribed ?: false)
    findViewById<View>(R.id.activityAddOrEditTeamResourcesProBadgeContainer).setVisibleOrGone(showProBadge)
    if (showProBadge) {
      // Emptied first so the container holds exactly one badge. The badge is inflated without
      // attaching and then added explicitly.
      findViewById<LinearLayout>(R.id.activityAddOrEditTeamResourcesProBadgeContainer).removeAllViews()
      val proBadge = layoutInflater
          .inflate(
              R.layout.want_more_go_pro_badge,
              findViewById<LinearLayout>(R.id.activityAddOrEditTeamResourcesProBadgeContainer),
              false)
      proBadge.setOnClickListener { showProUpgradeDialog() }
      findViewById<LinearLayout>(R.id.activityAddOrEditTeamResourcesProBadgeContainer).addView(proBadge)
    }

    findViewById<TRTextView>(R.id.activityAddOrEditTeamResourcesResourceNameInputLabel)
        .setFormattedText(TeamResourceHelper.getResourceNameLabelRes(resourceType))
    findViewById<TREditText>(R.id.activityAddOrEditTeamResourcesResourceNameInput)
        .setFormattedHint(TeamResourceHelper.getEnterResourceNameHintRes(resourceType))
    // Any debounced edit clears the name error and its highlighted background;
    // validateResourceName sets them again on the next submit.
    findViewById<TREditText>(R.id.activityAddOrEditTeamResourcesResourceNameInput).addTextChangedListener(
        object : DebouncedTextWatcher() {
          override fun onTextDebounced(s: String) {
            findViewById<View>(R.id.activityAddOrEditTeamResourcesResourceNameError).setVisibleOrGone(false)
            findViewById<View>(R.id.activityAddOrEditTeamResourcesResourceNameInput)
                .setBackgroundKeepPadding(R.drawable.edit_text_selector)
          }
        })

    (findViewById<TRTextView>(R.id.activityAddOrEditTeamResourcesResourceContentInputLabel))
        .setFormattedText(TeamResourceHelper.getResourceAddressHintRes(resourceType))

    findViewById<View>(R.id.activityAddOrEditTeamResourcesFileInputContainer)
        .setVisibleOrGone(resourceType == 1)
    findViewById<TRTextView>(R.id.activityAddOrEditTeamResourcesFileInputAttachLink).setOnClickListener {
      launchFilePicker()
    }
    // The file box starts with only the attach link visible.
    resetFileInputViews()

    val showUrlInput = TeamResourceHelper.isLinkType(resourceType)
    findViewById<View>(R.id.activityAddOrEditTeamResourcesLinkUrlInput).setVisibleOrGone(showUrlInput)
    if (showUrlInput)
      // Same clearing behaviour as the name field, for the URL error and background.
      findViewById<TREditText>(R.id.activityAddOrEditTeamResourcesLinkUrlInput).addTextChangedListener(
          object : DebouncedTextWatcher() {
            override fun onTextDebounced(s: String) {
              hideResourceContentError()
              findViewById<View>(R.id.activityAddOrEditTeamResourcesLinkUrlInput)
                  .setBackgroundKeepPadding(R.drawable.edit_text_selector)
            }
          })

    findViewById<View>(R.id.activityAddOrEditTeamResourcesAddButton).setOnClickListener {
      hideKeyboard()
      if (getEditingIndex() != -1) {
        submitResource(adding = false)
      } else {
        // Without a pro subscription, a remaining personal quota of zero or less (staged creates
        // included) opens the upgrade dialog instead of adding. Updates skip this check.
        if (TeamResourceHelper.getRemainingQuota(personalUploadLimit, personalUploadCount, resourcesToCreate.size) <= 0
            && !prefs.isProSubscribed) {
          showProUpgradeDialog(R.string.personal_resource_upload_limit_reached)
          return@setOnClickListener
        }

        submitResource(adding = true)
      }
    }

    val hasResources = TeamResourceHelper.hasResources(teamResources)
    findViewById<View>(
        R.id.activityAddOrEditTeamResourcesResourcesContainer).setVisibleOrGone(hasResources)
    if (hasResources) {
      // Rows are built once here in list order, which sets up the rule that row position equals
      // index in teamResources.
      findViewById<LinearLayout>(R.id.activityAddOrEditTeamResourcesResourcesContainer).removeAllViews()
      teamResources.forEachIndexed { index, resource ->
        addResourceRow(index, resource)
      }
    }
  }

  /**
   * Screen label handed to ProDialogs, chosen by whether the resource type is a link type.
   */
  val editTitle: String
    get() = if (TeamResourceHelper.isLinkType(resourceType))
      "Team Resources - Edit Links"
    else
      "Team Resources - Edit Documents"

  /**
   * Shows the pro upsell with an optional reason string. On upgrade the screen finishes with
   * RESULT_CANCELED and restarts from its own intent, so it is rebuilt with the new subscription
   * state and every staged, unsaved change is dropped.
   */
  fun showProUpgradeDialog(resId: Int? = null) {
    ProDialogs
        .newInstance(
            lang.getString(R.string.teamstuff_pro_team_resources_flavour),
            resId,
            editTitle) { which ->
          if (which == ProDialogs.RESULT_UPGRADED) {
            hideKeyboard()
            setResult(Activity.RESULT_CANCELED)
            finish()
            startActivity(intent)
          }
        }
        .show(supportFragmentManager, ProDialogs.getClassName())
  }

  val analyticsScreenName: String
    get() = if (TeamResourceHelper.isLinkType(resourceType))
      "Add Or Edit Team Links"
    else
      "Add Or Edit Team Documents"

  override fun onResume() {
    super.onResume()

    AnalyticsTracker.trackScreen(analyticsScreenName, this)
  }

  /**
   * Hides the soft keyboard and clears focus so no field keeps the cursor.
   */
  fun hideKeyboard() {
    KeyboardUtils.hideKeyboard(this,
        findViewById<ScrollView>(R.id.activityAddOrEditTeamResourcesContainer))
    currentFocus?.clearFocus()
  }

  /**
   * Inflates a row for teamResources[index] and appends it to the container. The edit, delete and
   * undo handlers capture index, so the row must land at that same position. This holds because
   * rows are only added in list order and never removed.
   */
  fun addResourceRow(index: Int, resource: TeamResource) {
    val resourceView = layoutInflater
        .inflate(
            R.layout.item_team_resource_edit,
            findViewById<LinearLayout>(R.id.activityAddOrEditTeamResourcesResourcesContainer),
            false)
    bindResourceView(resourceView, resource)

    resourceView.findViewById<FontIconView>(R.id.itemTeamResourceEditEditIcon)
        .setOnClickListener {
          editResource(index)
        }

    resourceView.findViewById<FontIconView>(R.id.itemTeamResourceEditDeleteIcon)
        .setOnClickListener {
          deleteResourceRow(index)
        }

    resourceView.findViewById<TRTextView>(R.id.itemTeamResourceEditUndoText)
            .setOnClickListener {
              restoreResource(index)
            }

    findViewById<LinearLayout>(
        R.id.activityAddOrEditTeamResourcesResourcesContainer).addView(resourceView)
    findViewById<View>(
        R.id.activityAddOrEditTeamResourcesResourcesContainer).setVisibleOrGone(true)

    // The count lives in the view's text and is handed to the helper to bump once per added row.
    findViewById<TextView>(R.id.activityAddOrEditTeamResourcesResourceCount).text =
        TeamResourceHelper
            .incrementCount(findViewById<TextView>(R.id.activityAddOrEditTeamResourcesResourceCount).text)
  }

  /**
   * Flips a row between its active and deleted look. The switcher and the deleting label are
   * toggled rather than set, so calls must alternate: one per delete and one per successful undo.
   * Only the colours follow isActive.
   */
  fun updateResourceRowState(index: Int, isActive: Boolean) {
    val resourceRow = findViewById<LinearLayout>(
        R.id.activityAddOrEditTeamResourcesResourcesContainer).getChildAt(index)

    resourceRow.findViewById<ViewSwitcher>(
        R.id.itemTeamResourceEditControlGroup).showNext()
    resourceRow.findViewById<TRTextView>(
        R.id.itemTeamResourceEditDeletingText).setVisibleOrGone(
        !resourceRow.findViewById<TRTextView>(
            R.id.itemTeamResourceEditDeletingText).isVisible)

    resourceRow.findViewById<TextView>(R.id.itemTeamResourceEditTitle).setTextColor(
        TeamResourceHelper.getTextColor(this, isActive))
    resourceRow.findViewById<TextView>(R.id.itemTeamResourceEditFirstSubtext).setTextColor(
        TeamResourceHelper.getHintColor(this, isActive))
    resourceRow.findViewById<TextView>(R.id.itemTeamResourceEditSecondSubtext).setTextColor(
        TeamResourceHelper.getHintColor(this, isActive))
  }

  /**
   * Recomputes the shown count from all resources and the raw delete list, which also holds
   * deleted resources that were never saved.
   */
  fun updateResourceCount() {
    findViewById<TextView>(R.id.activityAddOrEditTeamResourcesResourceCount).text =
        TeamResourceHelper
            .getRemainingCount(teamResources, resourcesToDelete)
  }

  /**
   * Undoes a delete only when the team quota (staged creates and server deletes counted) is not
   * empty and the personal check, given the subscription flag, does not block. A refused undo
   * leaves the row deleted and shows a limit alert.
   */
  fun undoResourceDelete(index: Int) {
    val remainingTeamQuota = TeamResourceHelper
        .getRemainingTeamQuota(teamUploadLimit,
            teamUploadCount,
            resourcesToCreate.size,
            getResourcesToDelete().size)
    val remainingPersonalQuota = TeamResourceHelper.getRemainingQuota(personalUploadLimit,
        personalUploadCount, resourcesToCreate.size)
    val isUploadAllowed = !TeamResourceHelper.isEmptyCount(remainingTeamQuota)
        && !TeamResourceHelper.isUploadBlocked(remainingPersonalQuota, prefs.isProSubscribed)

    if (isUploadAllowed) {
      val resource = teamResources[index]
      // An unsaved resource returns to the end of resourcesToCreate, and its parked upload to the
      // end of pendingUploads, so both lists still line up in order.
      if (TeamResourceHelper.isNewResource(resource)) {
        resourcesToCreate.add(resource)
        // Link resources have no parked upload, so nothing is added back for them.
        removedUploads.remove(index)?.let { pendingUploads.add(it) }
      }

      resourcesToDelete.remove(resource)

      updateResourceRowState(index, true)
      updateResourceCount()

    } else {
      AlertDialogFragment.Builder()
          .setTitle(lang.getString(R.string.limit_reached))
          .setMessage(lang.getString(R.string.resource_limit_reached_popup_message))
          .build()
          .show(supportFragmentManager, logTag)
    }
  }

  /**
   * Marks teamResources[index] as deleted. An unsaved document leaves resourcesToCreate, and its
   * upload moves from the same position in pendingUploads into removedUploads under the row index
   * so undo can bring it back. For example, creates [A, B] with uploads [a, b]: deleting B parks b
   * and leaves [A] with [a].
   */
  fun deleteResource(index: Int) {
    val resource = teamResources[index]
    if (TeamResourceHelper.isNewResource(resource)) {
      val createIndex = resourcesToCreate.indexOf(resource)
      // createIndex is read before the resource is removed, because the upload's position depends
      // on it.
      if (resource.isFile && createIndex >= 0)
        removedUploads[index] = pendingUploads.removeAt(createIndex)
      resourcesToCreate.remove(resource)
    }

    // Unsaved resources are added too, which keeps their row restorable. getResourcesToDelete
    // passes the list through withoutNewResources before anything is sent.
    resourcesToDelete.add(resource)

    updateResourceRowState(index, false)
    updateResourceCount()
  }

  fun hideResourceContentError() {
    findViewById<View>(R.id.activityAddOrEditTeamResourcesResourceContentError).setVisibleOrGone(false)
  }

  fun hideResourceAddError() {
    findViewById<View>(R.id.activityAddOrEditTeamResourcesResourceAddError).setVisibleOrGone(false)
  }

  /**
   * Hides the content error and restores the file box's normal rounded background.
   */
  fun clearFileInputError() {
    hideResourceContentError()
    findViewById<View>(R.id.activityAddOrEditTeamResourcesFileInputContainer)
        .setBackgroundKeepPadding(R.drawable.bg_tundora_dark_rounded)
  }

  /**
   * Staged creates count against the personal quota, so this text drops with each add and rises
   * when an unsaved resource is deleted.
   */
  fun updatePersonalLimitText() {
    val remainingPersonalQuota = TeamResourceHelper.getRemainingQuota(personalUploadLimit,
        personalUploadCount, resourcesToCreate.size)
    findViewById<TRTextView>(R.id.activityAddOrEditTeamResourcesPersonalLimitText).text =
        TeamResourceHelper
            .getResourcesAvailableText(lang, remainingPersonalQuota, personalUploadLimit)
  }

  /**
   * Refreshes the team quota text from the limit, the server count, staged creates and server
   * deletes.
   */
  fun updateTeamLimitText() {
    val remainingTeamQuota = TeamResourceHelper
        .getRemainingTeamQuota(teamUploadLimit, teamUploadCount, resourcesToCreate.size,
            getResourcesToDelete().size)
    findViewById<TRTextView>(R.id.activityAddOrEditTeamResourcesTeamLimitText).text =
        TeamResourceHelper
            .getTeamResourcesAvailableText(lang, remainingTeamQuota, teamUploadLimit)
  }

  /**
   * Row undo handler. The quota texts are refreshed even when the undo is refused.
   */
  fun restoreResource(index: Int) {
    undoResourceDelete(index)
    updateTeamLimitText()
    updatePersonalLimitText()
  }

  /**
   * Row delete handler. It hides the limit-reached add error, since a delete can free quota, and
   * rebuilds the menu so the save action can appear.
   */
  fun deleteResourceRow(index: Int) {
    deleteResource(index)
    hideResourceAddError()
    updateTeamLimitText()
    updatePersonalLimitText()
    supportInvalidateOptionsMenu()
  }

  /**
   * Loads teamResources[index] into the form and switches the button to Update. For a document,
   * only its file name and size are shown. The remove icon is offered only for unsaved documents,
   * whose upload is fetched from pendingUploads at the resource's position in resourcesToCreate.
   * For a saved document, pendingUpload keeps its current value and is passed to the helpers
   * alongside the resource.
   */
  fun editResource(index: Int) {
    val resource = teamResources[index]
    findViewById<TREditText>(R.id.activityAddOrEditTeamResourcesResourceNameInput)
        .setText(resource.title, TextView.BufferType.EDITABLE)

    if (resource.isLink) {
      findViewById<TREditText>(R.id.activityAddOrEditTeamResourcesLinkUrlInput)
          .setText(resource.linkUrl, TextView.BufferType.EDITABLE)

    } else {
      findViewById<TRTextView>(R.id.activityAddOrEditTeamResourcesFileInputAttachLink).setVisibleOrGone(false)
      findViewById<TextView>(R.id.activityAddOrEditTeamResourcesFileInputName).setVisibleOrGone(true)
      findViewById<TextView>(R.id.activityAddOrEditTeamResourcesFileInputSize).setVisibleOrGone(true)
      val isNewResource = TeamResourceHelper.isNewResource(resource)
      findViewById<FrameLayout>(R.id.activityAddOrEditTeamResourcesFileInputRemoveIcon).setVisibleOrGone(isNewResource)

      if (isNewResource) {
        pendingUpload = pendingUploads[resourcesToCreate.indexOf(teamResources[index])]
      }
      findViewById<TextView>(R.id.activityAddOrEditTeamResourcesFileInputName).text =
          TeamResourceHelper.getResourceFileName(pendingUpload, resource)
      findViewById<TextView>(R.id.activityAddOrEditTeamResourcesFileInputSize).text =
          TeamResourceHelper.formatResourceFileSize(this, pendingUpload, resource)
    }

    (findViewById<TRTextView>(R.id.activityAddOrEditTeamResourcesAddButtonText))
        .setFormattedText(R.string.update)

    this.editingIndex = index
    // Request focus on resource name EditText
    findViewById<TREditText>(R.id.activityAddOrEditTeamResourcesResourceNameInput).requestFocus()
  }

  /**
   * Handles the picker result. It resolves the picked URI to a File through AppCleanup, builds
   * pendingUpload, and shows the file's name, size and remove icon. An absent data URI becomes
   * Uri.EMPTY. Any exception is logged and reported with a generic toast.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    when (requestCode) {
      FILE_PICKER_CODE ->
        if (resultCode == Activity.RESULT_OK) {
          try {
            val uri = data?.data ?: Uri.EMPTY
            val file = AppCleanup.getFile(uri, this)
            // When the resolver knows no type, the extension taken from the URI string is used in
            // its place. This value later becomes the upload's Content-Type header.
            val mime = contentResolver.getType(uri) ?: MimeTypeMap
                .getFileExtensionFromUrl(uri.toString())
            // Size is stored in units of 1000 bytes with integer division, so 2500 bytes gives 2.
            // The label below formats the exact byte length instead.
            pendingUpload = FileForDocumentUpload(file.absolutePath,
                AppCleanup.getName(this, uri),
                mime,
                file.length() / 1000)

            with(findViewById<TRTextView>(R.id.activityAddOrEditTeamResourcesFileInputAttachLink)) {
              setVisibleOrGone(false)
            }

            with(findViewById<TextView>(R.id.activityAddOrEditTeamResourcesFileInputName)) {
              setVisibleOrGone(true)
            }

            with(findViewById<TextView>(R.id.activityAddOrEditTeamResourcesFileInputSize)) {
              setVisibleOrGone(true)
            }

            with(findViewById<FrameLayout>(R.id.activityAddOrEditTeamResourcesFileInputRemoveIcon)) {
              setVisibleOrGone(true)
            }

            clearFileInputError()
            // The remove icon drops the picked file and returns the box to its attach-link state.
            findViewById<FrameLayout>(R.id.activityAddOrEditTeamResourcesFileInputRemoveIcon).setOnClickListener {
              pendingUpload = null
              resetFileInputViews()
            }

            findViewById<TextView>(R.id.activityAddOrEditTeamResourcesFileInputName).text = pendingUpload?.nameAndExtension
            findViewById<TextView>(R.id.activityAddOrEditTeamResourcesFileInputSize).text = Formatter
                .formatShortFileSize(this, file.length())
          } catch (e: Exception) {
            Log.e(logTag, e.message, e)
            ToastHelper.showLongToast(this, R.string.generic_error_message)
          }
        }
    }
  }

  /**
   * Opens the system content picker for a single file of any type; the result returns to
   * onActivityResult with FILE_PICKER_CODE.
   */
  fun launchFilePicker() {
    val getFileIntent = Intent(Intent.ACTION_GET_CONTENT)
    getFileIntent.type = "*/*"
    getFileIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
    startActivityForResult(getFileIntent, FILE_PICKER_CODE)
  }

  /**
   * Shows or hides the name error and sets the input background from the helper, then returns
   * whether the name passed. The error text is written even while hidden.
   */
  fun validateResourceName(resourceName: String): Boolean {
    val hasResourceName = TeamResourceHelper.isNotEmptyName(resourceName)

    with(findViewById<TRTextView>(R.id.activityAddOrEditTeamResourcesResourceNameError)) {
      setVisibleOrGone(TeamResourceHelper.negateFlag(hasResourceName))
    }

    // Set resource name error label text
    (findViewById<TRTextView>(R.id.activityAddOrEditTeamResourcesResourceNameError))
        .setFormattedText(TeamResourceHelper.getPleaseEnterNameRes(resourceType))
    // Set resource name EditText background highlight
    findViewById<TREditText>(R.id.activityAddOrEditTeamResourcesResourceNameInput)
        .setBackgroundKeepPadding(TeamResourceHelper.getEditTextBackgroundRes(hasResourceName))

    return hasResourceName
  }

  /**
   * Validates the already-prefixed URL and marks the URL field the same way.
   */
  fun validateLinkUrl(linkUrl: String): Boolean {
    val isUrlValidLink = TeamResourceHelper.isValidLinkUrl(linkUrl)

    with(findViewById<TRTextView>(R.id.activityAddOrEditTeamResourcesResourceContentError)) {
      setVisibleOrGone(TeamResourceHelper.negateFlag(isUrlValidLink))
    }

    // Set invalid url error label text
    (findViewById<TRTextView>(R.id.activityAddOrEditTeamResourcesResourceContentError))
        .setFormattedText(R.string.link_url_is_invalid)
    // Set link url EditText background highlight
    findViewById<TREditText>(R.id.activityAddOrEditTeamResourcesLinkUrlInput)
        .setBackgroundKeepPadding(TeamResourceHelper.getEditTextBackgroundRes(isUrlValidLink))

    return isUrlValidLink
  }

  /**
   * Fails when the upload has no path or its extension is in the unsupported list. The helper
   * picks the error text, which is written only when there is an error, while the box background
   * always follows the result.
   */
  fun validateFileUpload(pendingUpload: FileForDocumentUpload?): Boolean {
    val isFileUploadPresent = TeamResourceHelper.isNotBlank(pendingUpload?.path)
    val hasSupportedFileExtension = TeamResourceHelper
        .isSupportedExtension(pendingUpload?.nameAndExtension,
            unsupportedResourceExtensions)

    with(findViewById<TRTextView>(R.id.activityAddOrEditTeamResourcesResourceContentError)) {
      setVisibleOrGone(TeamResourceHelper.isEitherMissing(isFileUploadPresent,
          hasSupportedFileExtension))
    }

    // Set invalid or missing file upload error label text
    val errorMessageRes = TeamResourceHelper
        .getFileErrorRes(pendingUpload, isFileUploadPresent, hasSupportedFileExtension)
    val isNoError = TeamResourceHelper.isNoError(errorMessageRes)
    if (!isNoError)
      (findViewById<TRTextView>(R.id.activityAddOrEditTeamResourcesResourceContentError))
          .setFormattedText(errorMessageRes)

    // Set file input container background highlight
    findViewById<View>(R.id.activityAddOrEditTeamResourcesFileInputContainer)
        .setBackgroundKeepPadding(TeamResourceHelper.getRoundedBackgroundRes(isNoError))

    return isNoError
  }

  /**
   * Returns the file box to its empty state. pendingUpload is not cleared here; callers do that
   * separately.
   */
  fun resetFileInputViews() {
    findViewById<TRTextView>(R.id.activityAddOrEditTeamResourcesFileInputAttachLink).setVisibleOrGone(true)
    findViewById<TextView>(R.id.activityAddOrEditTeamResourcesFileInputName).setVisibleOrGone(false)
    findViewById<TextView>(R.id.activityAddOrEditTeamResourcesFileInputSize).setVisibleOrGone(false)
    findViewById<FrameLayout>(R.id.activityAddOrEditTeamResourcesFileInputRemoveIcon).setVisibleOrGone(false)
  }

  /**
   * Clears the name and URL fields. The URL field is cleared even when it is hidden.
   */
  fun clearInputs() {
    findViewById<TREditText>(R.id.activityAddOrEditTeamResourcesResourceNameInput).text.clear()
    findViewById<TREditText>(R.id.activityAddOrEditTeamResourcesLinkUrlInput).text.clear()
  }

  /**
   * Creates a new unsaved resource from the form, appends it to teamResources and
   * resourcesToCreate, and adds its row at the last index. For a document, the picked upload is
   * appended to pendingUploads in the same step, which keeps it aligned with the resource's
   * position among the creates.
   */
  fun addResource(resourceName: String, url: String?) {
    val resource = TeamResource()
    resource.isLink = TeamResourceHelper.isLinkType(resourceType)
    resource.isFile = TeamResourceHelper.isFileType(resourceType)
    resource.title = resourceName

    if (resource.isLink) {
      resource.linkUrl = url
    } else {
      resource.fileName = pendingUpload?.nameAndExtension
      resource.fileSizeKb = pendingUpload?.sizeKb ?: 0L
      resource.fileNameExtension = TeamResourceHelper.getFileExtension(pendingUpload)
      // Reached only after validateFileUpload returned true for pendingUpload.
      pendingUploads.add(pendingUpload as FileForDocumentUpload)
    }

    teamResources.add(resource)
    resourcesToCreate.add(resource)

    addResourceRow(teamResources.lastIndex, resource)
  }

  /**
   * Applies the form to an existing entry and stages it for update. An unsaved document also takes
   * the current pendingUpload's file data, and that upload replaces the entry at the same position
   * in pendingUploads; saved documents keep their file. The row at index is rebound to show the
   * change.
   */
  fun updateResource(resource: TeamResource, index: Int, resourceName: String,
      url: String?) {
    resource.title = resourceName

    if (resource.isLink) {
      resource.linkUrl = url
      findViewById<TREditText>(R.id.activityAddOrEditTeamResourcesLinkUrlInput).text.clear()
    } else if (TeamResourceHelper.isNewResource(resource)) {
      resource.fileName = pendingUpload?.nameAndExtension
      resource.fileSizeKb = pendingUpload?.sizeKb ?: 0L
      resource.fileNameExtension = TeamResourceHelper.getFileExtension(pendingUpload)
      val createIndex = resourcesToCreate.indexOf(resource)
      if (createIndex >= 0)
        // Without a picked file, the old upload stays in its slot.
        pendingUpload?.let { pendingUploads[createIndex] = it }
    }

    refreshResourceRow(resource, index)
    resourcesToUpdate.add(resource)
  }

  /**
   * Rebinds the existing row view at index instead of inflating a new one, so row positions stay
   * intact.
   */
  fun refreshResourceRow(resource: TeamResource, index: Int) {
    findViewById<LinearLayout>(
        R.id.activityAddOrEditTeamResourcesResourcesContainer).getChildAt(index).run {
      bindResourceView(this, resource)
    }
  }

  /**
   * Fills a row's title and location; the size line is shown only for file resources.
   */
  fun bindResourceView(resourceRow: View?, resource: TeamResource) {
    resourceRow?.findViewById<TextView>(R.id.itemTeamResourceEditTitle)?.text = resource.title
    resourceRow?.findViewById<TextView>(
        R.id.itemTeamResourceEditFirstSubtext)?.text = TeamResourceHelper
        .getResourceLocation(resource)

    val isFileResource = TeamResourceHelper.isFileResource(resource)
    resourceRow?.findViewById<TextView>(R.id.itemTeamResourceEditSecondSubtext)
        ?.setVisibleOrGone(isFileResource)
    if (isFileResource)
      resourceRow
          ?.findViewById<TextView>(R.id.itemTeamResourceEditSecondSubtext)?.text = TeamResourceHelper
          .formatResourceSize(this, resource)
  }

  /**
   * The parameters shadow the fields of the same names. Shows the add error and returns false when
   * the remaining team quota is empty.
   */
  fun checkResourceLimit(teamUploadLimit: Int, teamUploadCount: Int,
      resourcesToCreate: List<TeamResource>,
      resourcesToDelete: List<TeamResource>): Boolean {
    val remainingTeamQuota = TeamResourceHelper
        .getRemainingTeamQuota(teamUploadLimit, teamUploadCount, resourcesToCreate.size,
            resourcesToDelete.size)
    val isNotAtTeamLimit = !TeamResourceHelper.isEmptyCount(remainingTeamQuota)
    findViewById<TRTextView>(R.id.activityAddOrEditTeamResourcesResourceAddError).setVisibleOrGone(if (isNotAtTeamLimit) false else true)

    return isNotAtTeamLimit
  }

  /**
   * Handles validating and adding/editing resources
   */
  fun submitResource(adding: Boolean) {
    val resourceName = findViewById<TREditText>(
        R.id.activityAddOrEditTeamResourcesResourceNameInput).text.toString()
    // The resource at editingIndex when editing; the helper also receives adding and may return
    // null.
    val editingResource = TeamResourceHelper
        .getResourceAt(adding, teamResources, editingIndex)

    // Return false only if we are about to create and the resource limit is reached
    val isNotAtTeamLimit = if (adding) checkResourceLimit(teamUploadLimit,
        teamUploadCount, resourcesToCreate, getResourcesToDelete()) else true
    // validateResourceName is evaluated first, so the name error still shows when the team limit
    // blocks the add.
    val isNameAndLimitValid = validateResourceName(resourceName) && isNotAtTeamLimit

    var url: String? = null
    val isResourceValid: Boolean
    if (TeamResourceHelper.isLinkType(resourceType)) {
      // The helper prefixes the URL before validation, and the prefixed value is what gets stored.
      url = TeamResourceHelper.ensureHttpPrefix(
          findViewById<TREditText>(R.id.activityAddOrEditTeamResourcesLinkUrlInput)
              .text.toString())
      // validateLinkUrl sits before the &&, so the URL and name errors are both shown in one pass.
      isResourceValid = validateLinkUrl(url) && isNameAndLimitValid

    } else {
      // The file check is skipped when editing a saved resource (id above 0) or when no resource
      // was found. Adding, or editing an unsaved document, needs a valid picked file.
      isResourceValid = if (!adding && (editingResource == null || editingResource.id > 0))
        isNameAndLimitValid
      else
        validateFileUpload(pendingUpload) && isNameAndLimitValid
    }

    if (isResourceValid) {
      if (adding)
        addResource(resourceName, url)
      else if (editingResource != null)
        updateResource(editingResource, editingIndex, resourceName, url)
      else
        ToastHelper.showLongToast(this, R.string.generic_error_message)

      // The form is emptied after every valid submit. Edits return the button label and
      // editingIndex to add mode, while adds refresh the quota texts.
      resetFileInputViews()
      clearInputs()

      if (adding) {
        updateTeamLimitText()
        updatePersonalLimitText()
      } else {
        findViewById<TRTextView>(
            R.id.activityAddOrEditTeamResourcesAddButtonText).setFormattedText(R.string.add)
        editingIndex = -1
      }

      // Cleared so the next add starts without a file; the menu is rebuilt so the save action
      // follows the staged changes.
      pendingUpload = null
      supportInvalidateOptionsMenu()
    }
  }

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    menuInflater.inflate(R.menu.form_action_menu, menu)

    return super.onCreateOptionsMenu(menu)
  }

  /**
   * The save action is visible and enabled only while the helper reports staged changes across the
   * three lists.
   */
  override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
    val completeAction = menu?.findItem(R.id.action_complete)
    val hasAnyChanges = TeamResourceHelper
        .hasAnyChanges(resourcesToCreate, getResourcesToUpdate(), getResourcesToDelete())

    completeAction?.isVisible = hasAnyChanges
    completeAction?.isEnabled = hasAnyChanges

    return super.onPrepareOptionsMenu(menu)
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    return when (item?.itemId) {
      R.id.action_complete -> {
        saveChanges()
        true
      }

      else -> super.onOptionsItemSelected(item)
    }
  }

  /**
   * Runs the staged changes. Deletes go out first; when they report back, the create/update task
   * runs, or the save finishes if there is none. With no deletes, the create/update task starts
   * directly. Both tasks re-read the getters in each phase, so the lists must not change during a
   * save or the keyed indices stop matching.
   */
  fun saveChanges() {
    if (progressDialog == null)
      progressDialog = AsyncProgressDialog(this)

    progressDialog.setMessage(lang.getString(R.string.saving))
    progressDialog.show()

    // Null when there is nothing to create or update.
    val updateAndCreate: ParallelJobTask? = if (resourcesToCreate.none() && getResourcesToUpdate().none())
      null
    else
      object : ParallelJobTask() {
        /**
         * Job keys are built from list positions, e.g. the third create is CREATE_RESOURCE_2, and
         * responses are looked up with the same keys.
         */
        private val createKeyFormat = "CREATE_RESOURCE_%s"
        private val updateKeyFormat = "UPDATE_RESOURCE_%s"

        /**
         * Every job's callback is registered under its key before executeJobs runs.
         */
        override fun registerJobs() {
          resourcesToCreate.forEachIndexed { index, _ ->
            callback<TeamResourceResponse>(String.format(createKeyFormat, index))
          }
          getResourcesToUpdate().forEachIndexed { index, _ ->
            callback<TeamResourceResponse>(String.format(updateKeyFormat, index))
          }
        }

        override fun executeJobs() {
          resourcesToCreate.forEachIndexed { index, resource ->
            TeamService
                .createTeamResource(this@AddOrEditTeamResourcesActivity, teamId,
                    resource, callback(String.format(createKeyFormat, index)))
          }
          getResourcesToUpdate().forEachIndexed { index, resource ->
            TeamService
                .updateTeamResource(this@AddOrEditTeamResourcesActivity, teamId,
                    resource, callback(String.format(updateKeyFormat, index)))
          }
        }

        override fun onResponse() {
          val createResponses = resourcesToCreate.mapIndexed { index, _ ->
            getResponse<TeamResourceResponse>(String.format(createKeyFormat, index))
          }
          // A create counts as failed unless it is OK and carries a result, because that result
          // supplies the upload target; updates only need to be OK.
          val isCreateErrors = createResponses.any { !it.isOkWithResult }
          val isUpdateErrors = getResourcesToUpdate().withIndex()
              .any { (index, _) ->
                !getResponse<TeamResourceResponse>(String.format(updateKeyFormat, index)).isOk
              }
          val isErrors = isCreateErrors || isUpdateErrors

          // Keeps the create responses of file resources in create order, which is the order of
          // pendingUploads.
          val createdResources = createResponses.filterIndexed { index, _ -> resourcesToCreate[index].isFile }

          // Finishes at once when no file create succeeded, which covers every link save;
          // otherwise finishing waits for the uploads.
          if (createdResources.none { it.isOkWithResult }) {
            if (isErrors)
              ToastHelper.showLongToast(this@AddOrEditTeamResourcesActivity, R.string.one_or_more_changes_failed)

            finishSave(isErrors)

          } else {
            uploadStartTime = System.currentTimeMillis()
            // Create and update errors are carried over so the last upload callback can report
            // them.
            hasSaveErrors = isErrors
            // Responses are zipped with uploads before failed creates are dropped, so each success
            // keeps its own file. For example, responses [ok, failed, ok] with uploads [a, b, c]
            // start uploads of a and c only.
            uploadResults = createdResources.zip(pendingUploads)
                .filter { it.first.isOkWithResult }
                .map { (response, upload) ->
                  val request = net.gotev.uploadservice.BinaryUploadRequest(this@AddOrEditTeamResourcesActivity,
                      response.result.data.uploadUrl)
                      .addHeader("Content-Type", upload.mimeType)
                      .setFileToUpload(upload.path)
                  val notificationConfig = UploadNotificationConfig()
                  notificationConfig.setClearOnActionForAllStatuses(true)
                  notificationConfig.setRingToneEnabled(false)
                  // At most one retry; the request method is set to PUT.
                  val uploadRequest = request.setNotificationConfig(notificationConfig).setMaxRetries(1).setMethod("PUT")
                  for ((key, value) in response.result.data.uploadHeaders) {
                    uploadRequest.addHeader(key, value)
                  }
                  // This activity receives the upload's callbacks, and the returned id keys its
                  // entry, stored with the done flag false.
                  val uploadId = uploadRequest.setDelegate(this@AddOrEditTeamResourcesActivity).startUpload()
                  Pair(uploadId, Pair<TeamResource?, Boolean>(response.result.data, false))
                }
                .let { PairMaps.toMap(it) }
          }
        }
      }

    if (getResourcesToDelete().any()) {
      object : ParallelJobTask() {
        private val deleteKeyFormat = "DELETE_RESOURCE_%s"

        override fun registerJobs() {
          getResourcesToDelete().forEachIndexed { index, _ ->
            callback<Void>(String.format(deleteKeyFormat, index))
          }
        }

        override fun executeJobs() {
          getResourcesToDelete().forEachIndexed { index, resource ->
            TeamService
                .deleteTeamResource(this@AddOrEditTeamResourcesActivity, teamId,
                    resource, callback(String.format(deleteKeyFormat, index)))
          }
        }

        override fun onResponse() {
          // Delete results are read with the same index keys used to start them.
          val hasErrors = getResourcesToDelete().withIndex()
              .any { (index, _) ->
                !getResponse<TeamResourceResponse>(String.format(deleteKeyFormat, index)).isOk
              }

          if (hasErrors)
            ToastHelper.showLongToast(this@AddOrEditTeamResourcesActivity, R.string.one_or_more_changes_failed)

          // When the create/update task follows, a delete failure is reported only by the toast
          // above, because that task finishes with its own error flag.
          if (updateAndCreate != null)
            updateAndCreate.execute()
          else
            finishSave(hasErrors)
        }
      }.execute()

    } else if (updateAndCreate != null) {
      updateAndCreate.execute()
    }
  }

  /**
   * Upload success passes whether any change or upload of the save failed.
   */
  fun finishSave(hasErrors: Boolean = false) {
    // Records a save or save-error analytics event, then closes the screen with RESULT_OK even
    // when some changes failed.
    progressDialog.dismiss()
    if (hasErrors)
      recordSaveError()
    else
      recordSaved()

    setResult(Activity.RESULT_OK)
    hideKeyboard()
    finish()
  }

  /**
   * Only HTTP 200 counts as success; any other code or a null response goes to onCancelled. On
   * success, the resource is marked completed on the server, and its upload is flagged done only
   * after that update succeeds. A failed update is handled as a cancelled upload.
   */
  override fun onCompleted(context: Context, uploadInfo: UploadInfo?, response: ServerResponse?) {
    if (response != null && response.httpCode == 200) {
      Log.d(logTag, "Upload "
          + uploadInfo?.uploadId
          + " completed")

      AnalyticsTracker.newEventBuilder().setCategory("Resources")
          .setAction("Team Resources - Documents - Upload Success")
          .sendHitInContext(this)

      AnalyticsTracker.newTimingBuilder().setCategory("Document Uploads")
          .setVariable("Document Upload")
          .setValue(System.currentTimeMillis() - uploadStartTime)
          .sendHitInContext(this)

      // The upload id finds the created resource recorded in saveChanges.
      val currentUploadResource = uploadResults?.get(uploadInfo?.uploadId)?.first
      currentUploadResource?.status = "completed"

      TeamService
          .updateTeamResource(
              this@AddOrEditTeamResourcesActivity, teamId, currentUploadResource,
              object : TeamstuffCallback<TeamResourceResponse>() {
                override fun onSuccess(response: ServiceResponse<TeamResourceResponse>) {
                  uploadResults?.put(uploadInfo?.uploadId, Pair(currentUploadResource, true))

                  // While other uploads are still unflagged, this only logs progress and waits for
                  // them.
                  if (uploadResults != null &&
                      uploadResults?.all { it.value.second } != true) {
                    this@AddOrEditTeamResourcesActivity.onProgress(this@AddOrEditTeamResourcesActivity, uploadInfo)
                    return
                  }

                  if (hasSaveErrors)
                    ToastHelper.showLongToast(this@AddOrEditTeamResourcesActivity, R.string.one_or_more_changes_failed)
                  finishSave(hasSaveErrors)
                }

                override fun onFailure(response: ServiceResponse<TeamResourceResponse>) {
                  this@AddOrEditTeamResourcesActivity.onCancelled(this@AddOrEditTeamResourcesActivity, uploadInfo)
                }
              }
          )

    } else {
      onCancelled(context, uploadInfo)
    }
  }

  override fun onProgress(context: Context, uploadInfo: UploadInfo?) {
    Log.d(logTag, "Upload "
        + uploadInfo?.uploadId
        + " uploaded "
        + uploadInfo?.uploadedBytes
        + " of "
        + uploadInfo?.totalBytes)
  }

  /**
   * Flags the upload done and sets hasSaveErrors, so whichever upload reports last closes the save
   * with an error. For example, with two uploads, a cancel on the first just returns, and the
   * second's success still finishes with the error flag.
   */
  override fun onCancelled(context: Context, uploadInfo: UploadInfo?) {
    Log.d(logTag, "Upload "
        + uploadInfo?.uploadId
        + " cancelled")

    val currentUploadResource = uploadResults?.get(uploadInfo?.uploadId)?.first
    uploadResults?.put(uploadInfo?.uploadId, Pair(currentUploadResource, true))
    hasSaveErrors = true

    // With no uploadResults at all, the save finishes straight away.
    if (uploadResults != null &&
        uploadResults?.all { it.value.second } != true) {
      return
    }

    AnalyticsTracker.newEventBuilder().setCategory("Resources")
        .setAction("Team Resources - Documents - Upload Error")
        .sendHitInContext(this)

    ToastHelper.showLongToast(this, R.string.one_or_more_changes_failed)
    finishSave(true)
  }

  /**
   * Upload errors are logged and then handled exactly like cancellations.
   */
  override fun onError(context: Context, uploadInfo: UploadInfo?, response: ServerResponse?, e: Exception?) {
    Log.d(logTag,
        "Upload ${uploadInfo?.uploadId} encountered error: ${e?.message}")

    onCancelled(context, uploadInfo)
  }

  /**
   * Sends a save-error analytics event labelled by resource kind.
   */
  fun recordSaveError() {
    val analyticsEvent = AnalyticsTracker.newEventBuilder().setCategory("Resources")
        .setAction(if (TeamResourceHelper.isLinkType(resourceType))
          "Team Resources - Links - Save Error"
        else
          "Team Resources - Documents - Save Error")

    analyticsEvent.sendHitInContext(this)
  }

  /**
   * Sends a saved event whose label counts creates, updates and server deletes at the moment of
   * finishing.
   */
  fun recordSaved() {
    val analyticsEvent = AnalyticsTracker.newEventBuilder().setCategory("Resources")
        .setAction(if (TeamResourceHelper.isLinkType(resourceType))
          "Team Resources - Links - Saved"
        else
          "Team Resources - Documents - Saved")
        .setLabel(String.format("Created: %s, Updated: %s, Deleted: %s",
            resourcesToCreate.size, getResourcesToUpdate().size, getResourcesToDelete().size))

    analyticsEvent.sendHitInContext(this)
  }

  fun getPendingUploads(): ArrayList<FileForDocumentUpload> = pendingUploads

  fun getResourcesToCreate(): ArrayList<TeamResource> = resourcesToCreate

  /**
   * Server deletes: resourcesToDelete passed through TeamResourceHelper.withoutNewResources. The
   * save task, quota checks and menu all read this list.
   */
  fun getResourcesToDelete(): ArrayList<TeamResource> = TeamResourceHelper.withoutNewResources(resourcesToDelete)

  /**
   * Updates to send, computed by TeamResourceHelper.filterModifiedResources from the raw edits,
   * the creates and the server deletes.
   */
  fun getResourcesToUpdate(): ArrayList<TeamResource> = TeamResourceHelper.filterModifiedResources(resourcesToUpdate, resourcesToCreate, getResourcesToDelete())

  /**
   * A value of -1 means the form is adding, not editing.
   */
  fun getEditingIndex(): Int = editingIndex

}


/** The logging tag of this screen. */
private val AddOrEditTeamResourcesActivity.logTag: String
  get() = getClassName()

/** Sets a background drawable or colour without losing the view's padding. */
private fun View.setBackgroundKeepPadding(resourceId: Int) = ViewHelpers.setBackgroundKeepPadding(this, resourceId)

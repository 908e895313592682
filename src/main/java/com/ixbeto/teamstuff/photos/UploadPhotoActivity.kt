/*
 * Runs a photo upload wizard: the user picks a team, chooses images from the system picker,
 * optionally attaches an event, a title and a description, then uploads. onCreate requests member
 * limits and teams at the same time, and whichever reply arrives second opens the picker;
 * onActivityResult copies the picked images into local files held in selectedPaths and
 * selectedUris. The complete action calls startUpload, which creates one photo job to get a batch
 * ID, creates jobs for the other files in parallel, then starts one PUT upload per successful job.
 * Upload-service callbacks map upload IDs back to paths through fileNames, update uploadInfos and
 * cancelledPaths, and switch to FINISHED once every started upload has ended. The step field
 * drives both the header views (through applyStep) and the grid adapter, so each step change is
 * followed by an adapter refresh and a menu invalidation.
 */
package com.ixbeto.teamstuff.photos

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.text.format.DateUtils
import android.text.format.Formatter
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.dialogs.ProDialogs
import com.ixbeto.teamstuff.model.MemberLimits
import com.ixbeto.teamstuff.model.Team
import com.ixbeto.teamstuff.model.data.Event
import com.ixbeto.teamstuff.model.ui.internationalTime
import com.ixbeto.teamstuff.service.helper.ParallelJobTask
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback
import com.ixbeto.teamstuff.service.request.PhotoJobRequest
import com.ixbeto.teamstuff.service.resources.MemberService
import com.ixbeto.teamstuff.service.resources.PhotoService
import com.ixbeto.teamstuff.service.resources.TeamService
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.service.response.teamstuff.PhotoJobResponse
import com.ixbeto.teamstuff.service.response.teamstuff.TeamsResponse
import com.ixbeto.teamstuff.ui.CircleItemPicker
import com.ixbeto.teamstuff.ui.RecyclerView.GridSpacingDecoration
import com.ixbeto.teamstuff.ui.ToastHelper
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog
import com.ixbeto.teamstuff.util.ActivityNavigator
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.BidirectionalLinkedMap
import com.ixbeto.teamstuff.util.AppCleanup
import com.ixbeto.teamstuff.util.PairMaps
import com.ixbeto.teamstuff.util.Preferences
import com.ixbeto.teamstuff.util.ViewHelpers
import com.ixbeto.teamstuff.util.getClassName
import com.ixbeto.teamstuff.util.inflateView
import com.ixbeto.teamstuff.util.runThenFalse
import com.ixbeto.teamstuff.util.runThenTrue
import com.ixbeto.teamstuff.util.sendHitInContext
import com.ixbeto.teamstuff.util.setVisibleOrGone
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import kotlinx.android.synthetic.main.activity_upload_photo.*
import kotlinx.android.synthetic.main.item_uploading_photo.view.*
import android.content.Context
import net.gotev.uploadservice.BinaryUploadRequest
import net.gotev.uploadservice.ServerResponse
import net.gotev.uploadservice.UploadInfo
import net.gotev.uploadservice.UploadNotificationConfig
import net.gotev.uploadservice.UploadStatusDelegate
import java.io.File
import kotlin.math.min

/**
 * Photo upload screen that moves through PICK_TEAM, NORMAL, UPLOADING and FINISHED. It also
 * implements the callbacks that the upload service reports to through UploadStatusDelegate.
 */
open class UploadPhotoActivity : AppCompatActivity(), NoTeamsDialog.NoTeamsListener, UploadStatusDelegate {
    /**
     * PICK_TEAM dims the grid and disables the event and description groups until a team is
     * chosen; NORMAL allows editing and completing; UPLOADING and FINISHED hide the editing
     * controls and show progress or the result.
     */
    enum class UploadStep {
        PICK_TEAM, NORMAL, UPLOADING, FINISHED
    }

    val progressDialog: AsyncProgressDialog by lazy {
        AsyncProgressDialog(this)
    }

    val lang: TranslationManager by lazy {
        TranslationManager.getInstance(this)
    }

    /**
     * Set only when getTeams returns a non-empty list; together with memberLimits it makes sure
     * the picker opens only after both startup requests have succeeded.
     */
    var teamsLoaded = false
    /**
     * True from openPicker until the picker result comes back, so onStart and the two startup
     * callbacks cannot launch a second picker while one is open.
     */
    var pickerLaunched = false
        private set

    /**
     * Upper bound for this session. After member limits load it is replaced by min(remaining
     * allowance, batch size limit), so it can drop to zero or below; the adapter and getItemCount
     * treat any value <= 0 as "no room left".
     */
    var maxPhotos = 50
    var memberLimits: MemberLimits? = null

    private val maxBatchSize = 50
    /**
     * A picked URI is kept only if its resolved type is one of these; anything else is dropped
     * with a toast and an analytics event.
     */
    private val allowedMimeTypes = arrayOf("image/jpeg", "image/jpg", "image/png")

    /**
     * Keyed by local file path. startUpload sets each entry to false, and an entry becomes true
     * when job creation fails, the upload errors or the upload is cancelled. The adapter shows the
     * red error icon for true entries only during UPLOADING and FINISHED.
     */
    val cancelledPaths = mutableMapOf<String, Boolean>()
    private var step = UploadStep.PICK_TEAM

    /**
     * Alpha used to dim the whole grid in PICK_TEAM, and single images while they upload or after
     * they have failed.
     */
    val pickerAlpha = 0.3f

    var team: Team? = null
    var event: Event? = null
        private set
    var descriptionTitle: String? = null
        private set
    var descriptionText: String? = null
        private set

    /**
     * These two lists run in parallel: a URI is added only after its file copy succeeds, so index
     * i in both refers to the same image. startUpload relies on this when it names each job from
     * selectedUris with the same index it uses for files.
     */
    val selectedPaths = mutableListOf<String>()
    val selectedUris = mutableListOf<Uri>()

    /**
     * Set by startUpload; onCompleted reports elapsed time from this to analytics for each
     * finished upload.
     */
    private var uploadStartTime = 0L

    /**
     * Maps the upload ID returned by startUpload to its local path. It is replaced all at once
     * after every job has been created. Its values are the set that showFinishedOnceAllEnded
     * checks, so only uploads that were actually started count toward finishing.
     */
    var fileNames: BidirectionalLinkedMap<String, String> = BidirectionalLinkedMap()
    /**
     * Latest UploadInfo per path. Its size is the "of n" total in the progress line, and its
     * entries at 100 percent are the uploaded count.
     */
    val uploadInfos: MutableMap<String, UploadInfo?> = mutableMapOf()

    /**
     * Stores the step before touching views, because the adapter reads step when it is refreshed
     * afterwards. FINISHED leaves the team picker and editing groups alone, so they stay hidden
     * from UPLOADING; PICK_TEAM only dims and disables and does not hide the picker.
     */
    private fun applyStep(newStep: UploadStep) {
        step = newStep
        when (step) {
            UploadStep.UPLOADING -> {
                // With 12 selected paths the title reads as uploading 12 items and the counter as
                // 0 of 12, until onProgress replaces the counter.
                uploadingTitle.setFormattedText(R.string.uploading_n_items, selectedPaths.size.toString())
                itemsUploaded.setFormattedText(R.string.n_of_n_uploaded, 0.toString(), selectedPaths.size.toString())

                itemsUploaded.setVisibleOrGone(true)
                uploadingText.setVisibleOrGone(true)
                uploadingTitle.setVisibleOrGone(true)
                teamPicker.setVisibleOrGone(false)
                subheader.setVisibleOrGone(false)
                eventAddGroup.setVisibleOrGone(false)
                descriptionAddGroup.setVisibleOrGone(false)

                proBadgeContainer.setVisibleOrGone(false)
            }
            UploadStep.FINISHED -> {
                // Uses the number of uploads that reported at least once, not the number selected,
                // so photos whose job creation failed are not counted.
                uploadingTitle.setFormattedText(R.string.n_items_uploaded, uploadInfos.size.toString())
                itemsUploaded.setVisibleOrGone(false)
                uploadingText.setVisibleOrGone(false)
                uploadFinishedLink.setVisibleOrGone(true)

                proBadgeContainer.setVisibleOrGone(false)
            }
            UploadStep.NORMAL -> {
                subheader.setVisibleOrGone(true)
                teamPicker.setVisibleOrGone(true)
                eventAddGroup.setVisibleOrGone(true)
                descriptionAddGroup.setVisibleOrGone(true)
                itemsUploaded.setVisibleOrGone(false)
                uploadingText.setVisibleOrGone(false)
                uploadingTitle.setVisibleOrGone(false)

                photosRecycler.alpha = 1.0f

                ViewHelpers.setEnabledRecursive(true, eventAddGroup)
                ViewHelpers.setEnabledRecursive(true, descriptionAddGroup)

                eventAddGroup.isEnabled = true
                descriptionAddGroup.isEnabled = true
            }
            UploadStep.PICK_TEAM -> {
                subheader.setVisibleOrGone(false)

                photosRecycler.alpha = pickerAlpha

                ViewHelpers.setEnabledRecursive(false, eventAddGroup)
                ViewHelpers.setEnabledRecursive(false, descriptionAddGroup)

                eventAddGroup.isEnabled = false
                descriptionAddGroup.isEnabled = false
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.form_action_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The complete action shows only in NORMAL with at least one photo. Every place that changes
     * step or the selection calls supportInvalidateOptionsMenu so this check runs again.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(R.id.action_complete)?.isVisible =
                step == UploadStep.NORMAL && selectedPaths.isNotEmpty()

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> finish()
            // Uploads the whole current selection; the menu rule above ensures it is non-empty
            // here.
            R.id.action_complete -> startUpload(selectedPaths)
            else -> super.onOptionsItemSelected(item)
        }

        return true
    }

    /**
     * Sends one timing hit per completed upload, measured from uploadStartTime, then reuses
     * onProgress so the final info is stored and the completion check runs.
     */
    override fun onCompleted(context: Context?, info: UploadInfo?, response: ServerResponse?) {
        Log.d(this.getClassName(), "Upload ${info?.uploadId} completed")
        (AnalyticsTracker.newTimingBuilder()
                .setCategory("Photo Uploads")
                .setVariable("Photos Upload")
                .setValue(System.currentTimeMillis() - uploadStartTime)).sendHitInContext(this)
        onProgress(context, info)
    }

    override fun onProgress(context: Context?, info: UploadInfo?) {
        Log.d(this.getClassName(), "Upload ${info?.uploadId} uploaded ${info?.uploadedBytes} of ${info?.totalBytes}")
        // The upload ID is mapped to a path through fileNames, and the path to its grid position
        // through selectedPaths.
        val path = fileNames[info?.uploadId]
        val index = selectedPaths.indexOfFirst { it == path }

        uploadInfos[path.orEmpty()] = info

        adapter.notifyItemChanged(index)
        // Shows how many recorded entries have progressPercent == 100 out of all recorded entries.
        itemsUploaded.setFormattedText(R.string.n_of_n_uploaded,
                uploadInfos.values.count { it?.progressPercent == 100 }.toString(),
                uploadInfos.size.toString())

        // Runs after every progress report, so the last upload to reach 100 percent triggers the
        // switch to FINISHED.
        showFinishedOnceAllEnded()
    }

    override fun onCancelled(context: Context?, info: UploadInfo?) {
        Log.d(this.getClassName(), "Upload ${info?.uploadId} cancelled")
        // Same lookup as onProgress; the cell is redrawn so the adapter can show the error icon
        // for this path.
        val path = fileNames[info?.uploadId]
        val index = selectedPaths.indexOfFirst { it == path }

        cancelledPaths[path.orEmpty()] = true

        adapter.notifyItemChanged(index)
        showFinishedOnceAllEnded()
    }

    /** Moves to FINISHED once every started upload reports 100 or has failed. */
    private fun showFinishedOnceAllEnded() {
        // Example: started paths A, B and C; A at 100, B cancelled and C at 40 do not finish; when
        // C reports 100, every value passes and showFinished runs.
        if (fileNames.values.all { uploadInfos[it]?.progressPercent == 100 || cancelledPaths[it] == true })
            showFinished()
    }

    override fun onError(context: Context?, info: UploadInfo?, response: ServerResponse?, exception: Exception?) {
        Log.d(this.getClassName(), "Upload ${info?.uploadId} encountered error: ${exception?.message}")
        // An error is treated exactly like a cancellation: the path is marked and counts as ended.
        onCancelled(context, info)
    }

    /**
     * NoTeamsDialog.NoTeamsListener callback, used after the no-teams dialog is shown; it closes
     * the screen.
     */
    override fun onClose() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_photo)
        // Lets the grid scroll together with the surrounding scrollView instead of on its own.
        photosRecycler.isNestedScrollingEnabled = false
        photosRecycler.adapter = adapter
        photosRecycler.layoutManager = GridLayoutManager(this, 3)
        // The adapter is passed as the SpanProvider, so the decoration uses getSpanInfo to place
        // spacing per column.
        photosRecycler.addItemDecoration(GridSpacingDecoration(adapter, 3, 5))
        (photosRecycler.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // The chosen event comes back through onActivityResult under REQUEST_EVENT.
        eventAddGroup.setOnClickListener {
            val intent = Intent(this, EventPickerActivity::class.java)
            intent.putExtra(EventPickerActivity.teamIdExtra, team?.id)
            intent.putExtra(EventPickerActivity.eventIdExtra, event?.id)

            ActivityNavigator.startForResult(this, intent, REQUEST_EVENT)
        }

        // Sends the current title and text to the detail screen; the edited values return under
        // REQUEST_DETAILS.
        descriptionAddGroup.setOnClickListener {
            val intent = Intent(this, PhotoDetailActivity::class.java)
            intent.putExtra(PhotoDetailActivity.extraTitle, descriptionTitle)
            intent.putExtra(PhotoDetailActivity.extraDesc, descriptionText)

            ActivityNavigator.startForResult(this, intent, REQUEST_DETAILS)
        }

        uploadFinishedLink.setOnClickListener { finish() }

        // Starts dimmed and disabled until a team is picked through the listener below.
        applyStep(UploadStep.PICK_TEAM)

        val picker = teamPicker as CircleItemPicker<Team>

        // Choosing a team moves to NORMAL, and closing the picker without one returns to
        // PICK_TEAM; both refresh the menu.
        val helper = object : CircleItemPicker.ItemClickListener<Team?> {
            override fun onItemClick(team: Team?, view: View?) {
                applyStep(UploadStep.NORMAL)
                adapter.notifyDataSetChanged()

                // only clear the event if we picked a different team
                if (this@UploadPhotoActivity.team != team)
                    // The comparison must run before team is reassigned below, or it would always
                    // find the teams equal; title and text are kept and only the event is dropped.
                    updateDetails(descriptionTitle, descriptionText, null)

                this@UploadPhotoActivity.team = team

                supportInvalidateOptionsMenu()
            }

            override fun onPickerClosed() {
                applyStep(UploadStep.PICK_TEAM)

                supportInvalidateOptionsMenu()
            }
        }

        picker.setItemClickListener(helper)

        progressDialog.setMessage(lang.getString(R.string.loading))
        // The dialog is shown for both startup requests, and each success callback dismisses it.
        progressDialog.show()

        MemberService.getMemberLimits(this, true, object : TeamstuffCallback<MemberLimits>() {
            override fun onSuccess(response: ServiceResponse<MemberLimits>?) {
                memberLimits = response?.result
                memberLimits?.limits?.apply {
                    // Example: upload limit 25, count 20, batch limit 50 gives remaining 5 and
                    // maxPhotos 5; a count of 30 gives -5, which leaves no room.
                    val remaining = photoUploadLimit - photoUploadCount
                    maxPhotos = min(remaining, batchSizeLimit)
                }

                progressDialog.dismiss()

                // Opens the picker only if the teams reply has already arrived; otherwise the
                // teams callback opens it. With no room left, the grid is refreshed so the limit
                // cell shows.
                if (!pickerLaunched && maxPhotos > 0 && teamsLoaded && selectedPaths.isEmpty())
                    openPicker()
                else if (maxPhotos <= 0)
                    adapter.notifyDataSetChanged()
            }

            override fun onFailure(response: ServiceResponse<MemberLimits>?) {
                ToastHelper.showShortToast(this@UploadPhotoActivity, R.string.generic_error_message)
                finish()
            }
        })

        progressDialog.show()

        TeamService.getTeams(this, false, object : TeamstuffCallback<TeamsResponse>() {
            override fun onSuccess(response: ServiceResponse<TeamsResponse>) {
                progressDialog.dismiss()

                val teams = response.result?.teams

                if (teams != null && teams.isNotEmpty()) {
                    teamsLoaded = true

                    (teamPicker as CircleItemPicker<Team>).setItemAdapter(CircleItemPicker.CircleItemAdapter(teams))

                    // Mirror of the member-limits check: memberLimits not null means that reply
                    // has already arrived, so whichever reply comes second opens the picker.
                    if (!pickerLaunched && memberLimits != null && maxPhotos > 0 && selectedPaths.isEmpty())
                        openPicker()
                } else
                    NoTeamsDialog.Companion.newInstance().show(supportFragmentManager, NoTeamsDialog.Companion.getClassName())
            }

            override fun onFailure(response: ServiceResponse<TeamsResponse>?) {
                progressDialog.dismiss()
                ToastHelper.showShortToast(this@UploadPhotoActivity, R.string.retrieval_error)
                finish()
            }
        })
    }

    /**
     * Stores all three values and redraws both cards; a card gets the highlighted background when
     * it holds a value and the bordered one when it is empty.
     */
    fun updateDetails(title: String?, text: String?, event: Event?) {
        this.descriptionTitle = title
        this.descriptionText = text
        this.event = event

        if (event != null) {
            ViewHelpers.setBackgroundKeepPadding(eventAddGroup, R.drawable.bg_darkgray_highlight_rounded)
            // An event with eventType 0 is titled "vs" plus its opposition; any other type uses
            // the event name.
            eventAddTitle.text =
                    if (event.eventType == 0)
                        "" + "${lang.getString(R.string.vs)} ${event.opposition}"
                    else
                        event.name

            // Shows weekday, date and year; without an international time it formats time 0.
            eventAddDescription.text = DateUtils.formatDateTime(this, event.internationalTime()?.time
                    ?: 0.toLong(), DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_SHOW_WEEKDAY)
        } else {
            ViewHelpers.setBackgroundKeepPadding(eventAddGroup, R.drawable.bg_rounded_border_white)
            eventAddTitle.text = lang.getString(R.string.upload_photo_add_event)
            eventAddDescription.text = lang.getString(R.string.upload_photo_add_event_desc)
        }

        // Highlighted when either the title or the text is set.
        ViewHelpers.setBackgroundKeepPadding(descriptionAddGroup,
                if (descriptionTitle == null && descriptionText == null)
                    R.drawable.bg_rounded_border_white
                else
                    R.drawable.bg_darkgray_highlight_rounded)

        descriptionAddTitle.text = descriptionTitle ?: lang.getString(R.string.upload_photo_add_description)
        descriptionAddDescription.text = descriptionText
                ?: lang.getString(R.string.upload_photo_add_description_desc)
    }

    override fun onStart() {
        super.onStart()

        // Reopens the picker when the user returns with nothing selected, but only after limits
        // are known and some room is left.
        if (selectedPaths.isEmpty() && memberLimits != null && !pickerLaunched && maxPhotos - selectedPaths.size > 0)
            openPicker()
    }

    override fun onResume() {
        super.onResume()

        AnalyticsTracker.trackScreen("Upload Wizard", this)
    }

    fun openPicker() {
        // The flag is set before launching, so callbacks arriving while the picker is open do not
        // start it again.
        pickerLaunched = true

        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)

        startActivityForResult(intent, REQUEST_PICK_PHOTOS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        when (requestCode) {
            REQUEST_PICK_PHOTOS -> {
                // Cleared whatever the result, so the picker can open again later.
                pickerLaunched = false

                if (resultCode == Activity.RESULT_OK) {
                    val uri = intent?.data
                    // A single selection arrives in data and a multiple selection in clipData;
                    // with neither, the list is empty.
                    val uris = if (uri != null)
                        listOf(uri)
                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && intent?.clipData != null) {
                        val clipData = intent.clipData

                        val uris = mutableListOf<Uri>()

                        for (i in 0 until clipData.itemCount)
                            uris.add(clipData.getItemAt(i).uri)

                        uris
                    } else
                        listOf()

                    // if we added too many, complain and cut some off
                    var cappedUris = if (uris.size > maxPhotos - selectedPaths.size) {
                        // Example: maxPhotos 25 with 20 selected and 8 picked shows a toast and
                        // keeps the first 5.
                        ToastHelper.showLongToast(this, R.string.too_many_photos_error)
                        uris.take(maxPhotos - selectedPaths.size)
                    } else
                        uris

                    // check for mime types
                    if (cappedUris.any {
                                // Uses the content resolver type, and falls back to the extension
                                // taken from the URI string when the resolver gives none.
                                val type = contentResolver.getType(it) ?: MimeTypeMap.getFileExtensionFromUrl(it.toString())
                                type !in allowedMimeTypes
                            }) {
                        ToastHelper.showShortToast(this, R.string.photo_mime_type_error)
                        // Filters with the same test a second time and sends an analytics event
                        // with each rejected type.
                        cappedUris = cappedUris.filter {
                            val type = contentResolver.getType(it) ?: MimeTypeMap.getFileExtensionFromUrl(it.toString())

                            if (type !in allowedMimeTypes)
                                AnalyticsTracker.newEventBuilder()
                                        .setCategory("Photos")
                                        .setAction("Invalid MimeType")
                                        .setLabel(type)
                                        .sendHitInContext(this)

                            type in allowedMimeTypes
                        }
                    }

                    for (uri in cappedUris) {
                        // create a file for this file
                        val error = try {
                            // AppCleanup.getFile makes a local file for the URI, and its absolute
                            // path is added. If this throws, the exception is logged and error
                            // becomes true, so the URI is left out of selectedUris too.
                            runThenFalse {
                                selectedPaths.add(AppCleanup.getFile(uri, this).absolutePath)
                            }
                        } catch (e: java.lang.Exception) {
                            runThenTrue { Log.e(this.getClassName(), e.message, e) }
                        }

                        // keep the uris in step with the created files
                        if (!error)
                            selectedUris.add(uri)
                    }

                    photoCount.text = selectedPaths.size.toString()
                    // Total size of all selected files, not only the newly added ones, formatted
                    // as a short size string.
                    photoSize.text = Formatter.formatShortFileSize(this, selectedPaths.sumOf { File(it).length() })

                    adapter.notifyDataSetChanged()

                    supportInvalidateOptionsMenu()
                } else if (selectedPaths.isEmpty())
                    finish()
            }
            REQUEST_EVENT -> {
                if (resultCode == Activity.RESULT_OK) {
                    AnalyticsTracker.newEventBuilder()
                            .setCategory("Upload Wizard")
                            .setAction("Event Selected")
                            .sendHitInContext(this)

                    val event = intent?.getParcelableExtra<Event>(EventPickerActivity.resultEventExtra)
                    // Only an OK result changes the event; title and text are kept.
                    updateDetails(descriptionTitle, descriptionText, event)
                }
            }
            REQUEST_DETAILS -> {
                AnalyticsTracker.newEventBuilder()
                        .setCategory("Upload Wizard")
                        .setAction("Photo Details Changed")
                        .sendHitInContext(this)

                // Applied whatever the result code; a missing extra keeps the current value.
                updateDetails(
                        intent?.getStringExtra(PhotoDetailActivity.resultTitle) ?: descriptionTitle,
                        intent?.getStringExtra(PhotoDetailActivity.resultDesc) ?: descriptionText,
                        event
                )
            }
            else -> super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    /**
     * Precondition: files is non-empty and matches selectedUris index by index, because the first
     * job reads selectedUris[0].
     */
    fun startUpload(files: List<String>) {
        applyStep(UploadStep.UPLOADING)
        supportInvalidateOptionsMenu()

        adapter.notifyDataSetChanged()

        for (path in files)
            // Every path is explicitly false before any callback can arrive, so the adapter and
            // completion check see a defined state.
            cancelledPaths[path] = false

        uploadStartTime = System.currentTimeMillis()

        // we need to do the first upload now so that we can get the batch ID
        val conversionFile = AppCleanup.getName(this, selectedUris[0])

        // The first job is created without a batch ID; the batchId in its response is then passed
        // to every other job so they join the same batch.
        PhotoService.createPhotoTask(this, PhotoJobRequest(team?.id, null, event?.id,
                descriptionTitle, descriptionText, conversionFile), object : TeamstuffCallback<PhotoJobResponse>() {
            override fun onSuccess(response: ServiceResponse<PhotoJobResponse>?) {
                if (response == null)
                    return

                // Remaining files; empty when only one photo was chosen, in which case no parallel
                // jobs are registered.
                val filePaths = files.subList(1, files.size)

                // all but the first file
                object : ParallelJobTask() {
                    // Each job is keyed by this prefix plus its index in filePaths.
                    private val JOB_CREATE_PREFIX = "JOB_CREATE_PREFIX"

                    override fun registerJobs() {
                        // One callback is registered per remaining file before executeJobs hands
                        // them to the service calls.
                        filePaths.indices.forEach { callback<PhotoJobResponse>(JOB_CREATE_PREFIX + it) }
                    }

                    override fun executeJobs() {
                        filePaths.indices.forEach {
                            // Offset by one because filePaths starts at files[1], and selectedUris
                            // must be read at the same index as the file.
                            val file = AppCleanup.getName(this@UploadPhotoActivity, selectedUris[it + 1])
                            PhotoService.createPhotoTask(this@UploadPhotoActivity, PhotoJobRequest(team?.id,
                                    response.result.photo.batchId, event?.id, descriptionTitle, descriptionText, file),
                                    callback(JOB_CREATE_PREFIX + it))
                        }
                    }

                    override fun onResponse() {
                        // Responses are collected in file order, so index i matches filePaths[i].
                        val creationResponses = filePaths.indices.map { getResponse<PhotoJobResponse>(JOB_CREATE_PREFIX + it) }
                        val allUploadResponses = listOf(response) + creationResponses

                        // pair each creation response with its file path
                        val pathsAndResponses = allUploadResponses.zip(listOf(files[0]) +
                                filePaths)
                        // Files whose job creation failed are marked cancelled and their cells
                        // redrawn, so they show the error icon.
                        pathsAndResponses.filter { !it.first.isOkWithResult() }.forEach {
                            cancelledPaths[it.second] = true
                            adapter.notifyItemChanged(selectedPaths.indexOfFirst { p -> p == it.second })
                        }

                        val prepare = pathsAndResponses
                                .filter { it.first.isOkWithResult() }
                                .map {
                                    // Each successful job gets a PUT of the local file to its
                                    // uploadUrl, with one retry and this activity as the status
                                    // delegate; startUpload returns the upload ID.
                                    val request = BinaryUploadRequest(this@UploadPhotoActivity, it.first.result.uploadUrl)
                                            .setFileToUpload(it.second)

                                    val parameters = UploadNotificationConfig()
                                    parameters.setClearOnActionForAllStatuses(true)
                                    parameters.setRingToneEnabled(false as Boolean?)

                                    val id = request.setNotificationConfig(parameters)
                                            .setMaxRetries(1)
                                            .setMethod("PUT")
                                            .setDelegate(this@UploadPhotoActivity)
                                            .startUpload()

                                    Pair(id, it.second)
                                }

                        // Only started uploads enter fileNames, which is what the completion check
                        // iterates.
                        fileNames = PairMaps.toMap(prepare)

                        // Corrects the title from the selected count to the number of uploads
                        // actually started.
                        uploadingTitle.setFormattedText(R.string.uploading_n_items, fileNames.size.toString())

                        // Example: 5 files give 4 creation responses; if 3 uploads start, 4 + 1 -
                        // 3 = 2 and the toast reports 2 of 5 as failed. No toast appears for a
                        // single file.
                        if (creationResponses.isNotEmpty() && creationResponses.size + 1 - fileNames.size > 0) {
                            ToastHelper.showShortToast(this@UploadPhotoActivity,
                                    R.string.photo_upload_error_n_of_n,
                                    (creationResponses.size + 1 - fileNames.size).toString(),
                                    (creationResponses.size + 1).toString())
                        }
                    }
                }.execute()
            }

            // Failure of the first job stops the whole batch: the screen returns to NORMAL and
            // every path is marked cancelled. Those marks are not drawn in NORMAL, and the next
            // startUpload resets them to false.
            override fun onFailure(response: ServiceResponse<PhotoJobResponse>?) {
                ToastHelper.showShortToast(this@UploadPhotoActivity, R.string.generic_error_message)
                applyStep(UploadStep.NORMAL)
                adapter.notifyDataSetChanged()

                supportInvalidateOptionsMenu()

                for (key in cancelledPaths.keys)
                    cancelledPaths[key] = true
            }
        })
    }

    /**
     * Property initializers run when the activity is constructed, so the adapter already exists
     * when onCreate and the earlier methods use it.
     */
    val adapter = PhotoAdapter()

    fun showFinished() {
        AnalyticsTracker.newEventBuilder()
                .setCategory("Upload Wizard")
                .setAction("Uploaded Photos")
                .sendHitInContext(this)
        // Refreshing the whole grid removes the progress bars and keeps the error icons for failed
        // paths.
        applyStep(UploadStep.FINISHED)
        adapter.notifyDataSetChanged()
    }

    /**
     * Draws one cell per selected path, plus a trailing cell, counted by getItemCount, that is
     * either the add button or the limit notice.
     */
    inner class PhotoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), GridSpacingDecoration.SpanProvider {
        /**
         * Example: position 4 gives span 1 and column 1.
         */
        override fun getSpanInfo(position: Int): Pair<Int, Int> {
            // one span per item, column index within the 3 column grid
            return Pair(1, position % 3)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemView = holder?.itemView

            // handle image display
            val path = selectedPaths.getOrNull(position)
            // Positions inside selectedPaths draw a photo; any later position is the trailing
            // cell.
            if (path != null) {
                // Decodes at a reduced 400 by 400 size, and setOldController lets a recycled view
                // reuse its previous controller.
                val request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(File(path)))
                        .setResizeOptions(ResizeOptions(400, 400))
                        .build()

                val controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(itemView?.image?.controller)
                        .setImageRequest(request)
                        .build()

                itemView?.image?.controller = controller

                // A failure is shown only during upload steps, so cancelled flags left over from a
                // failed first job stay hidden in NORMAL.
                val imageFailed = (step == UploadStep.UPLOADING || step == UploadStep.FINISHED)
                        && (cancelledPaths[path] ?: false)

                // Shows 0 until the first report for this path arrives.
                val uploadProgress = uploadInfos[path]?.progressPercent ?: 0

                itemView?.errorText?.setVisibleOrGone(false)

                // The same errorIcon view is the red close mark here and the grey plus in the
                // trailing cell, so text, color and visibility are all reset on every bind.
                itemView?.errorIcon?.setText(getString(R.string.ic_notcoming_close))
                itemView?.errorIcon?.setTextColor(itemView.resources.getColor(R.color.teamstuff_red))
                itemView?.errorIcon?.setVisibleOrGone(imageFailed)

                itemView?.progress?.setVisibleOrGone((step == UploadStep.UPLOADING && !imageFailed))
                itemView?.progress?.progress = uploadProgress

                itemView?.image?.alpha = if (step == UploadStep.UPLOADING || imageFailed)
                    pickerAlpha
                else
                    1.0f

                // Replaces any click listener left from an earlier bind as the trailing cell,
                // because views are recycled.
                itemView?.setOnClickListener(NoOpClickListener)
            } else {
                itemView?.image?.setImageURI(null as String?)
                itemView?.progress?.setVisibleOrGone(false)

                // No room left: the limit text shows, and users without a Pro subscription also
                // see the badge outside upload steps.
                if (maxPhotos - selectedPaths.size <= 0) {
                    itemView?.errorText?.setVisibleOrGone(true)

                    val preferences = Preferences.getInstance(this@UploadPhotoActivity)
                    if (!preferences.isProSubscribed && step != UploadStep.UPLOADING && step != UploadStep.FINISHED) {
                        proBadgeContainer?.setVisibleOrGone(true)
                        proBadgeContainer?.setOnClickListener {
                            ProDialogs.newInstance(lang.getString(R.string.teamstuff_pro_photos_flavour),
                                    R.string.youve_reached_your_25_photo_limit, "Photos - Upload") {
                                if (it == ProDialogs.RESULT_UPGRADED) {
                                    finish()
                                    // After an upgrade, the screen restarts with its own intent so
                                    // the limits load again.
                                    startActivity(intent)
                                }
                            }.show(supportFragmentManager, ProDialogs.getClassName())
                        }
                    } else
                        proBadgeContainer?.setVisibleOrGone(false)
                } else {
                    itemView?.errorText?.setVisibleOrGone(false)
                    proBadgeContainer?.setVisibleOrGone(false)
                }

                itemView?.errorIcon?.setText(getString(R.string.ic_plus))
                itemView?.errorIcon?.setTextColor(itemView.resources.getColor(R.color.dustyGray))
                // The plus shows only in NORMAL with room left; in every other case the trailing
                // cell has no icon.
                itemView?.errorIcon?.setVisibleOrGone(step == UploadStep.NORMAL && maxPhotos - selectedPaths.size > 0)

                // In NORMAL, a tap opens the picker when there is room, or the Pro dialog for
                // users without a subscription once the limit is reached; other steps ignore the
                // tap.
                itemView?.setOnClickListener {
                    val preferences = Preferences.getInstance(this@UploadPhotoActivity)
                    if (step == UploadStep.NORMAL && maxPhotos - selectedPaths.size > 0)
                        openPicker()
                    else if (step == UploadStep.NORMAL && !preferences.isProSubscribed && maxPhotos - selectedPaths.size <= 0) {
                        ProDialogs.newInstance(lang.getString(R.string.teamstuff_pro_photos_flavour),
                                R.string.youve_reached_your_25_photo_limit, "Photos - Upload") {
                            if (it == ProDialogs.RESULT_UPGRADED) {
                                finish()
                                startActivity(intent)
                            }
                        }.show(supportFragmentManager, ProDialogs.getClassName())
                    }
                }

                // Once a team is picked, the outer scroll view scrolls to the bottom 200 ms after
                // the trailing cell is bound.
                if (team != null)
                    scrollView.postDelayed({
                        scrollView.fullScroll(android.view.View.FOCUS_DOWN)
                    }, 200L)
            }
        }

        override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Inflated without attaching to the parent, because RecyclerView attaches the view
            // itself.
            val view = group?.inflateView(R.layout.item_uploading_photo, false)

            return PhotoViewHolder(view)
        }

        override fun getItemCount(): Int {
            val paths = selectedPaths.size
            val maxAddSize = maxPhotos - paths
            // one extra slot for the add option while editing,
            // or for the limit notice once no more photos can be added
            val expansion = if ((step != UploadStep.UPLOADING && step != UploadStep.FINISHED)
                    || maxAddSize <= 0)
                1
            else
                0

            // Example: maxPhotos 25 with 25 selected in NORMAL gives 25 + 1 = 26. While uploading
            // 10 of 25 it gives 10. The count is never above maxPhotos + 1, with maxPhotos taken
            // as at least 0.
            return (paths + expansion).coerceAtMost(maxOf(maxPhotos, 0) + 1)
        }
    }

    /**
     * The non-null assertion throws if inflation returned null.
     */
    inner class PhotoViewHolder(view: android.view.View?) : RecyclerView.ViewHolder(view!!)

    /**
     * Used on photo cells so a tap does nothing.
     */
    private object NoOpClickListener : android.view.View.OnClickListener {
        override fun onClick(v: android.view.View?) {}
    }

    /**
     * Request codes that onActivityResult uses to tell apart the picker, event and detail results;
     * any other code goes to the superclass.
     */
    companion object {
        private const val REQUEST_PICK_PHOTOS = 6000
        private const val REQUEST_EVENT = 6017
        private const val REQUEST_DETAILS = 6019
    }
}

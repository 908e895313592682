/*
 * Lets the user change the attendance status of an event's roster entries by long-pressing a
 * member avatar and dropping it on a status group, then saves only the changed entries. onCreate
 * wires the drag listeners and splits the roster from the intent into four RosterAdapter buckets.
 * A drop calls moveEntryToStatus, which moves the entry between adapters and flags its index in
 * attendanceListInvalidationCache. saveAttendance later sends only the flagged entries in
 * parallel. Status 1 maps to the coming bucket, 0 to not coming, 2 to rostered off, and every
 * other value, including the -1 the listeners use, to unknown.
 */
package com.ixbeto.teamstuff.events.attendance

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.SparseBooleanArray
import android.view.DragEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator

import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.model.RosterEntry
import com.ixbeto.teamstuff.model.data.Event
import com.ixbeto.teamstuff.service.helper.ParallelJobTask
import com.ixbeto.teamstuff.service.resources.EventService
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog
import com.ixbeto.teamstuff.ui.image.CircleImageView
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.inflateView
import com.ixbeto.teamstuff.util.setGrayscale
import com.ixbeto.teamstuff.util.setVisibleOrGone
import com.ixbeto.teamstuff.util.sendHitInContext
import kotlinx.android.synthetic.main.activity_edit_attendance.*
import kotlinx.android.synthetic.main.item_edit_attendance_view.view.*

class EditAttendanceActivity : AppCompatActivity() {
    companion object {
        val attendanceExtraKey = "EXTRA_ATTENDANCE_DATA"
        val eventExtraKey = "EXTRA_EVENT_DATA"
    }

    // Keyed by index in attendanceList, where true means the entry's status was changed on this
    // screen. Unset indices read as false, and the constructor argument is only an initial
    // capacity.
    val attendanceListInvalidationCache: SparseBooleanArray by lazy { SparseBooleanArray(attendanceList.size) }
    // The adapters hold these same RosterEntry objects, so a status set in moveEntryToStatus shows
    // up both here and in the buckets.
    val attendanceList: List<RosterEntry> by lazy {
        intent.getParcelableArrayListExtra<RosterEntry>(attendanceExtraKey)
    }
    val event: Event by lazy { intent.getParcelableExtra<Event>(eventExtraKey) }

    val lang by lazy { TranslationManager.getInstance(this) }
    val progressDialog by lazy {
        AsyncProgressDialog(this).apply {
            setMessage(lang.getString(R.string.saving))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.form_action_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?) = when (item?.itemId) {
        R.id.action_complete -> {
            saveAttendance()
            true
        }
        android.R.id.home -> {
            finish()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    // Each changed entry becomes one job keyed by its position in rosterEntries as a string.
    // registerJobs registers a callback for each key, executeJobs hands that key's callback to the
    // matching update request, and onResponse reads each result back by the same key.
    fun saveAttendance() {
        progressDialog.show()

        // Picks out only entries whose index was flagged by moveEntryToStatus, so unchanged
        // members are never sent.
        val rosterEntries = attendanceList.filterIndexed { index, rosterEntry -> attendanceListInvalidationCache[index] }
        object : ParallelJobTask() {
            override fun registerJobs() {
                rosterEntries.indices.forEach { index -> callback<RosterEntry>(index.toString()) }
            }

            override fun executeJobs() {
                rosterEntries.indices.forEach { index ->
                    EventService.updateRosterEntry(
                            this@EditAttendanceActivity, rosterEntries[index],
                            callback(index.toString()))
                }
            }

            override fun onResponse() {
                progressDialog.dismiss()
                AnalyticsTracker.newEventBuilder()
                        .setCategory("Events")
                        .setAction("Attendance Changed")
                        .setLabel("Change Count")
                        .setValue(rosterEntries.size.toLong())
                        .sendHitInContext(this@EditAttendanceActivity)

                // One failed or empty response is enough to keep the screen open. The cache is not
                // cleared, so saving again resends every changed entry, including ones that
                // already succeeded.
                val hasErrorResults = rosterEntries.indices
                        .map { index -> getResponse<RosterEntry>(index.toString()) }
                        .any { response -> !response.isOkWithResult }
                if (hasErrorResults) {
                    Snackbar.make(comingBucket,
                            lang.getString(R.string.generic_error_message),
                            Snackbar.LENGTH_SHORT).show()
                } else {
                    // The result carries the whole roster with its updated statuses, not just the
                    // entries that were sent.
                    val resultIntent = Intent()
                    resultIntent.putParcelableArrayListExtra(attendanceExtraKey,
                            ArrayList(attendanceList))
                    setResult(Activity.RESULT_OK, resultIntent)
                    finish()
                }
            }
        }.execute()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_attendance)

        setupDragListeners()
        populateBuckets()
    }

    override fun onResume() {
        super.onResume()

        AnalyticsTracker.trackScreen("Event Attendance", this)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out_to_bottom)
    }

    // Matches the drag's clip label, which RosterViewHolder sets to the member id. Returns null
    // when no entry matches.
    fun findRosterEntry(event: DragEvent?) =
            attendanceList.firstOrNull { entry -> entry.memberId == event?.clipDescription?.label }

    // Status -1, or any value other than 0, 1 or 2, falls through to the unknown bucket.
    fun getBucketAdapter(status: Int) = when (status) {
        0 -> notComingAdapter
        1 -> comingAdapter
        2 -> rosteredOffAdapter
        else -> unknownAdapter
    }

    // The current adapter is looked up before attendanceStatus is overwritten, since afterwards
    // both lookups would return the target. For example, an entry with status 1 dropped on the
    // not-coming group is added to notComingAdapter, re-sorted by nickname and announced at its
    // sorted index. It is then removed from comingAdapter, and its attendanceList index is
    // flagged.
    fun moveEntryToStatus(entry: RosterEntry?, status: Int) {
        entry ?: return
        val currentAdapter = getBucketAdapter(entry.attendanceStatus)
        val targetAdapter = getBucketAdapter(status)
        entry.attendanceStatus = status

        // Both adapters are nullable fields that populateBuckets fills in, so each step is skipped
        // if its adapter is missing.
        if (targetAdapter != null) {
            targetAdapter.rosterList.add(entry)
            targetAdapter.rosterList.sortWith(compareBy<RosterEntry> { it.member.nickname })
            targetAdapter.notifyItemInserted(
                    targetAdapter.rosterList.indexOfFirst { newEntry ->
                        newEntry.memberId == entry.memberId
                    })
        }
        if (currentAdapter != null) {
            val currentIndex = currentAdapter.rosterList.indexOfFirst { newEntry ->
                newEntry.memberId == entry.memberId
            }
            currentAdapter.notifyItemRemoved(currentIndex)
            currentAdapter.rosterList.removeAt(currentIndex)
        }
        // Uses the index in attendanceList, not in any bucket, because saveAttendance filters
        // attendanceList by the same index.
        attendanceListInvalidationCache.put(attendanceList.indexOfFirst { newEntry ->
            newEntry.memberId == entry.memberId
        }, true)

        // Refreshes the counts and also hides a bucket that has just become empty.
        updateCounts()
    }

    // Only the groups accept drops. Buckets and the hint text just react visually to a drag in
    // progress, and every bucket scrolls horizontally.
    fun setupDragListeners() {
        comingGroup
                .setOnDragListener(GroupDragListener(1))
        unconfirmedGroup
                .setOnDragListener(GroupDragListener(-1))
        notComingGroup
                .setOnDragListener(GroupDragListener(0))
        rosteredOffGroup
                .setOnDragListener(GroupDragListener(2))
        comingBucket.setOnDragListener(BucketDragListener(1))
        unknownBucket.setOnDragListener(BucketDragListener(-1))
        notComingBucket
                .setOnDragListener(BucketDragListener(0))
        rosteredOffBucket
                .setOnDragListener(BucketDragListener(2))
        hintText
                .setOnDragListener(hintDragListener)

        comingBucket.setLayoutManager(
                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))
        unknownBucket.setLayoutManager(
                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))
        notComingBucket.setLayoutManager(
                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))
        rosteredOffBucket.setLayoutManager(
                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))
    }

    private var comingAdapter: RosterAdapter? = null
    private var notComingAdapter: RosterAdapter? = null
    private var rosteredOffAdapter: RosterAdapter? = null
    private var unknownAdapter: RosterAdapter? = null

    // Splits the roster by each entry's own status flags. An entry with a blank or null status
    // also lands in the unknown bucket, and each adapter gets its own mutable list.
    fun populateBuckets() {
        comingAdapter = RosterAdapter(attendanceList.filter { it.isAttending }.toMutableList())
        comingBucket.adapter = comingAdapter

        notComingAdapter = RosterAdapter(attendanceList.filter { it.isNotAttending }.toMutableList())
        notComingBucket.adapter = notComingAdapter

        rosteredOffAdapter = RosterAdapter(attendanceList.filter { it.isRosteredOff }.toMutableList())
        rosteredOffBucket.adapter = rosteredOffAdapter

        unknownAdapter = RosterAdapter(attendanceList.filter { it.isNoResponse || it.status.isNullOrBlank() }.toMutableList())
        unknownBucket.adapter = unknownAdapter

        updateCounts()
    }

    // Counts are read from the adapters, so they follow every insert and removal made by
    // moveEntryToStatus.
    fun updateCounts() {
        comingCount
                .setText(comingAdapter?.itemCount?.toString())
        unconfirmedCount
                .setText(unknownAdapter?.itemCount?.toString())
        notComingCount
                .setText(notComingAdapter?.itemCount?.toString())
        rosteredOffCount
                .setText(rosteredOffAdapter?.itemCount?.toString())

        comingBucket.setVisibleOrGone(
                (comingAdapter?.itemCount ?: 0) > 0)
        unknownBucket.setVisibleOrGone(
                (unknownAdapter?.itemCount ?: 0) > 0)
        notComingBucket.setVisibleOrGone(
                (notComingAdapter?.itemCount ?: 0) > 0)
        rosteredOffBucket.setVisibleOrGone(
                (rosteredOffAdapter?.itemCount ?: 0) > 0)
    }

    // Returning false on ACTION_DRAG_STARTED when the dragged entry already has this group's
    // status means the group takes no drop for that drag. It is dimmed to 0.3 so the user can see
    // that.
    inner class GroupDragListener(private val targetStatus: Int) : View.OnDragListener {
        // The group's icon is its first child
        fun firstChild(view: View?): View? = (view as? ViewGroup)?.getChildAt(0)

        override fun onDrag(v: View?, event: DragEvent?) = when (event?.action) {
            DragEvent.ACTION_DRAG_STARTED -> {
                val result = findRosterEntry(event)?.attendanceStatus != targetStatus
                if (!result) {
                    v?.animate()?.alpha(0.3f)
                }

                result
            }
            // Restores the group's opacity and its icon's scale and opacity at the end of any
            // drag.
            DragEvent.ACTION_DRAG_ENDED -> {
                v?.animate()?.alpha(1f)
                firstChild(v)?.animate()?.scaleX(1f)?.scaleY(1f)?.alpha(1f)
                true
            }
            // The icon grows to 1.4x with an overshoot while a drag hovers over the group, and
            // shrinks back on exit.
            DragEvent.ACTION_DRAG_ENTERED -> {
                firstChild(v)?.animate()?.scaleX(1.4f)?.scaleY(1.4f)
                        ?.setInterpolator(OvershootInterpolator())
                true
            }
            DragEvent.ACTION_DRAG_EXITED -> {
                firstChild(v)?.animate()?.scaleX(1f)?.scaleY(1f)
                true
            }
            // The only place a drop changes data. The entry is found again from the event's clip
            // label.
            DragEvent.ACTION_DROP -> {
                moveEntryToStatus(findRosterEntry(event), targetStatus)
                true
            }
            else -> true
        }
    }

    // Swaps the hint text to the drop hint while a drag runs and back to the drag hint when it
    // ends. Every action returns true.
    private val hintDragListener: (View, DragEvent?) -> Boolean = { view, event ->
        when (event?.action) {
            DragEvent.ACTION_DRAG_STARTED -> {
                (view as? TRTextView)?.setFormattedText(R.string.edit_attendance_drop_hint)
                true
            }
            DragEvent.ACTION_DRAG_ENDED -> {
                (view as? TRTextView)?.setFormattedText(R.string.edit_attendance_drag_hint)
                true
            }
            else -> true
        }
    }

    // Dims every bucket except the one holding the dragged entry. It always returns true but never
    // acts on ACTION_DROP, so moves happen only through the groups.
    inner class BucketDragListener(private val targetStatus: Int) : View.OnDragListener {
        override fun onDrag(v: View?, event: DragEvent?) = when (event?.action) {
            DragEvent.ACTION_DRAG_STARTED -> {
                val result = findRosterEntry(event)?.attendanceStatus != targetStatus
                if (result) {
                    v?.animate()?.alpha(0.2f)
                }
                true
            }
            DragEvent.ACTION_DRAG_ENDED -> {
                v?.animate()?.alpha(1f)
                true
            }
            else -> true
        }
    }

    // Draws one avatar: a border colored by status, grayscale when the status is 2, and a disabled
    // name color plus an out-of-action marker when the member is out of action at the event's
    // whistle time.
    inner class RosterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindEntry(rosterEntry: RosterEntry) {
            val profilePhotoView = itemView.profilePhoto
            profilePhotoView.setImageSource(rosterEntry.member)

            (profilePhotoView.imageLoader.imageView as CircleImageView)
                    .setBorderColorResource(rosterEntry.attendanceStatusColorResource)

            profilePhotoView.imageLoader.imageView.setGrayscale(rosterEntry.attendanceStatus == 2)

            val isOOA = rosterEntry.member.isOutOfAction(event.whistleTime.time)
            itemView.memberName.setTextColor(
                    resources.getColor(if (isOOA)
                        R.color.drawer_item_disabled_font
                    else
                        R.color.text_blue_on_black_selector))
            itemView.memberName.setText(
                    rosterEntry.member.getTeamNameOrNameOrNickname(event.team.id))
            itemView.outOfAction.setVisibleOrGone(isOOA)

            // The clip label is the member id, which findRosterEntry matches on. The listener
            // returns startDrag's result, so the long click counts as consumed only when a drag
            // actually started.
            itemView.setOnLongClickListener { view ->
                view.startDrag(ClipData(rosterEntry.memberId, arrayOf("text/plain"),
                        ClipData.Item(rosterEntry.memberId)),
                        View.DragShadowBuilder(this@RosterViewHolder.itemView), null, 0)
            }
        }
    }

    // Backed by a list that moveEntryToStatus changes directly and follows with notify calls.
    inner class RosterAdapter(val rosterList: MutableList<RosterEntry>) :
            RecyclerView.Adapter<RosterViewHolder>() {
        override fun getItemCount() = rosterList.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                RosterViewHolder(parent.inflateView(R.layout.item_edit_attendance_view, false))

        override fun onBindViewHolder(holder: RosterViewHolder, position: Int) {
            holder?.bindEntry(rosterList[position])
        }
    }
}

/*
 * Feeds a RecyclerView grid of photo thumbnails grouped into date sections, where each section is
 * one full-width header row followed by its photos, and one trailing row shows either loading or
 * an end-of-list footer. Photos enter through addPhotos, which records them in photoSet (keyed by
 * id) and files them into insertion-ordered buckets. Each bucket's key is a date computed from
 * referenceDate's day and week boundaries. sections points at that same map, and every position
 * lookup walks it with the same header-plus-photos offset arithmetic. Selection is stored per
 * photo id and read by PhotoViewHolder while binding, the grid decoration asks getSpanInfo for
 * each row's span and column, and the footer reads memberLimits and stored preferences.
 */
package com.ixbeto.teamstuff.photos

import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.text.format.DateUtils
import android.util.SparseBooleanArray
import android.view.View
import android.view.ViewGroup
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.model.MemberLimits
import com.ixbeto.teamstuff.model.Photo
import com.ixbeto.teamstuff.ui.RecyclerView.GridSpacingDecoration
import com.ixbeto.teamstuff.ui.RecyclerView.HeaderViewHolder
import com.ixbeto.teamstuff.ui.Selection
import com.ixbeto.teamstuff.util.DistinctList
import com.ixbeto.teamstuff.util.Preferences
import com.ixbeto.teamstuff.util.inflateView
import com.ixbeto.teamstuff.util.letPairValues
import com.ixbeto.teamstuff.util.setVisibleOrGone
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeController
import com.facebook.imagepipeline.request.ImageRequestBuilder
import kotlinx.android.synthetic.main.item_photo_thumb.view.*
import kotlinx.android.synthetic.main.item_photos_end_of_list.view.*
import java.util.Calendar
import java.util.Date

class PhotoAdapter(private val width: Int, val listener: PhotoListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), GridSpacingDecoration.SpanProvider, Selection.ItemSource<Photo> {
    private val fullWidth : Int
    private val thumbWidth : Int
    init {
            fullWidth = width
            // Integer division drops any remainder: width 1082 gives thumbWidth 270, and four
            // thumbnails cover 1080 of it.
            thumbWidth = width / columns
    }

    /**
     * Day and week boundaries that dateBucketer compares against and that header binding matches
     * keys to; only the referenceDate setter writes todayStart and weekStart.
     */
    var todayStart : Calendar = Calendar.getInstance()
        private set
    var weekStart : Calendar = Calendar.getInstance()
        private set
    var monthStart : Calendar = Calendar.getInstance()
        private set

    /**
     * Its initializer does not run the setter, so the init block below assigns it again to compute
     * the boundaries.
     */
    var referenceDate: Calendar = Calendar.getInstance()
        set(value) {
            field = value
            // Truncates to midnight of the reference day; weekStart is then seven days before that
            // midnight, so a reference at 15:30 gives a week boundary at 00:00 seven days earlier.
            todayStart = (referenceDate.clone() as Calendar).apply {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            weekStart = (todayStart.clone() as Calendar).apply {
                add(Calendar.DAY_OF_YEAR, -7)
            }
        }

    /**
     * The Member limits object, should contain information regarding upload counts and upload max.
     */
    var memberLimits: MemberLimits? = null
        set(value) {
            field = value
            // The footer is always the last row, so only that row is rebound to show the new
            // limits.
            notifyItemChanged(itemCount - 1)
        }

    /**
     * Determines which bucket the photo with the given date should be placed in, based on some date
     * ranges relative to the reference date.
     */
    private val dateBucketer: (Photo)-> Date = {
        val createdAt = it.createdAt
        when {
            // Branches run newest-first, so a photo gets the first boundary at or before its
            // createdAt; today and week keys are the boundary times themselves, which lets
            // onBindViewHolder recognise them by equality.
            createdAt > todayStart.time || createdAt == todayStart.time -> {
                todayStart.time
            }
            createdAt > weekStart.time || createdAt == weekStart.time -> {
                weekStart.time
            }
            createdAt > monthStart.time || createdAt == monthStart.time -> {
                monthStart.time
            }
            else -> {
                // Older photos get a per-month key: a photo created on the 17th at 15:42 maps to
                // the 1st of that month at 00:00:00.000, so that month's photos share one section.
                Calendar.getInstance().apply {
                    time = createdAt
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                    set(Calendar.DAY_OF_MONTH, 1)
                }.time
            }
        }
    }

    /**
     * Runs after the boundary fields exist and goes through the setter, which the property
     * initializer does not.
     */
    init {
        referenceDate = Calendar.getInstance()
    }

    /**
     * The Boolean result of add decides in addPhotos whether a photo is bucketed, so a photo whose
     * add returns false gets no row.
     */
    private val photoSet = DistinctList<Photo, Int>({ it.id })

    /** Every loaded photo, in load order. */
    fun getPhotoSet(): List<Photo> = photoSet
    /**
     * A LinkedHashMap keeps sections in the order their first photo arrived, not sorted by date,
     * and rows are laid out in that order.
     */
    private val buckets = linkedMapOf<Date, MutableList<Photo>>()
    /**
     * After addPhotos this is the same map object as buckets, not a copy, so later edits to
     * buckets show through it.
     */
    private var sections : Map<Date, List<Photo>> = emptyMap()

    /**
     * Array used to keep track of which photos are selected.
     */
    private val selectedItems = SparseBooleanArray()

    /**
     * Clear each and every item selected.
     */
    fun deselectAll() {
        (0..selectedItems.size() - 1).filter { selectedItems.valueAt(it) }.forEach {
            // put on an existing key only overwrites the value, so size and index order stay fixed
            // and keyAt(it) still names the same photo. Entries stay as false, which is why
            // hasSelection searches for a true value instead of checking size.
            selectedItems.put(selectedItems.keyAt(it), false)
            val position = positionOf(selectedItems.keyAt(it))
            // -1 means the photo is in no section, so there is no row to refresh.
            if (position != -1) notifyItemChanged(position)
        }
    }

    /**
     * Each header takes one position: with sections of 3 and 2 photos, the second section's first
     * photo sits at 3 + 1 + 0 + 1 = 5.
     */
    private fun positionOf(id: Int): Int {
        var offset = 0
        for ((k, v) in sections) {
            val index = v.indexOfFirst { it.id == id }
            if (index != -1) return offset + index + 1
            offset += v.size + 1
        }
        return -1
    }

    /**
     * Check if at least one photo currently is selected (valueIndex != -1).
     */
    override val hasSelection: Boolean
        get() = selectedItems.indexOfValue(true) != -1

    /**
     * Returns the selected photos.
     */
    override val items: List<Photo>
        get() = photoSet.filter { selectedItems[it.id, false] }

    /**
     * Returns the amount of selected photos.
     */
    override val selectedCount: Int
        get() = (0..selectedItems.size() - 1).count { selectedItems.valueAt(it) }

    /**
     * Selection is keyed by photo id, so it follows the photo if rows shift.
     */
    override fun isSelected(photo: Photo, position: Int): Boolean {
        return selectedItems[photo.id, false]
    }

    override fun setSelected(photo: Photo, position: Int, selected: Boolean) {
        selectedItems.put(photo.id, selected)
        // The position comes from the caller, and only that row is rebound.
        notifyItemChanged(position)
    }

    /**
     * Checks if there are more pages to be fetched.
     * Each page can be identified by the page number and the page count.
     * If the page count > current page, there's more pages.
     */
    var pageCount: Int = 0
    var currentPage: Int = 0
    /**
     * currentPage is treated as zero-based: with pageCount 3, currentPage 1 gives 2 < 3 so more
     * remain, while currentPage 2 gives none.
     */
    fun hasMorePages(): Boolean {
        return currentPage + 1 < pageCount
    }

    /**
     * Resets the adapter, removing all contents and counters.
     * Also resets the reference Date used to identify which bucket a photo belongs to.
     */
    fun reset() {
        photoSet.clear()
        buckets.clear()
        // Positions are computed from sections, so it must be emptied along with buckets.
        sections = emptyMap()
        pageCount = 0
        currentPage = 0
        // Assigning runs the setter, so photos added afterwards are bucketed against the current
        // day and week.
        referenceDate = Calendar.getInstance()
    }

    /**
     * Using the photo date range bucketing, appends the image into a bucket, based on the photo creation date.
     */
    fun addPhotos(photos: List<Photo>) {
        // Boundaries are read at call time, and each bucket keeps photos in arrival order.
        photos.forEach { photo ->
            if(photoSet.add(photo)) {
                val date = dateBucketer.invoke(photo)
                buckets.getOrPut(date) { mutableListOf() }.add(photo)
            }
        }
        // Re-points sections at buckets; no change notification is sent here.
        sections = buckets
    }

    fun removePhoto(photo: Photo) {
        photoSet.remove(photo)
        var offset = 0
        for((k, v) in buckets) {
            val photoIndex = v.indexOfFirst { it.id == photo.id }
            if(photoIndex != -1) {
                v.removeAt(photoIndex)
                // The +1 skips this bucket's header, and offset already covers all earlier buckets
                // with their headers.
                notifyItemRemoved(offset + photoIndex + 1)
                return
            }
            offset += (v.size + 1)
        }
        sections = buckets
    }

    fun replacePhoto(photo: Photo) {
        var offset = 0
        for((k, v) in buckets) {
            val photoIndex = v.indexOfFirst { it.id == photo.id }
            if(photoIndex != -1) {
                // Matching is by id, so the new instance takes the old one's slot and row.
                v[photoIndex] = photo
                notifyItemChanged(offset + photoIndex + 1)
                return
            }
            offset += (v.size + 1)
        }
        sections = buckets
    }

    /**
     * For width 1080, header, loading and end-of-list rows span 1080 and photos 270.
     */
    fun getSpanSize(position: Int): Int {
        val itemViewType = getItemViewType(position)
        return when {
            itemViewType == TYPE_HEADER -> fullWidth
            itemViewType == TYPE_LOADING -> fullWidth
            itemViewType == TYPE_END_OF_LIST -> width
            else -> thumbWidth
        }
    }

    /**
     * Returns span size and column index, with the column restarting at 0 in each section because
     * every header fills a row. With width 1080, a photo at position 6 in a section starting at 0
     * is in column (6 - 1) % (1080 / 270) = 1. The trailing row yields null.
     */
    override fun getSpanInfo(position: Int): Pair<Int, Int>? {
        var offset = 0
        for((k, v) in sections) {
            if(position == offset) { //header
                return Pair(getSpanSize(position), 0)
            }
            if(offset + 1 <= position && offset + v.size >= position) { //picture
                // The pre-increment only skips the header; offset is not used after returning.
                return Pair(getSpanSize(position), (((position-(++offset)) % (width/getSpanSize(position)))))
            }
            offset += v.size+1
        }
        return null
    }

    /**
     * Returns null for headers and the trailing row.
     */
    fun getPhotoAt(position: Int): Photo? {
        var offset = 0
        for((k, v) in sections) {
            if(offset + 1 <= position && offset + v.size >= position) { //picture
                return v[(position-(++offset))]
            }
            offset += v.size+1
        }
        return null
    }

    /**
     * The range includes the header itself, so a header and each of its photos return the same
     * bucket, which header binding uses for its title.
     */
    fun getBucketAt(position: Int): Pair<Date, List<Photo>>? {
        var offset = 0
        for((k, v) in sections) {
            if(offset <= position && offset + v.size >= position) {
                return Pair(k, v)
            }
            offset += v.size+1
        }
        return null
    }

    /**
     * Anything past the last section is the single trailing row: loading while more pages remain,
     * otherwise the end-of-list footer.
     */
    override fun getItemViewType(position: Int): Int {
        var offset = 0
        for((k, v) in sections) {
            if(position == offset) { //header
                return TYPE_HEADER
            }
            if(offset + 1 <= position && offset + v.size >= position) { //picture
                return TYPE_ITEM
            }
            offset += v.size+1
        }
        if(hasMorePages()) {
            return TYPE_LOADING
        }
        return TYPE_END_OF_LIST
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {
            is PhotoViewHolder -> {
                getBucketAt(position).letPairValues(getPhotoAt(position)) { _, photo ->
                    holder.bind(photo, position, listener)
                }
            }
            is HeaderViewHolder -> {
                getBucketAt(position)?.apply {
                    // The when compares Date values by equality against fresh Dates from the
                    // boundaries; month keys fall to the else branch and format as month and year
                    // without a day.
                    holder.header.text = when(first) {
                        todayStart.time ->     holder.header.lang.getString(R.string.today)
                        weekStart.time ->      holder.header.lang.getString(R.string.last_seven_days)
                        else ->                DateUtils.formatDateTime(holder.itemView.context, first.time, DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_NO_MONTH_DAY)
                    }
                }
            }
            is EndOfListViewHolder -> {
                holder.bindFooter()
            }
        }
    }

    override fun getItemCount(): Int {
        // Each section adds one header plus its photos: sections of 3 and 2 give 2 + 5 = 7, and
        // the trailing row makes 8.
        val parts = sections.size + sections.values.fold(0) { acc, prev -> acc + prev.size }
        // With no photos and no more pages the count is 0, so neither footer nor loading row
        // shows.
        return parts + if(hasMorePages() || !photoSet.isEmpty()) { 1 } else { 0 }
    }

    override fun onCreateViewHolder(group: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return when(i) {

            TYPE_ITEM -> PhotoViewHolder(group?.inflateView(R.layout.item_photo_thumb, false))

            TYPE_HEADER -> {
                val p = HeaderViewHolder.FACTORY.create(group, R.layout.item_section_header)
                // Zeroes left, right and bottom padding and keeps the layout's top padding.
                p.header.setPadding(0, p.header.paddingTop, 0, 0)
                p
            }
            TYPE_LOADING -> LoadingViewHolder(group.inflateView(R.layout.item_loading, false))
            TYPE_END_OF_LIST -> EndOfListViewHolder(group.inflateView(R.layout.item_photos_end_of_list, false))
            else -> PhotoViewHolder(group?.inflateView(R.layout.item_photo_thumb, false))
        }
    }

    private inner class EndOfListViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindFooter() {
            val prefs = Preferences.getInstance(itemView.context)
            // The pro flag in memberLimits wins when present; otherwise the stored preference
            // decides.
            val proSubscribed = memberLimits?.currentUserIsPro ?: prefs.isProSubscribed()
            if (proSubscribed) {
                itemView.proBadgeContainer.setVisibleOrGone(false)
            } else {
                itemView.proBadgeContainer.setVisibleOrGone(true)
                itemView.proBadgeContainer.setOnClickListener {
                    listener.onUploadLimitClick()
                }
            }
            // Shown only when limits are loaded and the user is not pro; unknown limits hide it.
            itemView.uploadLimitText.setVisibleOrGone(memberLimits?.currentUserIsPro?.not() ?: false)
            // Remaining uploads are limit minus count, with a missing count taken as 0: limit 50
            // and count 12 give 38. A missing limit yields null.
            itemView.uploadLimitText.setFormattedText(R.string.num_uploads_available,
                    memberLimits?.limits?.photoUploadLimit?.minus(memberLimits?.limits?.photoUploadCount ?: 0)
            )
        }
    }

    /**
     * Row callbacks: click and long click pass the photo and its adapter position at the time of
     * the event, and onUploadLimitClick comes from the footer's pro badge.
     */
    interface PhotoListener {
        fun onPhotoClick(photo: Photo, position: Int)
        fun onPhotoLongClick(photo: Photo, position: Int)
        fun onUploadLimitClick()
    }

    inner class PhotoViewHolder internal constructor(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        fun bind(photo: Photo, position: Int, listener: PhotoListener) {
            val thumbnailUrl = photo.thumbnailUrl
            if (thumbnailUrl != null) {
                // Progressive rendering lets the thumbnail sharpen while it loads, and passing the
                // old controller lets Fresco reuse it when the view is recycled.
                val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumbnailUrl))
                        .setProgressiveRenderingEnabled(true).build()
                val controller = Fresco.newDraweeControllerBuilder().setImageRequest(request)
                        .setOldController(itemView?.image?.controller)
                        .build() as PipelineDraweeController
                itemView?.image?.controller = controller
            } else {
                // Clearing the controller keeps a recycled view from showing the previous photo.
                itemView?.image?.controller = null
            }
            itemView?.itemPhotoThumbIconOverlay?.apply {
                // The overlay shows only for failed or pending photos, so the icon and colour
                // chosen below matter only for those two.
                setVisibleOrGone(photo.status == "failed" || photo.status == "pending")
            }
            itemView?.itemPhotoThumbIconOverlay?.apply {
                text = itemView?.resources?.getString(
                        when(photo.status) {
                            "failed"  -> R.string.ic_file_broken
                            "pending" -> R.string.ic_processing
                            else -> R.string.ic_file_broken
                        }
                )
            }
            itemView?.itemPhotoThumbIconOverlay?.apply {
                setTextColor(
                        itemView.resources.getColor(
                                if(photo.status == "failed" && photo.currentUserCanDelete) {
                                    R.color.teamstuff_darkblue
                                } else {
                                    R.color.silver
                                }
                        )
                )
            }
            itemView?.selectionIndicator?.apply {
                setVisibleOrGone(isSelected(photo, position))
            }
            itemView?.image?.apply {
                // Dimmed when selected, or when a selection is active and this photo cannot be
                // deleted, the case textOverlay also marks.
                alpha = if (isSelected(photo, position)
                        || (hasSelection && !photo.currentUserCanDelete)
                        ) 0.7f else 1f
            }
            itemView?.textOverlay?.apply {
                setVisibleOrGone(if (hasSelection && !photo.currentUserCanDelete) true else false
                )
            }
            itemView?.setOnClickListener {
                // adapterPosition is read at click time, so the callback gets the current row even
                // if removals shifted it after binding.
                listener.onPhotoClick(photo, adapterPosition)
            }
            itemView?.setOnLongClickListener {
                listener.onPhotoLongClick(photo, adapterPosition)
                // Returning true consumes the long press, so no click fires after it.
                true
            }
        }
    }

    inner class LoadingViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1
        private const val TYPE_LOADING = 2
        private const val TYPE_END_OF_LIST = 5

        /**
         * Photos per row; thumbWidth divides width by this.
         */
        private const val columns: Int = 4
    }
}

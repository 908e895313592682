/*
 * Feeds a RecyclerView photo grid whose photos are grouped into date-range folders, held in a
 * TreeMap that iterates newest start date first. Each folder takes one header position followed by
 * its loaded photos. getItemViewType, getPhotoAt, findBucket, getSpanInfo, replacePhoto and
 * removePhoto all map a position to a folder by walking the folders and adding results.size + 1
 * per folder. When folders exist, one trailing row after them shows either loading or upload-limit
 * info. Selection flags are stored per adapter position, and setReferenceCalendar must run before
 * binding so headers and widths can match folder start dates against startOfDay and weekAgo.
 */
package com.ixbeto.teamstuff.photos

import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.text.format.DateUtils
import android.util.SparseBooleanArray
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.model.MemberLimits
import com.ixbeto.teamstuff.model.Photo
import com.ixbeto.teamstuff.service.response.teamstuff.PhotosResponse
import com.ixbeto.teamstuff.ui.FontIconView
import com.ixbeto.teamstuff.ui.Selection
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.util.Preferences
import com.ixbeto.teamstuff.util.firstNonNull
import com.ixbeto.teamstuff.util.inflateView
import com.ixbeto.teamstuff.util.letPairValues
import com.ixbeto.teamstuff.util.setVisibleOrGone
import com.facebook.drawee.backends.pipeline.PipelineDraweeController
import com.facebook.drawee.view.SimpleDraweeView
import java.util.Calendar
import java.util.Comparator
import java.util.Date
import java.util.TreeMap

class PhotosAdapter(private val columnWidth: Int, val listener: PhotoListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), com.ixbeto.teamstuff.ui.RecyclerView.GridSpacingDecoration.SpanProvider, Selection.ItemSource<Photo> {

    companion object {
        /**
         * View type ids returned by getItemViewType and matched again in onCreateViewHolder,
         * getItemWidth and getSpanInfo.
         */
        private val TYPE_HEADER = 0
        private val TYPE_PHOTO = 1
        private val TYPE_LOADING = 2
        private val TYPE_EMPTY = 3
        private val TYPE_END_OF_LIST = 4
        private val TYPE_UPLOAD_LIMIT = 5

        // Newest date ranges first
        private object DateRangeComparator : Comparator<Pair<Date, Date>>{
            /**
             * Only start dates are compared, in reverse, so iteration is newest first; two ranges
             * with equal starts compare as equal, and a later put replaces the earlier folder.
             */
            override fun compare(o1: Pair<Date, Date>, o2: Pair<Date, Date>): Int{
                return compareStartDates(o1, o2)
            }

            fun compareStartDates(o1: Pair<Date, Date>, o2: Pair<Date, Date>): Int {
                return o2.first.compareTo(o1.first)
            }
        }

        /**
         * Divisors of columnWidth used by getItemWidth; with columnWidth 1200, four columns give
         * 300 px cells and six give 200 px.
         */
        private val DEFAULT_COLUMNS = 4
        private val WEEK_COLUMNS = 4
        private val TODAY_COLUMNS = 6
    }

    /**
     * Midnight of the reference day, recomputed only in setReferenceCalendar; headers and widths
     * compare folder starts with it by exact Date equality.
     */
    var startOfDay: Calendar = Calendar.getInstance()
        private set

    var weekAgo: Calendar = Calendar.getInstance()
        private set

    private var referenceCalendar: Calendar = Calendar.getInstance()

    /**
     * Fixed at construction time, so a folder start equals it only if it matches that exact
     * millisecond.
     */
    private val nowCalendar: Calendar = Calendar.getInstance()

    /**
     * Rebinds the last position, which is the upload-limit row whenever folders exist, so the
     * remaining-uploads text and pro badge refresh.
     */
    var memberLimits: MemberLimits? = null
        set(value) {
            field = value
            notifyItemChanged(itemCount - 1)
        }

    var selectedDate: Date? = null

    var query: String? = null

    /**
     * Only read by getItemCount when there are no folders: while searching the list has zero rows,
     * otherwise a single empty-state row.
     */
    private var searching = false
    fun setSearching(searching: Boolean) {
        this.searching = searching
    }

    /**
     * Works on clones so the stored reference calendar keeps its time of day; e.g. a reference of
     * 15:42 gives startOfDay at 00:00:00.000 that day and weekAgo at 00:00 seven days earlier,
     * with Calendar.add rolling over month and year boundaries.
     */
    fun setReferenceCalendar(referenceCalendar: Calendar) {
        this.referenceCalendar = referenceCalendar

        val startOfDay = referenceCalendar.clone() as Calendar
        startOfDay.set(Calendar.HOUR_OF_DAY, 0)
        startOfDay.set(Calendar.MINUTE, 0)
        startOfDay.set(Calendar.SECOND, 0)
        startOfDay.set(Calendar.MILLISECOND, 0)
        this.startOfDay = startOfDay

        val weekAgo = this.startOfDay.clone() as Calendar
        weekAgo.add(Calendar.DAY_OF_YEAR, -7)
        this.weekAgo = weekAgo
    }

    /**
     * Keyed by adapter position, not photo id, so removing rows does not move these flags;
     * deselected positions stay stored as false.
     */
    private val selectedPhotos = SparseBooleanArray()

    override val hasSelection: Boolean get() {
        // Deselected entries remain as false, so the check looks for any true value rather than a
        // non-empty array.
        return selectedPhotos.indexOfValue(true)!=-1
    }

    /**
     * Each position flagged true is mapped back through getPhotoAt; positions that now hold a
     * header, the trailing row or nothing are dropped.
     */
    override val items: List<Photo> get() {
        return (0..selectedPhotos.size() - 1).filter { selectedPhotos.valueAt(it) }
                .map {
                    selectedPhotos.keyAt(it)
                }.map {
                    getPhotoAt(it)
                }.filterNotNull()
    }

    override val selectedCount: Int
        get() = (0..selectedPhotos.size() - 1).count { selectedPhotos.valueAt(it) }

    /**
     * The photo argument is ignored; selection depends only on position.
     */
    override fun isSelected(photo: Photo, position: Int) : Boolean{
        return selectedPhotos.get(position, false)
    }

    override fun setSelected(item: Photo, position: Int, selected: Boolean) {
        // Rebinding the row lets PhotoViewHolder redraw the selection indicator and image alpha.
        selectedPhotos.put(position, selected)
        notifyItemChanged(position)
    }

    private val fullWidth = columnWidth
    private val defaultWidth = columnWidth / DEFAULT_COLUMNS
    private val weekWidth = columnWidth / WEEK_COLUMNS
    private val todayWidth = columnWidth / TODAY_COLUMNS

    fun hasSelectedDate(): Boolean {
        return selectedDate != null
    }

    interface PhotoListener {
        fun onSeeAllClicked(dateRange: Pair<Date, Date>, position: Int)
        fun onPhotoClicked(dateRange: Pair<Date, Date>, photo: Photo, more: Boolean, position: Int)
        fun onPhotoLongClicked(photo: Photo, more: Boolean, position: Int)
        fun onUpgradeClicked()
    }

    // Each folder takes one header position followed by its photos
    private val photoFolders = TreeMap<Pair<Date, Date>, PhotosResponse>(DateRangeComparator)
    /**
     * No notify call is made here, so the caller must refresh the list; clearing selectedDate
     * makes the trailing row upload-limit instead of loading.
     */
    fun clearPhotos() {
        photoFolders.clear()
        selectedDate = null
    }

    fun addFolder(photoFolder: Pair<Pair<Date, Date>, PhotosResponse>) {
        // Folders with no hits are skipped, so no header appears for an empty date range.
        if(photoFolder.second.totalHits > 0)
            photoFolders.put(photoFolder.first, photoFolder.second)
    }

    /**
     * Photo cells are sized by their folder's start date: startOfDay gives defaultWidth, weekAgo
     * gives weekWidth, anything else, including no folder, gives todayWidth; other row types use
     * the full columnWidth.
     */
    fun getItemWidth(position: Int): Int {
        val type = getItemViewType(position)

        return when{
            type == TYPE_UPLOAD_LIMIT -> columnWidth
            type == TYPE_END_OF_LIST -> columnWidth
            type == TYPE_HEADER ->  fullWidth
            type == TYPE_LOADING ->  fullWidth
            type == TYPE_EMPTY ->  columnWidth
            type == TYPE_PHOTO -> {
                val bucketDate = findBucket(position)?.first?.first
                when {
                    bucketDate == startOfDay.time -> defaultWidth
                    bucketDate == weekAgo.time -> weekWidth
                    bucketDate == nowCalendar.time -> todayWidth
                    bucketDate == null -> todayWidth
                    else -> todayWidth
                }
            }
            else -> defaultWidth
        }
    }

    /**
     * Returns cell width and column index. Empty and end-of-list rows and headers start at column
     * 0; a photo's column is its index in the folder modulo cells per row, e.g. columnWidth 1200
     * with 200 px cells gives 6 per row, so the folder's eighth photo (index 7) sits in column 1.
     * The trailing row returns null.
     */
    override fun getSpanInfo(position: Int): Pair<Int, Int>? {
        if(getItemViewType(position) == TYPE_EMPTY || getItemViewType(position) == TYPE_END_OF_LIST) return (columnWidth to 0)
            var offset = 0
            for ((dateRange, response) in photoFolders) {
                if (position == offset) return (getItemWidth(position) to 0)
                val dataStartOffset = offset + 1
                val dataEndOffset = offset + response.results.size
                if (dataStartOffset <= position && dataEndOffset >= position)
                    return (getItemWidth(position) to (position - dataStartOffset) % (columnWidth / getItemWidth(position)))
                offset += response.results.size + 1
            }
        return null
    }

    /**
     * A folder at offset k has its header at k and photos at k+1..k+size; with folders of 3 and 2
     * photos, headers sit at 0 and 4, so position 5 returns the second folder's first photo and 0,
     * 4 or 7 return null.
     */
    fun getPhotoAt(position: Int): Photo? {
        var offset = 0
        for ((dateRange, response) in photoFolders) {
            val dataStartOffset = offset + 1
            val dataEndOffset = offset + response.results.size
            if (dataStartOffset <= position && dataEndOffset >= position)
                return response.results[position - dataStartOffset]
            offset += response.results.size + 1
        }
        return null
    }

    /**
     * Matches by id, replaces only the first match in the first folder containing it and rebinds
     * that row; an unknown id changes nothing.
     */
    fun replacePhoto(photo: Photo) {
        var offset = 0
        for ((dateRange, response) in photoFolders) {
            val indexOfFirst = response.results.indexOfFirst{ photo.id == it.id}
            if(indexOfFirst != -1) {
                response.results[indexOfFirst] = photo
                notifyItemChanged(offset + indexOfFirst + 1);
                return
            }
            offset += response.results.size + 1
        }
    }

    /**
     * totalHits is left as is, so the folder's unloaded count (totalHits minus results size) rises
     * by one; selection flags are not shifted with the removed row.
     */
    fun removePhoto(photo: Photo) {
        var offset = 0
        for ((dateRange, response) in photoFolders) {
            val indexOfFirst = response.results.indexOfFirst{ photo.id == it.id }
            if(indexOfFirst != -1) {
                response.results.removeAt(indexOfFirst)
                notifyItemRemoved(offset + indexOfFirst + 1);
                return
            }
            offset += response.results.size + 1
        }
    }


    /**
     * Unlike getPhotoAt the range starts at the header itself, so both a header and its photos
     * resolve to the same folder, which onBindViewHolder relies on.
     */
    fun findBucket(position: Int): Pair<Pair<Date, Date>, PhotosResponse>? {
        var offset = 0
        for ((dateRange, response) in photoFolders) {
            val dataStartOffset = offset
            val dataEndOffset = offset + response.results.size
            if (dataStartOffset <= position && dataEndOffset >= position)
                return dateRange to response
            offset += response.results.size + 1
        }
        return null
    }

    override fun getItemViewType(position: Int): Int {
        // Checks run in order: no folders and no query gives the empty state; with folders,
        // positions past the last folder become loading while a date is selected, else
        // upload-limit; no folders with a query gives end-of-list.
        if(photoFolders.isEmpty() && query == null) {
            return TYPE_EMPTY
        } else if (photoFolders.isNotEmpty()) {
            var offset = 0
            for ((dateRange, response) in photoFolders) {
                if (position == offset) return TYPE_HEADER

                val dataStartOffset = offset + 1
                val dataEndOffset = offset + response.results.size
                if (dataStartOffset <= position && dataEndOffset >= position)
                    return TYPE_PHOTO
                offset += response.results.size + 1

            }
            return if(hasSelectedDate()) TYPE_LOADING else TYPE_UPLOAD_LIMIT
        } else return TYPE_END_OF_LIST
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            // Photo rows bind only when both folder and photo are found. more is the number of
            // unloaded hits, set only on the folder's last loaded photo: totalHits 20 with 8
            // results gives the eighth photo 12 and the others 0.
            holder is PhotoViewHolder -> findBucket(position).letPairValues(getPhotoAt(position)) { bucket, photo ->
                holder.bind(
                        dateRange = bucket.first,
                        photo = photo,
                        position = position,
                        more = (bucket.second.totalHits - bucket.second.results.size).takeIf { bucket.second.results.last() == getPhotoAt(position) } ?: 0,
                        listener = listener)
            }
            // Loading and empty holders have nothing to bind, so they fall through.
            holder is UploadLimitViewHolder -> holder.bindUploadLimit()
            holder is SectionHeaderViewHolder -> findBucket(position)?.let {
                holder.bind(it.first, position, it.second.totalHits - it.second.results.size)
            }
            holder is EndOfListViewHolder -> holder.bindSearchEmpty()
        }
    }

    /**
     * One header per folder plus all photos plus one trailing row; folders of 3 and 2 photos give
     * 2 + 5 + 1 = 8.
     */
    override fun getItemCount(): Int {
       return when{
           (photoFolders.isEmpty() && !searching) -> 1
           photoFolders.isEmpty() -> 0
           else -> photoFolders.size + photoFolders.values.map{it.results.size}.sum() + 1
       }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType){
            TYPE_PHOTO -> PhotoViewHolder(parent.inflateView(R.layout.item_photo_thumb, false))
            TYPE_HEADER -> SectionHeaderViewHolder(parent.inflateView(R.layout.item_photo_section_header, false))
            TYPE_LOADING -> LoadingViewHolder(parent.inflateView(R.layout.item_loading, false))
            TYPE_EMPTY -> EmptyViewHolder(parent.inflateView(R.layout.item_photos_empty, false))
            TYPE_END_OF_LIST -> EndOfListViewHolder(parent.inflateView(R.layout.item_photos_end_of_list, false))
            // Upload-limit reuses the end-of-list layout; each holder shows or hides the pro
            // badge, limit text and search-empty text itself.
            TYPE_UPLOAD_LIMIT -> UploadLimitViewHolder(parent.inflateView(R.layout.item_photos_end_of_list, false))

            else ->  PhotoViewHolder(parent.inflateView(R.layout.item_photo_thumb, false))
        }
    }


    inner class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * When more is positive the thumbnail is blurred by a postprocessor, and the view's
         * current controller is passed as the old one so Fresco can reuse it; a null thumbnail URL
         * clears the image.
         */
        fun bind(dateRange: Pair<Date, Date>, photo: Photo, position: Int, more: Int, listener: PhotoListener) {
            if(photo.thumbnailUrl != null) {
                val source = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(photo.thumbnailUrl))
                        .apply { this.setProgressiveRenderingEnabled(true) }
                        .apply { if(more > 0) this.setPostprocessor(jp.wasabeef.fresco.processors.BlurPostprocessor(itemView?.context)) }
                        .build()
                val controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(source)
                        .setOldController(itemView?.findViewById<SimpleDraweeView>(R.id.image)?.controller).build() as PipelineDraweeController
                itemView?.findViewById<SimpleDraweeView>(R.id.image)?.let { it.controller = controller}
            } else {
                itemView?.findViewById<SimpleDraweeView>(R.id.image)?.setImageURI(null as String?)
            }

            // Overlay icon shows only for failed or pending photos; it is drawn dark blue only for
            // a failed photo the current user may delete, silver otherwise.
            itemView?.findViewById<FontIconView>(R.id.itemPhotoThumbIconOverlay)?.setVisibleOrGone(photo.status == "failed" || photo.status == "pending")

            itemView?.findViewById<FontIconView>(R.id.itemPhotoThumbIconOverlay)?.text = itemView?.resources?.getString(
                    when(photo.status){
                        "failed" -> R.string.ic_file_broken
                        "pending" -> R.string.ic_processing
                        else -> R.string.ic_file_broken
                    })

            itemView?.findViewById<FontIconView>(R.id.itemPhotoThumbIconOverlay)?.setTextColor(
                    itemView.resources.getColor(
                    if(photo.status == "failed" && photo.currentUserCanDelete){
                        R.color.teamstuff_darkblue
                    } else {
                        R.color.silver
                    }))

            itemView?.findViewById<FontIconView>(R.id.selectionIndicator)?.setVisibleOrGone(
                    this@PhotosAdapter.isSelected(photo, position))

            // Selected photos are dimmed to 0.7 alpha besides showing the indicator.
            itemView?.findViewById<SimpleDraweeView>(R.id.image)?.alpha =
                    if(this@PhotosAdapter.isSelected(photo, position)) 0.7f else 1f



            // adapterPosition is read at click time, so the listener gets the row's current
            // position rather than the one it was bound at.
            itemView?.setOnClickListener {
                listener.onPhotoClicked(dateRange, photo, more > 0, adapterPosition)
            }

            itemView?.setOnLongClickListener {
                listener.onPhotoLongClicked(photo, more > 0, adapterPosition)
                return@setOnLongClickListener true
            }

            // The overlay shows "+more" for the last loaded photo, and is also shown, with empty
            // text, during selection for photos the user cannot delete.
            itemView?.findViewById<TextView>(R.id.textOverlay)?.setVisibleOrGone(more > 0 || (hasSelection && !photo.currentUserCanDelete))
            itemView?.findViewById<TextView>(R.id.textOverlay)?.text = if(more > 0) "+$more" else ""
        }
    }

    protected inner class SectionHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * count is the folder's unloaded hits, and "see all" shows only when it is positive.
         * Header text is "today" or "last seven days" when the start equals startOfDay or weekAgo
         * exactly, otherwise month and year without the day; padding keeps only the top value.
         */
        fun bind(dateRange: Pair<Date, Date>, position: Int, count: Int) {
            (itemView.findViewById<TRTextView>(R.id.header)).apply {
                setPadding(0, paddingTop, 0, 0)
            }
            itemView.findViewById<TRTextView>(R.id.header).text =
                    when (dateRange.first) {
                        startOfDay.time -> itemView.findViewById<TRTextView>(R.id.header).lang.getString(R.string.today)
                        weekAgo.time -> itemView.findViewById<TRTextView>(R.id.header).lang.getString(R.string.last_seven_days)
                        else -> DateUtils.formatDateTime(itemView.context, dateRange.first.time, DateUtils.FORMAT_NO_MONTH_DAY or DateUtils.FORMAT_SHOW_YEAR)
                    }

            itemView.findViewById<TRTextView>(R.id.seeAll).setOnClickListener {
                listener.onSeeAllClicked(dateRange, position)
            }

            itemView.findViewById<TRTextView>(R.id.seeAll).setVisibleOrGone(count > 0)
        }
    }

    protected inner class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    protected inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    protected inner class EndOfListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        /**
         * Hides the pro badge and upload text and fills the search-empty message with the current
         * query.
         */
        fun bindSearchEmpty(){
            val tm = TranslationManager.getInstance(itemView.context)
            itemView.findViewById<LinearLayout>(R.id.proBadgeContainer).setVisibleOrGone(false)
            itemView.findViewById<TRTextView>(R.id.uploadLimitText).setVisibleOrGone(false)
            itemView.findViewById<TRTextView>(R.id.noPhotosFoundText).setVisibleOrGone(true)
            itemView.findViewById<TRTextView>(R.id.noPhotosFoundText)
                    .text = tm.getString(R.string.photo_search_empty).format(query)
        }
    }

    protected inner class UploadLimitViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindUploadLimit() {

            val prefs = Preferences.getInstance(itemView.context)
            // Pro status comes from memberLimits, falling back to the stored preference when
            // memberLimits or its flag is null.
            val isProUser = memberLimits?.currentUserIsPro ?: prefs.isProSubscribed

            if( isProUser ){
                itemView.findViewById<LinearLayout>(R.id.proBadgeContainer).setVisibleOrGone(false)
            } else {
                itemView.findViewById<LinearLayout>(R.id.proBadgeContainer).setVisibleOrGone(true)
                itemView.findViewById<LinearLayout>(R.id.proBadgeContainer).setOnClickListener {
                    listener.onUpgradeClicked()
                }
            }

            // Remaining uploads are shown only when memberLimits says the user is not pro; missing
            // limits count as 0 and the result is clamped, e.g. a limit of 50 with 62 uploads
            // shows 0.
            itemView.findViewById<TRTextView>(R.id.uploadLimitText).setVisibleOrGone(memberLimits?.currentUserIsPro == false)
            itemView.findViewById<TRTextView>(R.id.uploadLimitText)
                    .setFormattedText(R.string.num_uploads_available,
                            Math.max(0,
                                    (memberLimits?.limits?.photoUploadLimit ?: 0) -
                                            (memberLimits?.limits?.photoUploadCount ?: 0)))

            itemView.findViewById<TRTextView>(R.id.noPhotosFoundText).setVisibleOrGone(false)
        }
    }
}

/*
 * Shows photos in a 12-span grid grouped into date-range folders, with search, pull-to-refresh,
 * month-by-month paging on scroll, a full-screen viewer and an upload action. onCreate reads any
 * search intent, wires up the grid, scroll listener and refresh layout, then calls loadPhotos.
 * That call fires three range requests (today, the seven days before, and the earlier part of that
 * week's month) plus a member-limits request, each feeding the lazily built PhotosAdapter. The
 * month request stores the response's previousPhotoDatetime in the adapter as selectedDate, and
 * each loadMorePhotos call fetches the calendar month of that date and then replaces it. A change
 * in pro subscription since onCreate restarts the activity with its own intent.
 */
package com.ixbeto.teamstuff.photos

import android.app.SearchManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import com.ixbeto.teamstuff.ProfileListAdapter
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TeamstuffMenuActivity
import com.ixbeto.teamstuff.activityfeed.EndlessScrollListener
import com.ixbeto.teamstuff.dialogs.ProDialogs
import com.ixbeto.teamstuff.model.MemberLimits
import com.ixbeto.teamstuff.model.Photo
import com.ixbeto.teamstuff.service.HttpCacheService
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback
import com.ixbeto.teamstuff.service.resources.MemberService
import com.ixbeto.teamstuff.service.resources.PhotoService
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.service.response.teamstuff.PhotosResponse
import com.ixbeto.teamstuff.ui.RecyclerView.GridSpacingDecoration
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog
import com.ixbeto.teamstuff.ui.view.FabMenuCoordinator
import com.ixbeto.teamstuff.util.ActivityNavigator
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.getClassName
import com.ixbeto.teamstuff.util.plus
import com.ixbeto.teamstuff.util.sendHitInContext
import com.ixbeto.teamstuff.util.setVisibleOrGone
import com.ixbeto.teamstuff.util.startOfDay
import com.ixbeto.teamstuff.util.startOfMonth
import com.ixbeto.teamstuff.util.withTime
import kotlinx.android.synthetic.main.activity_photos.*
import java.util.Calendar
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger

/**
 * Receives adapter clicks, viewer replacements and deletions, FAB menu items and dialog
 * dismissals, so each callback below acts on the same adapter field.
 */
class PhotoActivity : TeamstuffMenuActivity(), DialogInterface.OnDismissListener,
    PhotosAdapter.PhotoListener, PhotoViewerDialog.PhotoRemovedListener, FabMenuCoordinator.OnFabMenuItemClickListener {

    /**
     * Opens PhotoFolderActivity for one folder, passing its range as epoch millis and the current
     * search query so the folder view shows the same filter.
     */
    override fun onSeeAllClicked(dateRange: Pair<Date, Date>, position: Int) {
        AnalyticsTracker.newEventBuilder()
            .setCategory("Photos")
            .setAction("See All")
            .sendHitInContext(this)
        val intent = Intent(this, PhotoFolderActivity::class.java)
        intent.putExtra(PhotoFolderActivity.Companion.dateStartKey, dateRange.first.time)
        intent.putExtra(PhotoFolderActivity.Companion.dateEndKey, dateRange.second.time)
        intent.putExtra(PhotoFolderActivity.Companion.queryKey, searchQuery)
        ActivityNavigator.startActivity(this, intent)
    }

    /**
     * If the pro state flipped while a dialog was open, the activity finishes and relaunches with
     * its original intent, which keeps any search action and query.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        if (prefsChanged()) {
            finish()
            startActivity(intent)
        }
    }

    // true when the pro subscription state differs from the one seen in onCreate
    protected fun prefsChanged(): Boolean {
        // Both directions count, so gaining or losing the subscription after onCreate gives true.
        if (!proAtCreate && prefs.isProSubscribed()) {
            return true
        }
        if (proAtCreate && !prefs.isProSubscribed()) {
            return true
        }
        return false
    }

    /**
     * Looks up the folder at this adapter position and returns without action when there is none.
     * The viewer gets the whole folder's results, starting at the tapped photo's index found by
     * id; indexOfFirst gives -1 when no id matches, and 0 is used only when results is null.
     */
    override fun onPhotoClicked(dateRange: Pair<Date, Date>, photo: Photo, seeAll: Boolean, position: Int) {
        val folder = adapter.findBucket(position) ?: return
        val photos = folder.second.results
        if (seeAll) {
            onSeeAllClicked(dateRange, position)
        } else {
            AnalyticsTracker.newEventBuilder()
                .setCategory("Photos")
                .setAction("Clicked Photo")
                .sendHitInContext(this)
            val genericPhotos = ArrayList<PhotoUrl>(photos)
            val startingPosition = photos?.indexOfFirst { it.id == photo.id } ?: 0
            val dialog = PhotoViewerDialog.newInstance(genericPhotos, startingPosition)
            dialog.show(supportFragmentManager, "")
        }
    }

    override fun onPhotoLongClicked(photo: Photo, seeAll: Boolean, position: Int) {
    }

    override fun startPlayerCardActivity() {
    }

    /**
     * Only RESULT_UPGRADED restarts the screen, so onCreate runs again and proAtCreate is read
     * anew; any other result leaves the screen as it is.
     */
    override fun onUpgradeClicked() {
        ProDialogs.newInstance(lang.getString(R.string.teamstuff_pro_photos_flavour), null, "Photos - Index") {
            if (it == ProDialogs.RESULT_UPGRADED) {
                finish()
                startActivity(intent)
            }
        }.show(supportFragmentManager, ProDialogs.getClassName())
    }

    /**
     * Only menu item 0 is handled; its request code is the one onActivityResult reacts to.
     */
    override fun onFabMenuItemClicked(position: Int) {
        when (position) {
            0 -> {
                val intent = Intent(this, UploadPhotoActivity::class.java)
                // 6018: request code of the photo upload
                ActivityNavigator.startForResult(this, intent, 6018)
            }
        }
    }

    /**
     * Keeps the grid in step when the full-screen viewer replaces a photo.
     */
    override fun onPhotoReplaced(photo: Photo) {
        adapter.replacePhoto(photo)
    }

    /**
     * Removes the photo from the grid when the viewer reports it deleted.
     */
    override fun onPhotoDeleted(photo: Photo) {
        adapter.removePhoto(photo)
    }

    override fun getMenuContainer(): Int {
        return R.layout.activity_photos
    }

    /**
     * Set in onCreate and reset on refresh so its page counting starts over.
     */
    private var scrollListener: EndlessScrollListener? = null

    /**
     * Set only when the activity starts with a search intent that carries a query; passed to every
     * photo request and to folder screens.
     */
    var searchQuery: String? = null
        private set
    /**
     * Captured once in onCreate; onResume and prefsChanged compare the live subscription with it.
     */
    private var proAtCreate: Boolean = false
    /**
     * Today's range uses this size, which is also given to the adapter.
     */
    private val initialPageSize = 12
    /**
     * Size for the previous-seven-days range.
     */
    private val secondPageSize = 8
    /**
     * Size for the month range in loadPhotos and for each month fetched by loadMorePhotos.
     */
    private val loadMorePageSize = 6

    /**
     * The search intent is read before super.onCreate, so menuAvailable and the adapter query are
     * already set when the base class runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        menuAvailable = intent.getBooleanExtra("MENU_AVAILABLE", true)
        menuAvailable = intent.getBooleanExtra("MENU_AVAILABLE", true)
        //handle search intent
        if (intent.action == Intent.ACTION_SEARCH) {
            AnalyticsTracker.newEventBuilder()
                .setCategory("Photos")
                .setAction("Search")
                .sendHitInContext(this)
            val query = intent.getStringExtra(SearchManager.QUERY)
            if (query != null) {
                searchQuery = query
                // A search result screen hides the menu and filters the adapter by the query.
                menuAvailable = false
                adapter.query = query
            }
        }
        super.onCreate(savedInstanceState)
        proAtCreate = prefs.isProSubscribed()
        setMenuItemSelected(ProfileListAdapter.getTypePhotos())
        setSupportActionBar(toolbar)
        // A query of goal gives the photos title followed by " - goal"; a null or blank query
        // shows the plain title.
        title = if (searchQuery.isNullOrBlank()) lang.getString(R.string.nav_photos) else "${lang.getString(R.string.nav_photos)} - $searchQuery"
        progressDialog = AsyncProgressDialog(this)

        fabCoordinator.attachToggleFab(fab)
        fabCoordinator.attachFader(fader)

        fabCoordinator.setToggleIcon(R.string.ic_plus, this)
        fab.setVisibleOrGone(true)

        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        search.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        search.isFocusable = false
        // The false argument fills in the text without submitting it, so showing the current query
        // does not start another search.
        search.setQuery(searchQuery, false)

        // Twelve spans per row, with each position asking the adapter how many spans it covers;
        // the spacing decoration is given the same span count.
        val layoutManager = GridLayoutManager(this, 12)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return adapter.getItemWidth(position)
            }
        }
        recycler.layoutManager = layoutManager
        recycler.adapter = adapter
        recycler.addItemDecoration(GridSpacingDecoration(adapter, 12, 4))
        // Scrolling near the end calls loadMorePhotos with the current query.
        scrollListener = object : EndlessScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                loadMorePhotos(page, totalItemsCount, searchQuery)
            }
        }
        recycler.addOnScrollListener(scrollListener!!)
        // Pull-to-refresh reloads everything through refreshPhotos.
        ptrLayout.setOnRefreshListener { refreshPhotos() }
        loadPhotos(searchQuery)
    }

    override fun onResume() {
        super.onResume()
        // While any fragment is attached, only the screen hit is sent and the subscription check
        // is skipped, so the activity is not recreated under an open dialog.
        if (supportFragmentManager.fragments != null && supportFragmentManager.fragments.filterNotNull().isNotEmpty()) {
            AnalyticsTracker.trackScreen("Photos", this)
            return
        }
        // Same comparison as prefsChanged; a change either way relaunches the screen with its
        // original intent.
        if (!proAtCreate && prefs.isProSubscribed()) {
            finish()
            startActivity(intent)
        }
        if (proAtCreate && !prefs.isProSubscribed()) {
            finish()
            startActivity(intent)
        }
        AnalyticsTracker.trackScreen("Photos", this)
    }

    /**
     * Drops cached photo responses tagged for photos, empties the adapter and resets the scroll
     * listener before loading again, so old folders and page counts do not mix with the new ones.
     */
    fun refreshPhotos() {
        AnalyticsTracker.newEventBuilder()
            .setCategory("Photos")
            .setAction("Refresh")
            .sendHitInContext(this)
        HttpCacheService.clearByTag(this, HttpCacheService.CACHE_TAG_PHOTOS)
        adapter.clearPhotos()
        adapter.notifyDataSetChanged()
        scrollListener?.reset()
        loadPhotos(searchQuery)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Any return from the upload screen, whatever its result code, shows the spinner and
            // reloads every range.
            6018 -> {
                ptrLayout.isRefreshing = true
                refreshPhotos()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun loadPhotos(query: String?) {
        // Counts successful range responses; whichever success is the third one turns searching
        // off.
        val requestCount = AtomicInteger(0)
        adapter.setSearching(true)
        // Today's range runs from the start of today up to the start of tomorrow.
        val endCalendar = Calendar.getInstance()
            .plus(days = 1)
            .startOfDay()
        val startCalendar = Calendar.getInstance()
            .startOfDay()
        // The adapter gets today's start as its reference calendar for the folders.
        adapter.setReferenceCalendar(startCalendar)
        PhotoService.getPhotos(
            this,
            startCalendar.timeInMillis,
            endCalendar.timeInMillis,
            0,
            initialPageSize,
            query,
            false,
            object : TeamstuffCallback<PhotosResponse>() {

                override fun onSuccess(response: ServiceResponse<PhotosResponse>?) {
                    val photosResponse = response?.result ?: return
                    Log.d(this@PhotoActivity.getClassName(), "Fetched images for ${startCalendar.timeInMillis} - ${endCalendar.timeInMillis}")
                    adapter.addFolder(Pair(Pair(startCalendar.time, endCalendar.time), photosResponse))
                    adapter.notifyDataSetChanged()
                    // Each of the three callbacks stops the spinner, so the first success to
                    // arrive ends it.
                    ptrLayout.isRefreshing = false
                    if (requestCount.incrementAndGet() == 3)
                        adapter.setSearching(false)
                }
            }
        )

        // The previous seven days end exactly where today's range starts, so the two ranges do not
        // overlap.
        val weekStart = startCalendar.clone() as Calendar
        weekStart.add(Calendar.DAY_OF_YEAR, -7)
        PhotoService.getPhotos(
            this,
            weekStart.timeInMillis,
            startCalendar.timeInMillis,
            0,
            secondPageSize,
            query,
            false,
            object : TeamstuffCallback<PhotosResponse>() {

                override fun onSuccess(response: ServiceResponse<PhotosResponse>?) {
                    val photosResponse = response?.result ?: return
                    Log.d(this@PhotoActivity.getClassName(), "Fetched images for ${weekStart.timeInMillis} - ${startCalendar.timeInMillis}")
                    adapter.addFolder(Pair(Pair(weekStart.time, startCalendar.time), photosResponse))
                    adapter.notifyDataSetChanged()
                    ptrLayout.isRefreshing = false
                    if (requestCount.incrementAndGet() == 3)
                        adapter.setSearching(false)
                }
            }
        )

        // Runs from day 1 of weekStart's month up to weekStart. If today is day 20, weekStart is
        // day 13 and this covers days 1 to 12. If today is day 5, weekStart falls in the previous
        // month and this covers that month's days before it. If today is day 8, weekStart is day 1
        // and the range is empty.
        val monthStart = weekStart.clone() as Calendar
        monthStart.set(Calendar.DATE, 1)
        PhotoService.getPhotos(
            this,
            monthStart.timeInMillis,
            weekStart.timeInMillis,
            0,
            loadMorePageSize,
            query,
            false,
            object : TeamstuffCallback<PhotosResponse>() {

                override fun onSuccess(response: ServiceResponse<PhotosResponse>?) {
                    val photosResponse = response?.result ?: return
                    Log.d(this@PhotoActivity.getClassName(), "Fetched images for ${monthStart.timeInMillis} - ${weekStart.timeInMillis}")
                    adapter.addFolder(Pair(Pair(monthStart.time, weekStart.time), photosResponse))
                    // Only this oldest range sets selectedDate in loadPhotos, which gives
                    // loadMorePhotos its starting point.
                    adapter.selectedDate = photosResponse.previousPhotoDatetime
                    adapter.notifyDataSetChanged()
                    ptrLayout.isRefreshing = false
                    if (requestCount.incrementAndGet() == 3)
                        adapter.setSearching(false)
                }
            }
        )
        // Member limits are fetched alongside the ranges and stored on the adapter; a missing
        // result stores null.
        MemberService.getMemberLimits(this, true, object : TeamstuffCallback<MemberLimits>() {
            override fun onSuccess(response: ServiceResponse<MemberLimits>?) {
                adapter.memberLimits = response?.result
            }
        })
    }

    fun loadMorePhotos(page: Int, totalItemsCount: Int, searchQuery: String?) {
        // Does nothing until a response has supplied selectedDate.
        if (!adapter.hasSelectedDate()) return

        AnalyticsTracker.newEventBuilder()
            .setCategory("Photos")
            .setAction("Dynamic Load More")
            .sendHitInContext(this)
        // Fetches the whole calendar month that holds selectedDate. A selectedDate on day 17 gives
        // the start of day 1 of that month up to the start of day 1 of the next. The Date()
        // fallback uses the current month if selectedDate is null by now.
        val startCalendar = Calendar.getInstance()
            .withTime(adapter.selectedDate ?: Date())
            .startOfMonth()
        val endCalendar = Calendar.getInstance()
            .withTime(adapter.selectedDate ?: Date())
            .plus(months = 1)
            .startOfMonth()
        // The spinner shows while the month loads and is cleared in onSuccess.
        ptrLayout.isRefreshing = true
        PhotoService.getPhotos(this, startCalendar.timeInMillis, endCalendar.timeInMillis, 0, loadMorePageSize, searchQuery, false, object : TeamstuffCallback<PhotosResponse>() {

            override fun onSuccess(response: ServiceResponse<PhotosResponse>?) {
                val photosResponse = response?.result ?: return
                Log.d(this@PhotoActivity.getClassName(), "Fetched images for ${startCalendar.timeInMillis} - ${endCalendar.timeInMillis}")
                adapter.addFolder(Pair(Pair(startCalendar.time, endCalendar.time), photosResponse))
                // Replacing selectedDate with this response's value makes the next scroll fetch
                // the month of that new date.
                adapter.selectedDate = photosResponse.previousPhotoDatetime
                adapter.notifyDataSetChanged()
                ptrLayout.isRefreshing = false
            }
        })
    }

    /**
     * Built on first access, which can be in the search branch of onCreate before super.onCreate.
     * It receives the first page size and this activity.
     */
    val adapter: PhotosAdapter by lazy {
        PhotosAdapter(initialPageSize, this)
    }

}

/*
 * Lets the user pick one event of a team from a paged, searchable list and hands it back to the
 * caller as an activity result. onCreate reads any search query from an ACTION_SEARCH intent,
 * wires the RecyclerView to an EndlessScrollListener that calls loadEvents, and loads page 0.
 * loadEvents appends each page from TeamService into the adapter, updates the adapter's page
 * counters and may preselect the event passed in. Submitting a search starts a new instance of
 * this activity for result; when that child returns OK, its data is passed straight through and
 * this instance finishes too.
 */
package com.ixbeto.teamstuff.photos

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.SimpleItemAnimator
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.activityfeed.EndlessScrollListener
import com.ixbeto.teamstuff.model.data.Event
import com.ixbeto.teamstuff.model.ui.formatFloatingTime
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback
import com.ixbeto.teamstuff.service.resources.TeamService
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.service.response.teamstuff.ElasticEventsResponse
import com.ixbeto.teamstuff.ui.FontIconView
import com.ixbeto.teamstuff.ui.Selection
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.view.EventHomeAwayIndicator
import com.ixbeto.teamstuff.util.ActivityNavigator
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.DistinctList
import com.ixbeto.teamstuff.util.ifNotBlank
import com.ixbeto.teamstuff.util.inflateView
import com.ixbeto.teamstuff.util.ViewHelpers
import com.ixbeto.teamstuff.util.setVisibleOrGone
import kotlinx.android.synthetic.main.activity_pick_photo_event.*

import java.text.SimpleDateFormat
import java.util.Date

class EventPickerActivity : AppCompatActivity() {
    val lang by lazy { TranslationManager.getInstance(this) }

    companion object {
        /**
         * Number of events requested for each page in loadEvents.
         */
        private var pageSize = 30
        var teamIdExtra = "EXTRA_TEAM_ID"
        var eventIdExtra = "EXTRA_EVENT_ID"
        var resultEventExtra = "RESULT_EVENT"
        /**
         * The search bar stays visible with no query once totalHits reaches this value, e.g. 30
         * hits shows it and 29 hides it.
         */
        var searchVisibilityThreshold = 30
    }

    /**
     * Read lazily from the launching intent; null if the extra is absent. Passed to the service
     * and forwarded to search instances.
     */
    val teamId: String? by lazy { intent.getStringExtra(teamIdExtra) }
    /**
     * Event to preselect. After each successful load, if nothing is selected yet, the first loaded
     * item with this id is selected.
     */
    val eventId: String? by lazy { intent.getStringExtra(eventIdExtra) }
    private lateinit var scrollListener: EndlessScrollListener
    /**
     * Set only in onCreate for ACTION_SEARCH launches, otherwise null; every loadEvents call
     * passes it to the service.
     */
    var query: String? = null

    /**
     * view!! throws if inflation yields null.
     */
    private class EventViewHolder(view: View?) : RecyclerView.ViewHolder(view!!)

    private class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Built with the activity; holds the loaded items and the single selection read by the Done
     * action and loadEvents.
     */
    private val adapter = EventAdapter()

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.pick_event_action_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // With no selection, firstOrNull gives null, so the result intent carries a null event
            // under resultEventExtra.
            R.id.action_done -> {
                setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra(resultEventExtra, adapter.selectionList().firstOrNull())
                )
                finish()
            }
            // Finishing without setResult leaves the default RESULT_CANCELED for the caller.
            android.R.id.home -> finish()
            else -> super.onOptionsItemSelected(item)
        }
        // True is returned for every item, including the else branch, so super's return value is
        // discarded.
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The query is read before the title and search box are set up, because both use it.
        intent.apply {
            if (Intent.ACTION_SEARCH == action) {
                query = getStringExtra(SearchManager.QUERY)
            }
        }

        super.onCreate(savedInstanceState)
        // A query "cup" gives "<nav_add_photos> - cup"; a null or blank query leaves only the base
        // string.
        title = "${lang.getString(R.string.nav_add_photos)}${query?.let { if (it.isBlank()) "" else " - $it" }
            ?: ""}"
        setContentView(R.layout.activity_pick_photo_event)

        val linearLayoutManager = LinearLayoutManager(this)
        // Page numbers come from the listener as the user nears the list end.
        scrollListener = object : EndlessScrollListener(linearLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                loadEvents(page, totalItemsCount, query)
            }
        }
        recycler.apply {
            layoutManager = linearLayoutManager
            addOnScrollListener(scrollListener)

            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            this.adapter = this@EventPickerActivity.adapter
        }
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        search.apply {
            setSearchableInfo(searchManager.getSearchableInfo(componentName))
            // Not focusable, so the box does not take focus when the screen opens.
            isFocusable = false
            setQuery(this@EventPickerActivity.query, false)
            // Dark background while the box is empty, light once it has text; the focus listener
            // below keeps this rule and uses light whenever the box is focused.
            ViewHelpers.setBackgroundKeepPadding(this, 
                if (search.query.isNullOrEmpty()) R.drawable.bg_activity_search_bar_dark else R.drawable.bg_activity_search_bar
            )
            setOnQueryTextFocusChangeListener { v, hasFocus ->
                val bgRes = if (!hasFocus) {
                    if (search.query.isNullOrEmpty()) {
                        R.drawable.bg_activity_search_bar_dark
                    } else {
                        R.drawable.bg_activity_search_bar
                    }
                } else {
                    R.drawable.bg_activity_search_bar
                }
                ViewHelpers.setBackgroundKeepPadding(v, bgRes)
            }
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(newText: String?): Boolean {
                    return false
                }

                // The child gets the same team and the query but no eventId, so it preselects
                // nothing. Returning true marks the submit as handled by this listener.
                override fun onQueryTextSubmit(query: String?): Boolean {
                    ActivityNavigator.startForResult(
                        this@EventPickerActivity,
                        Intent(
                            this@EventPickerActivity,
                            EventPickerActivity::class.java
                        ).apply {
                            action = Intent.ACTION_SEARCH
                            putExtra(teamIdExtra, teamId)
                            putExtra(SearchManager.QUERY, query)
                        },
                        6017
                    )
                    return true
                }
            })
        }

        // First page. Later pages come from the scroll listener.
        loadEvents(0, 0, query)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen("Photo Event Picker", this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Only an OK result from the search child is forwarded; on cancel this list stays open
            // so the user can pick here.
            6017 -> {
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * Single-choice adapter: the selection is a position in items, with -1 meaning none, so it
     * relies on pages only being appended.
     */
    inner class EventAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        val items = DistinctList<Event, String>(Event::getId)

        private val eventViewType = 0
        private val loadingViewType = 1
        /**
         * page is the last page index the server returned and numPages the server's total. With
         * page 1 and numPages 3, 2 < 3 so more pages exist; with page 2 there are none.
         */
        var page = 0
        var numPages = 0

        fun hasMorePages() = page + 1 < numPages

        var selectedIndex = -1
        fun hasSelection(): Boolean {
            return selectedIndex != -1
        }

        fun selectionList(): List<Event> = if (selectedIndex == -1) {
            emptyList()
        } else {
            listOf(items[selectedIndex])
        }

        /**
         * Returns a count of 0 or 1, not a Boolean.
         */
        fun hasSelections(): Int = if (selectedIndex != -1) 1 else 0

        /**
         * One extra loading row is added at the end while more pages remain.
         */
        override fun getItemCount(): Int {
            return items.size +
                    if (hasMorePages()) {
                        1
                    } else {
                        0
                    }
        }

        /**
         * Only position items.size can be the loading row, and only while more pages exist.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position == items.size && hasMorePages()) {
                loadingViewType
            } else {
                eventViewType
            }
        }

        fun isSelected(item: Event, position: Int): Boolean {
            return position == selectedIndex
        }

        /**
         * Deselecting clears the selection whatever position is given.
         */
        fun select(item: Event, position: Int, selected: Boolean) {
            if (selected) {
                selectedIndex = position
            } else {
                selectedIndex = -1
            }
        }

        override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == loadingViewType) {
                LoadingViewHolder(group.inflateView(R.layout.item_loading, false))
            } else {
                EventViewHolder(group?.inflateView(R.layout.item_photo_event_picker, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is EventViewHolder) {
                val event = items[position]
                holder.itemView?.findViewById<EventHomeAwayIndicator>(R.id.eventHomeAwayIndicator)
                    ?.showEvent(event)
                // event types: 0 game, 1 training, 2 club event
                holder.itemView?.findViewById<FontIconView>(R.id.eventIcon)?.setText(
                    when (event.eventType) {
                        1 -> R.string.ic_training
                        2 -> R.string.ic_shield
                        else -> R.string.ic_game
                    }
                )
                holder.itemView?.apply {
                    findViewById<TextView>(R.id.eventName)?.setText(
                        if (event.eventType == 0) {
                            when {
                                event.isBye -> lang.getString(R.string.bye).uppercase()
                                else -> SpannableStringBuilder(lang.getString(R.string.vs)).apply {
                                    setSpan(
                                        RelativeSizeSpan(0.6F), 0, length,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                    append(" ")
                                    append(event.opposition)
                                }
                            }
                        } else {
                            event.name.ifNotBlank(
                                lang.getString(
                                    if (event.eventType == 1)
                                        R.string.training else R.string.club_event
                                )
                            )
                        }
                    )
                }
                // The selected row gets white text; others use the link selector colours.
                holder.itemView?.findViewById<TextView>(R.id.eventName)?.apply {
                    setTextColor(
                        if (isSelected(event, position)) {
                            resources.getColorStateList(R.color.white)
                        } else {
                            resources.getColorStateList(R.color.link_text_light_selector)
                        }
                    )
                }
                holder.itemView?.findViewById<TRTextView>(R.id.eventDateTime)
                    ?.setText(event.formatFloatingTime(SimpleDateFormat("EEEE dd MMM yyyy")))

                holder.itemView?.isSelected = isSelected(event, position)
                // Tapping the selected row clears it, while tapping another row moves the
                // selection. Both the old and new positions are rebound, e.g. from 3 to 5 rows 3
                // and 5 are redrawn.
                holder.itemView?.setOnClickListener {
                    val previousIndex = selectedIndex
                    if (previousIndex == position) {
                        select(event, position, false)
                    } else {
                        select(event, position, true)
                    }
                    notifyItemChanged(previousIndex)
                    notifyItemChanged(selectedIndex)
                }
            }
        }
    }

    /**
     * Skips the request once the last page has been loaded, i.e. page == numPages - 1. At the
     * start, page 0 and numPages 0 give -1, so the first load always runs; a single-page result
     * (numPages 1) stops all later loads.
     */
    fun loadEvents(page: Int, totalItemCount: Int, query: String?) {
        if (adapter.page != adapter.numPages - 1) {
            TeamService.getTeamEvents(
                this,
                teamId,
                page,
                pageSize, query,
                null, Date(), true, true, false, false, false,
                object : TeamstuffCallback<ElasticEventsResponse>() {
                    override fun onSuccess(response: ServiceResponse<ElasticEventsResponse>?) {
                        // A null response or result ends here without touching the list or views.
                        val result = response?.result ?: return
                        // Results are appended, then the counters are taken from the server's page
                        // data so hasMorePages and the guard above follow it.
                        adapter.items.addAll(result.results)
                        adapter.numPages = result.numPages
                        adapter.page = result.pageNum

                        // Preselection applies only while nothing is selected, so a later page
                        // never overrides the user's choice.
                        if (!adapter.hasSelection() && eventId != null) {
                            val index = adapter.items.indexOfFirst { it.id == eventId }
                            if (index != -1) {
                                adapter.select(
                                    adapter.items[index], index,
                                    true
                                )
                            }
                        }
                        // Shown whenever a query is active, or when the team has enough events to
                        // make searching useful.
                        search.setVisibleOrGone(
                            !query.isNullOrEmpty() || result.totalHits >= searchVisibilityThreshold
                        )
                        // The empty message appears only for a query with zero hits; a plain list
                        // with no events shows no message.
                        emptyText.setVisibleOrGone(
                            !query.isNullOrEmpty() && result.totalHits == 0
                        )
                        emptyText.setFormattedText(R.string.events_search_empty, query)
                        // A full refresh, since rows were appended and the loading row may have
                        // disappeared.
                        adapter.notifyDataSetChanged()
                    }
                }
            )
        }
    }
}

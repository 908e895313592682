/*
 * Shared plumbing of the event tabs: it reads the event id and type from the arguments, creates
 * the details loader, keeps the last loaded event and binds the tab's FAB entries. A result goes
 * from onLoadFinished to the LoadingStateManager and comes back through onLoadComplete. A tab's
 * view may exist before or after the first result, so onViewCreated and onLoadComplete each bind
 * the event whichever way the order falls.
 */
package com.ixbeto.teamstuff.events

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import com.ixbeto.teamstuff.DrawerActivity
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.event.EventDetailsLoader
import com.ixbeto.teamstuff.event.LoadingStateManager
import com.ixbeto.teamstuff.model.data.Event
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog
import com.ixbeto.teamstuff.ui.view.FabMenuCoordinator
import com.ixbeto.teamstuff.util.Preferences

/**
 * Base of the event tabs. Each tab runs loader 7 (EventDetailsLoader) and hands its result to the
 * host's LoadingStateManager, which passes it to every loader 7 listener: the tabs and the host.
 * A tab binds its own FAB items through the host's menu binder while it is the visible tab.
 */
abstract class BaseEventFragment : Fragment(),
        LoaderManager.LoaderCallbacks<ServiceResponse<Event>>,
        Loader.OnLoadCompleteListener<ServiceResponse<Event>>,
        SwipeRefreshLayout.OnRefreshListener,
        FabMenuCoordinator.OnFabMenuItemClickListener {

    companion object {
        val eventIdKey = "ARG_EVENT_ID"
        val trainingKey = "ARG_IS_TRAINING"
        val showMiniEventOverviewKey = "ARG_SHOW_MINI_EVENT_OVERVIEW"
        const val ARG_HAS_FORFEITED = "ARG_HAS_FORFEITED"
    }

    /**
     * The event of the last load. Tabs read it once onEventLoaded has run; Java reads it as
     * requireEvent().
     */
    @get:JvmName("requireEvent")
    lateinit var event: Event

    /**
     * Missing arguments give an empty id, never null.
     */
    val eventId: String get() = arguments?.getString(eventIdKey) ?: ""

    /**
     * True for a training, false for a game.
     */
    val eventType: Boolean get() = arguments?.getBoolean(trainingKey) ?: false

    val showMiniEventOverview: Boolean get() = arguments?.getBoolean(showMiniEventOverviewKey) ?: false

    val isAdmin: Boolean get() = event.isBeingViewedByTeamAdmin

    /**
     * The viewer is on the event's roster when the member roster entries came back non-empty.
     */
    val isMember: Boolean get() = !event.memberRosterEntries.isNullOrEmpty()

    /**
     * Read from stored credentials on each access; a null id becomes an empty string.
     */
    val memberId: String get() = Preferences.getInstance(context).credentials.id ?: ""

    val lang: TranslationManager get() = TranslationManager.getInstance(context)

    /**
     * Only a DrawerActivity can host these tabs; any other host throws a ClassCastException here.
     */
    val loadingStateManager: LoadingStateManager get() = (activity as DrawerActivity).loaderCallbackHandler

    /**
     * Built on first use with the activity attached at that moment.
     */
    val progressDialog: AsyncProgressDialog by lazy { AsyncProgressDialog(activity) }

    /**
     * Set by the tab factories; a tab the system recreated falls back to its host.
     */
    var fabMenuDelegate: FabMenuCoordinator.MenuBinder? = null

    /**
     * Label and icon string ids of this tab's FAB items; the index in the list is the item id.
     */
    open val fabMenuItems: List<Pair<Int, Int>> get() = emptyList()

    /**
     * Binds the view to a loaded event. Runs for every load while the view exists.
     */
    abstract fun onEventLoaded(view: View, event: Event)

    open fun clearCache() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A binder the factory set is kept. Otherwise the host becomes the binder if it implements
        // MenuBinder, and it stays null if not.
        if (fabMenuDelegate == null) fabMenuDelegate = context as? FabMenuCoordinator.MenuBinder
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Covers a view created after the event loaded, as when the pager rebuilds a tab's view.
        if (::event.isInitialized) onEventLoaded(view, event)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Before the first load the binding waits, and onLoadComplete does it once the tab is
        // visible.
        if (isVisibleToUser && ::event.isInitialized) bindFabMenu()
    }

    fun bindFabMenu() {
        fabMenuDelegate?.setMenuEntries(fabMenuItems, this)
    }

    /**
     * context!! means the fragment must be attached. refresh_cache is present only after onRefresh
     * restarted the loader, so other loads pass false.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<ServiceResponse<Event>> =
            EventDetailsLoader(context!!, eventId, memberId, if (eventType) Event.TRAINING else Event.GAME,
                    args?.getBoolean("refresh_cache") ?: false)

    override fun onLoadFinished(loader: Loader<ServiceResponse<Event>>, data: ServiceResponse<Event>?) {
        // The result reaches this fragment's event only through onLoadComplete.
        loadingStateManager.notifyLoadComplete(loader, data)
    }

    override fun onLoaderReset(loader: Loader<ServiceResponse<Event>>) {
    }

    override fun onLoadComplete(loader: Loader<ServiceResponse<Event>>, data: ServiceResponse<Event>?) {
        // A response without a result, such as a failed load, leaves the previous event and the
        // view untouched.
        val loaded = data?.result ?: return
        event = loaded
        view?.let { onEventLoaded(it, loaded) }
        // isAdded keeps a detached tab from binding the host's menu.
        if (userVisibleHint && isAdded) bindFabMenu()
    }

    /**
     * Reloads the event past the HTTP cache.
     */
    override fun onRefresh() {
        // Loader 7 is marked as loading before the restart, so the loading state is already on
        // while the new load runs.
        loadingStateManager.setLoadingState(7, true)
        loaderManager.restartLoader(7, Bundle(1).apply { putBoolean("refresh_cache", true) }, this)
    }
}

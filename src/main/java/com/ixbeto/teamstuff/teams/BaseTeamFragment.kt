/*
 * Base for tabs that share one team-details load. onCreate registers the fragment with its
 * LoadingStateManager for the team loader id, onActivityCreated starts the loader, and
 * onLoadFinished passes results through that manager. onLoadComplete then stores teamDetails,
 * hands them to the subclass and binds the FAB menu if the tab is visible. A swipe refresh
 * restarts the same loader with a cache-refresh flag, and a failed load offers onRefresh as the
 * retry action.
 */
package com.ixbeto.teamstuff.teams

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.event.LoadingStateManager
import com.ixbeto.teamstuff.event.TeamDetails
import com.ixbeto.teamstuff.event.TeamDetailsLoader
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog
import com.ixbeto.teamstuff.ui.view.FabMenuCoordinator
import com.ixbeto.teamstuff.util.NetworkErrorHandler
import com.ixbeto.teamstuff.util.Preferences

/**
 * Base of the team screen's tabs. Loads the team's details (team, seasons, messages, resources) on
 * loader 25 of the fragment's own loader manager, hands them to [onTeamLoaded], and gives the
 * tab's FAB menu to the screen's [FabMenuCoordinator.MenuBinder] while the tab is the visible one.
 */
abstract class BaseTeamFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener,
        FabMenuCoordinator.OnFabMenuItemClickListener,
        LoaderManager.LoaderCallbacks<ServiceResponse<TeamDetails>>,
        Loader.OnLoadCompleteListener<ServiceResponse<TeamDetails>> {

    companion object Keys {
        /**
         * Argument key under which the creator must put the team id; teamId reads it with
         * arguments!!, so a fragment without arguments throws on first access.
         */
        val teamIdKey = "ARG_TEAM_ID"
        private const val teamLoaderId = 25
    }

    val teamId: String by lazy { arguments!!.getString(teamIdKey) }

    /** The member id of the signed-in user. */
    val currentUser: String by lazy { Preferences.getInstance(context).credentials.id }

    /**
     * lang and progressDialog are created on first use, which needs the fragment attached by then.
     */
    val lang: TranslationManager by lazy { TranslationManager.getInstance(context) }

    val progressDialog: AsyncProgressDialog by lazy { AsyncProgressDialog(activity) }

    /** Set by the first successful load; tabs only read it from [onTeamLoaded] on. */
    lateinit var teamDetails: TeamDetails

    private val stateManager = LoadingStateManager()
    /**
     * Null until setFabMenuDelegate is called; bindFabMenu then does nothing.
     */
    private var fabMenuDelegate: FabMenuCoordinator.MenuBinder? = null

    /** Drives the refresh layouts (addTarget) and load listeners (addListener) of this tab's loaders. */
    fun loadingStateManager(): LoadingStateManager = stateManager

    fun setFabMenuDelegate(delegate: FabMenuCoordinator.MenuBinder) {
        fabMenuDelegate = delegate
    }

    /** Pairs of (label string, icon string) for the FAB menu; positions are passed to onFabMenuItemClicked. */
    abstract fun getFabMenuItems(): List<Pair<Int, Int>>

    /** Called with the tab's view on every successful load of the team details. */
    abstract fun onTeamLoaded(view: View, team: TeamDetails)

    /** Drops the tab's cached view lookups; tabs call it from onDestroyView. */
    open fun clearViewCache() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering in onCreate, before onActivityCreated starts the loader, means this listener
        // is in place for loader id 25 before any result can arrive.
        stateManager.addListener(teamLoaderId, this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        stateManager.setLoadingState(teamLoaderId, true)
        // initLoader passes no bundle, so onCreateLoader builds the loader without cache refresh;
        // a loader that survived a configuration change is reused and its existing result
        // delivered again.
        loaderManager.initLoader(teamLoaderId, null, this)
    }

    override fun onRefresh() {
        stateManager.setLoadingState(teamLoaderId, true)
        // restartLoader replaces the running loader; the refresh_cache flag in its bundle reaches
        // onCreateLoader, which passes true to TeamDetailsLoader. A null bundle, as from
        // initLoader, means false.
        loaderManager.restartLoader(teamLoaderId, Bundle(1).apply { putBoolean("refresh_cache", true) }, this)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateLoader(id: Int, bundle: Bundle?): Loader<ServiceResponse<TeamDetails>> =
            TeamDetailsLoader(teamId, context, bundle?.getBoolean("refresh_cache") ?: false) as Loader<ServiceResponse<TeamDetails>>

    override fun onLoadFinished(loader: Loader<ServiceResponse<TeamDetails>>, data: ServiceResponse<TeamDetails>?) {
        // Results are not handled here but go through the state manager, with which onCreate
        // registered this fragment as listener.
        stateManager.notifyLoadComplete(loader, data)
    }

    override fun onLoaderReset(loader: Loader<ServiceResponse<TeamDetails>>) {}

    override fun onLoadComplete(loader: Loader<ServiceResponse<TeamDetails>>, data: ServiceResponse<TeamDetails>?) {
        val root = view
        // A null response, or one that is not OK with a result, counts as failure and leaves
        // teamDetails as it was.
        if (data != null && data.isOkWithResult()) {
            teamDetails = data.result
            // When the fragment has no view, onTeamLoaded is skipped while teamDetails is still
            // stored.
            if (root != null) onTeamLoaded(root, teamDetails)
            if (userVisibleHint) bindFabMenu()
        } else if (activity != null) {
            NetworkErrorHandler.handleError(activity!!, data?.error, Runnable { onRefresh() })
        }
    }

    /**
     * Example: a tab swiped into view before its load finishes is skipped here because teamDetails
     * is not initialized; onLoadComplete binds the menu later because userVisibleHint is already
     * true.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The pager shows one tab at a time, so the FAB menu follows the tab that became visible.
        if (isVisibleToUser && ::teamDetails.isInitialized) bindFabMenu()
    }

    private fun bindFabMenu() {
        // This fragment is passed as click listener, so the menu positions come back to its
        // onFabMenuItemClicked.
        fabMenuDelegate?.setMenuEntries(getFabMenuItems(), this)
    }
}

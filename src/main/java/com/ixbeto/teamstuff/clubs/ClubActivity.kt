/*
 * Shows a single club, whose id comes from the launching intent, as a header with name and logo
 * over a tabbed ViewPager. A blank id shows the empty state. Otherwise the content view is wired
 * up and a ClubsLoader is restarted. A finished load goes from onLoadFinished through
 * handleClubsLoaded to loaderCallbackHandler, with which the activity registered itself in
 * onCreate. The listener callback onLoadComplete then runs applyClubsResponse, which picks the
 * matching club and calls populateClub. That builds the pager and the two tab rows once, while
 * showContent's listeners keep the title, FAB and tab indicators in step with paging and app bar
 * collapse.
 */
package com.ixbeto.teamstuff.clubs

import android.app.AlertDialog
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewSwitcher
import com.ixbeto.teamstuff.DrawerActivity
import com.ixbeto.teamstuff.ProfileListAdapter
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TeamstuffMenuActivity
import com.ixbeto.teamstuff.activityfeed.ActivityFeedActivity
import com.ixbeto.teamstuff.clubs.games.ClubGamesFragment
import com.ixbeto.teamstuff.clubs.info.ClubBanners
import com.ixbeto.teamstuff.clubs.messages.ClubMessagesFragment
import com.ixbeto.teamstuff.clubs.search.ClubTeamsFragment
import com.ixbeto.teamstuff.actions.AppBarStateListener
import com.ixbeto.teamstuff.event.ClubsLoader
import com.ixbeto.teamstuff.model.Club
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.ui.FontIconView
import com.ixbeto.teamstuff.ui.image.PhotoView
import com.ixbeto.teamstuff.util.ActivityNavigator
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.NetworkErrorHandler
import com.ixbeto.teamstuff.util.dpToPx
import com.ixbeto.teamstuff.util.sendHitInContext
import com.ixbeto.teamstuff.util.setVisibleOrInvisible

class ClubActivity : TeamstuffMenuActivity(), LoaderManager.LoaderCallbacks<ServiceResponse<Array<Club>>>, Loader.OnLoadCompleteListener<ServiceResponse<Array<Club>>>, ClubTeamsFragment.ClubTeamsListener {
    /**
     * Stays null until a successful load contains a club whose id equals clubId; the pager
     * fragments, the FAB check and the header all read it from here.
     */
    var club: Club? = null
        private set

    /**
     * Pager positions on which a club manager sees the FAB; position 2 is the messages page, which
     * matches the FAB click going to ClubMessagesFragment.
     */
    private val defaultTabs = intArrayOf(2)
    /**
     * Indexed by pager position in the same order as ClubPagerAdapter.getItem; its length also
     * sets the adapter's page count.
     */
    private val tabIcons = intArrayOf(R.string.ic_info,
            R.string.ic_team, R.string.ic_messages, R.string.ic_scores)
    private val tabTitles = intArrayOf(R.string.club_info_title,
            R.string.club_team_title, R.string.club_message_title, R.string.club_games_title)

    /**
     * Lazy, so the intent extra is first read in onCreate, before the blank check.
     */
    private val clubId: String by lazy { ActivityNavigator.getIdExtra(intent) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the extra is missing, the menu defaults to available.
        menuAvailable = intent.getBooleanExtra("MENU_AVAILABLE", true)
        setContentView(R.layout.activity_clubs)
        setMenuItemSelected(ProfileListAdapter.getTypeClub(), clubId)

        if (clubId.isNullOrBlank()) {
            showEmptyState()
        } else {
            showContent()
            // The listener is added before the loader starts, so the completed result can reach
            // onLoadComplete.
            loaderCallbackHandler.addListener(clubsLoaderId, this)
            // Destroying first discards any loader kept for this id. The null bundle then makes
            // onCreateLoader build a loader with cache refresh off.
            supportLoaderManager.destroyLoader(clubsLoaderId)
            supportLoaderManager.restartLoader(clubsLoaderId, null, this)
            AnalyticsTracker.newEventBuilder().setCategory("Club Metrics").setAction("Viewed Club").setLabel(clubId).sendHitInContext(applicationContext)
        }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen("Clubs", this@ClubActivity)
    }

    override fun onCreateLoader(loaderId: Int, bundle: Bundle?): Loader<ServiceResponse<Array<Club>>> {
        // Refresh is requested only when a bundle carries REFRESH_CACHE_EXTRA set to true; a null
        // bundle gives false.
        return ClubsLoader(this, bundle != null && bundle.getBoolean(REFRESH_CACHE_EXTRA))
    }

    /**
     * Shows the club matching [clubId] from the loaded clubs, or an error when the load failed or the club is missing.
     *
     * @param loader
     * @param response
     */
    fun applyClubsResponse(loader: Loader<ServiceResponse<Array<Club>>>?, response: ServiceResponse<Array<Club>>?) {
        // A null or failed response goes to the error handler with a retry that reruns the same
        // loader id, but only if this activity is a DrawerActivity.
        if (response == null || !response.isOkWithResult()) {
            NetworkErrorHandler.handleError(this, response?.error, Runnable { (this@ClubActivity as? DrawerActivity)?.refresh(clubsLoaderId, this@ClubActivity) })
            return
        }

        val clubs = response.result
        // A null result array and an array without a matching id both leave club null, which leads
        // to the error dialog whose OK button navigates to the activity feed.
        club = clubs?.firstOrNull { it.id == clubId }
        if (club == null) {
            AlertDialog.Builder(this@ClubActivity)
                    .setTitle(lang.getString(R.string.error))
                    .setMessage(lang.getString(R.string.retrieval_error))
                    .setPositiveButton(lang.getString(R.string.ok)) { _, _ -> ActivityNavigator.navigateTo(this@ClubActivity, ActivityFeedActivity::class.java) }
                    .show()
        } else {
            populateClub()
        }
    }

    override fun onLoadFinished(loader: Loader<ServiceResponse<Array<Club>>>, response: ServiceResponse<Array<Club>>?) {
        handleClubsLoaded(loader, response)
    }

    /**
     * Hands the finished load over to the loader callback handler.
     *
     * @param loader
     * @param response
     */
    fun handleClubsLoaded(loader: Loader<ServiceResponse<Array<Club>>>?, response: ServiceResponse<Array<Club>>?) {
        loaderCallbackHandler.notifyLoadComplete(loader, response)
    }

    override fun onLoadComplete(loader: Loader<ServiceResponse<Array<Club>>>, response: ServiceResponse<Array<Club>>?) {
        applyClubsResponse(loader, response)
    }

    override fun onLoaderReset(loader: Loader<ServiceResponse<Array<Club>>>) {}

    fun populateClub() {
        findViewById<TextView>(R.id.clubName).text = club?.name
        findViewById<PhotoView>(R.id.clubLogo).setImageSource(club)

        // The adapter is created only on the first successful load, and the fragments it builds
        // capture club at that moment. Later loads refresh only the name and logo.
        if (findViewById<ViewPager>(R.id.pager).adapter == null) {
            findViewById<ViewPager>(R.id.pager).adapter = ClubPagerAdapter(
                    supportFragmentManager)
            findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.pager))
            findViewById<TabLayout>(R.id.tabLayoutIndicators).setupWithViewPager(findViewById<ViewPager>(R.id.pager))
            setupTabs()
        }
    }

    fun setupTabs() {
        // Runs once per tab in the main row and does nothing when the row has no tabs.
        for (i in 0..findViewById<TabLayout>(R.id.tabLayout).tabCount - 1) {

            findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)?.setCustomView(createTabIcon(i))

            // Each row gets its own icon instance, because one view cannot be the custom view of
            // two tabs. Indicator icons start invisible.
            val indicatorIcon = createTabIcon(i).apply {
                setVisibleOrInvisible(false)
            }
            findViewById<TabLayout>(R.id.tabLayoutIndicators).getTabAt(i)?.setCustomView(indicatorIcon)
        }
        // A selected position of -1 means no tab is selected yet, so the first tab is used.
        // Marking the custom view selected lets the icon's color selector show the selected color.
        val selectedTabPosition = if (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition != -1) findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition else 0
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(selectedTabPosition)?.customView?.isSelected = true
        findViewById<TabLayout>(R.id.tabLayoutIndicators).getTabAt(selectedTabPosition)?.customView?.isSelected = true
    }


    fun createTabIcon(position: Int): View = FontIconView(this).apply {
        setText(tabIcons[position])
        gravity = Gravity.CENTER
        textSize = 26f
        // The color state list picks the icon color from the view's selected state.
        setTextColor(resources.getColorStateList(R.color.icon_link_selector))
        setPadding(0, resources.getDimensionPixelSize(R.dimen.list_halfwidth_padding), 0, resources.getDimensionPixelSize(R.dimen.list_halfwidth_padding))
    }

    /**
     * The app bar and pager slide up together by the app bar height. When the pager animation
     * ends, its translation is cleared and its top margin is reduced by the same height. For
     * example, a 56px bar moves a 56px margin to 0, so the pager stays where the animation left
     * it.
     */
    override fun hideHeaderAnimated() {
        with(findViewById<AppBarLayout>(R.id.appBar).animate()) {
            translationYBy(-findViewById<AppBarLayout>(R.id.appBar).height.toFloat())
        }
        with(findViewById<ViewPager>(R.id.pager).animate()) {
            translationYBy(-findViewById<AppBarLayout>(R.id.appBar).height.toFloat()).withEndAction {
                findViewById<ViewPager>(R.id.pager).translationY = 0f
                val params = findViewById<ViewPager>(R.id.pager).layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin -= findViewById<AppBarLayout>(R.id.appBar).height
                findViewById<ViewPager>(R.id.pager).layoutParams = params
            }
        }
    }

    /**
     * Reverses hideHeaderAnimated: the app bar returns to translation 0, and the pager slides down
     * by the bar height before that height is added back to its top margin.
     */
    override fun showHeaderAnimated() {
        findViewById<AppBarLayout>(R.id.appBar).animate().translationY(0f)
        with(findViewById<ViewPager>(R.id.pager).animate()) {
            translationYBy(findViewById<AppBarLayout>(R.id.appBar).height.toFloat()).withEndAction {
                findViewById<ViewPager>(R.id.pager).translationY = 0f
                val params = findViewById<ViewPager>(R.id.pager).layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin += findViewById<AppBarLayout>(R.id.appBar).height
                findViewById<ViewPager>(R.id.pager).layoutParams = params
            }
        }
    }

    /**
     * Returns the field itself, so callers see and share the same array.
     */
    fun getDefaultTabIndices(): (IntArray) {
        return defaultTabs
    }

    fun getTabIcons(): IntArray {
        return tabIcons
    }

    fun getTabTitles(): IntArray {
        return tabTitles
    }

    internal inner class ClubPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(index: Int) = when (index) {
            0 -> ClubBanners.newInstance(club)
            1 -> ClubTeamsFragment.newInstance(club, this@ClubActivity)
            2 -> ClubMessagesFragment.newInstance(club)
            3 -> ClubGamesFragment.newInstance(club)
            else -> null
        }

        /**
         * Four pages, one per entry in tabIcons.
         */
        override fun getCount() = getTabIcons().size

        /**
         * Titles are looked up by the same position as the icons.
         */
        override fun getPageTitle(position: Int): CharSequence = lang.getString(getTabTitles()[position])
    }

    override fun onBackPressed() {
        // Back goes to the first attached ClubTeamsFragment when it can step back internally;
        // otherwise the default back handling runs.
        val frags = supportFragmentManager.fragments
        val fragment = frags?.firstOrNull { it is ClubTeamsFragment && !it.isDetached }
        if (fragment is ClubTeamsFragment && fragment.canGoBack()) fragment.goBack() else super.onBackPressed()
    }

    fun showEmptyState() {
        // Child indices in the ViewSwitcher come from the companion constants: content is 0 and
        // empty is 1.
        findViewById<ViewSwitcher>(R.id.switcheridoo).displayedChild = EMPTY_CHILD
        title = lang.getString(R.string.club)
    }

    fun showContent() {
        findViewById<ViewSwitcher>(R.id.switcheridoo).displayedChild = CONTENT_CHILD
        findViewById<ViewPager>(R.id.pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // The FAB shows only for a club manager on a default tab. For example, a manager on
            // position 2 sees it, but position 1 hides it. A null club also hides it.
            override fun onPageSelected(position: Int) {
                // The FAB is only offered to club managers on the default tabs
                if (club?.isManager(myId) == true && position in getDefaultTabIndices()) {
                    findViewById<FloatingActionButton>(R.id.fab).show()
                } else {
                    findViewById<FloatingActionButton>(R.id.fab).hide()
                }
                title = findViewById<ViewPager>(R.id.pager).adapter?.getPageTitle(position)
                // The change counts as a swipe when the main tab row's selection does not yet
                // equal the newly selected page; otherwise it counts as a tap.
                val swiped = findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition != position

                AnalyticsTracker.newEventBuilder()
                        .setCategory("Clubs")
                        .setAction(if (swiped) "Navigation Swiped" else "Navigation Tapped")
                        .setLabel(
                                when (position) {
                                    // Positions 0 to 2 get their own labels, and any higher
                                    // position is reported as "Calendar".
                                    0 -> "Info"
                                    1 -> "Teams"
                                    2 -> "Messages"
                                    else -> "Calendar"
                                }
                        )
                        .sendHitInContext(this@ClubActivity)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // The title starts on the first tab, and the FAB stays hidden until a page selection shows
        // it.
        title = lang.getString(tabTitles[0])
        findViewById<FloatingActionButton>(R.id.fab).hide()
        // A click is forwarded to the first ClubMessagesFragment in the fragment manager; if there
        // is none, nothing happens.
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            (supportFragmentManager.fragments.firstOrNull { it is ClubMessagesFragment } as ClubMessagesFragment?)?.onFabClicked()
        }

        findViewById<AppBarLayout>(R.id.appBar).addOnOffsetChangedListener(object : AppBarStateListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: AppBarStateListener.State?) {
                when (state) {
                    // When the app bar is collapsed, the indicator row is hidden and the main row
                    // shows a 2dp underline. When it is expanded, the reverse applies. Any other
                    // state leaves both rows as they are.
                    AppBarStateListener.State.COLLAPSED -> {
                        findViewById<TabLayout>(R.id.tabLayoutIndicators).setVisibleOrInvisible(false)
                        findViewById<TabLayout>(R.id.tabLayout).setSelectedTabIndicatorHeight(2.dpToPx())
                    }
                    AppBarStateListener.State.EXPANDED -> {
                        findViewById<TabLayout>(R.id.tabLayoutIndicators).setVisibleOrInvisible(true)
                        findViewById<TabLayout>(R.id.tabLayout).setSelectedTabIndicatorHeight(0)
                    }
                    else -> {}
                }
            }
        })
    }

    companion object {
        /**
         * The same id is used to start the loader, to register the callback listener and to retry
         * after a load error.
         */
        private const val clubsLoaderId = 2
        private const val REFRESH_CACHE_EXTRA = "refresh_cache"
        private const val CONTENT_CHILD = 0
        private const val EMPTY_CHILD = 1
    }
}

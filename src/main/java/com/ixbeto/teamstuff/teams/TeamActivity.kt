/*
 * Shows one team as a collapsing header (logo, name, sport, a recent-results strip and a club
 * sponsor banner) above a five-page pager of about, members, schedule, messages and statistics
 * fragments. Team data comes from loader 25. onLoadFinished hands each result to
 * loaderCallbackHandler, with which this activity registers for id 25. Its onLoadComplete then
 * runs handleLoadResult, which stores the team, binds the header, starts the sponsor fetch and
 * sets coachOrManager before the options menu is rebuilt. Team info and club sponsors are fetched
 * separately in launchCoroutine blocks. Every contextual navbar action passes through onPages,
 * which checks pro status first. A logo change runs from the overlay icon through the permission
 * request, ImagePicker, onActivityResult and onImageSelected, which queues a background save.
 */
package com.ixbeto.teamstuff.teams

import android.Manifest
import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.design.widget.AppBarLayout
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import android.widget.ViewFlipper
import com.ixbeto.teamstuff.ProfileListAdapter
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TeamstuffMenuActivity
import com.ixbeto.teamstuff.actions.AppBarStateListener
import com.ixbeto.teamstuff.dialogs.ProDialogs
import com.ixbeto.teamstuff.events.EventNavigationListener
import com.ixbeto.teamstuff.events.TeamInfoAdapter
import com.ixbeto.teamstuff.image.picker.ImagePicker
import com.ixbeto.teamstuff.event.TeamLoader
import com.ixbeto.teamstuff.model.Team
import com.ixbeto.teamstuff.model.data.TeamInfo
import com.ixbeto.teamstuff.payments.ManagePaymentsActivity
import com.ixbeto.teamstuff.payments.MyPaymentsActivity
import com.ixbeto.teamstuff.photos.PhotoActivity
import com.ixbeto.teamstuff.service.BackgroundSyncJobIntentService
import com.ixbeto.teamstuff.service.HttpCacheService
import com.ixbeto.teamstuff.service.resources.ClubService
import com.ixbeto.teamstuff.service.resources.TeamService
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.service.response.teamstuff.ClubSponsorsResponse
import com.ixbeto.teamstuff.teams.info.TeamInfoFragment
import com.ixbeto.teamstuff.teams.members.TeamMembersFragment
import com.ixbeto.teamstuff.teams.messages.TeamMessagesFragment
import com.ixbeto.teamstuff.teams.schedule.TeamScheduleFragment
import com.ixbeto.teamstuff.teams.statistics.TeamStatsFragment
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.image.ProfilePhotoView
import com.ixbeto.teamstuff.ui.image.loader.ImageLoader
import com.ixbeto.teamstuff.ui.view.ContextualNavbar
import com.ixbeto.teamstuff.ui.view.FabMenuCoordinator
import com.ixbeto.teamstuff.ui.view.ProStatusSwitcher
import com.ixbeto.teamstuff.util.ActivityNavigator
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.NetworkErrorHandler
import com.ixbeto.teamstuff.util.PermissionHelper
import com.ixbeto.teamstuff.util.ViewHelpers
import com.ixbeto.teamstuff.util.applyConstraintSet
import com.ixbeto.teamstuff.util.invokeIf
import com.ixbeto.teamstuff.util.isOkWithoutErrors
import com.ixbeto.teamstuff.util.launchCoroutine
import com.ixbeto.teamstuff.util.sendHitInContext
import com.ixbeto.teamstuff.util.setVisibleOrGone
import com.ixbeto.teamstuff.util.setVisibleOrInvisible
import com.ixbeto.teamstuff.util.getClassName
import java.io.IOException
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class TeamActivity : TeamstuffMenuActivity(), LoaderManager.LoaderCallbacks<ServiceResponse<Team>>, Loader.OnLoadCompleteListener<ServiceResponse<Team>>, EventNavigationListener, ImagePicker.ImageSelectorCallback, FabMenuCoordinator.MenuBinder {

    // Accessors
    val teamId by lazy { ActivityNavigator.getIdExtra(intent) }
    /**
     * Read lazily from the intent and applied as the first visible pager page at the very end of
     * onCreate.
     */
    val targetTab by lazy { ActivityNavigator.readTargetTab(intent) }
    /**
     * Defaults to false when the extra is absent and is passed on only to the about-tab fragment.
     */
    val targetDocumentsSection by lazy { intent.getBooleanExtra(targetDocumentsSectionKey, false) }
    /**
     * Getter over the map held on TeamstuffMenuActivity's companion, keyed by teamId. Each team's
     * sponsor rotation position therefore outlives this activity instance.
     */
    private val sponsorBannerIndexes: MutableMap<String, Int> get() = TeamstuffMenuActivity.sponsorBannerIndexes

    /**
     * Stays null until a load succeeds, so anything reading team?.name before then gets null.
     */
    var team: Team? = null
    /**
     * Stays false until a load succeeds. It decides whether the settings menu item is visible and
     * which payments screen opens.
     */
    var coachOrManager = false

    //region Callbacks
    override fun onCreateLoader(id: Int, bundle: Bundle?): Loader<ServiceResponse<Team>> = TeamLoader(teamId, this, bundle?.getBoolean("refresh_cache") ?: false)
    /**
     * Loader.OnLoadCompleteListener entry point. Results reach it through the listener registered
     * on loaderCallbackHandler in onCreate.
     */
    override fun onLoadComplete(loader: Loader<ServiceResponse<Team>>, data: ServiceResponse<Team>?) = handleLoadResult(loader, data)
    /**
     * Does not bind anything itself. It forwards to loaderCallbackHandler, which notifies the
     * registered listeners, including this activity's onLoadComplete.
     */
    override fun onLoadFinished(loader: Loader<ServiceResponse<Team>>, data: ServiceResponse<Team>?) = dispatchLoadResult(loader, data)
    override fun onLoaderReset(loader: Loader<ServiceResponse<Team>>) {
    }

    /**
     * Last page index reported by onPageSelected.
     */
    var currentTab = 0

    // Runs the block only for pro users, otherwise offers the pro upgrade
    fun onPages(block: () -> Unit) {
        // Subscribers and members in pro onboarding are treated the same way: the contextual
        // appbar collapses first, then the action runs.
        if (prefs.isProSubscribed) {
            findViewById<ContextualNavbar>(R.id.appbar).setExpanded(false)
            block()
        } else if (prefs.isProMemberOnboarding) {
            findViewById<ContextualNavbar>(R.id.appbar).setExpanded(false)
            block()
        } else {
            // Neither pro state applies, so the action block never runs and the upgrade dialog is
            // shown instead.
            showContextualMenu()
        }
    }

    override fun onPaymentsClicked() {
        onPages {
            // Because coachOrManager is false until the team loads, a tap before then opens
            // MyPaymentsActivity.
            if (coachOrManager) {
                ActivityNavigator.navigateTo(this, ManagePaymentsActivity::class.java)
            } else {
                ActivityNavigator.navigateTo(this, MyPaymentsActivity::class.java)
            }

            trackContextualMenuEvent("openPayments")
        }
    }

    override fun onPhotosClicked() {
        onPages {
            // Opens photos as a search intent with the team name as the query. Before the team has
            // loaded, that query is null.
            ActivityNavigator.navigateTo(this, Intent(this, PhotoActivity::class.java).apply {
                this.action = Intent.ACTION_SEARCH
                putExtra(SearchManager.QUERY, team?.name)
            }, false, false)
            trackContextualMenuEvent("photos")
        }
    }

    override fun onStatisticsClicked() {
        onPages {
            // Moves the pager straight to the statistics page, index 4.
            findViewById<ViewPager>(R.id.viewpager).currentItem = statisticsTab
            trackContextualMenuEvent("statistics")
        }
    }

    override fun onResourcesClicked() {
        onPages {
            // Resources and contact (below) both land on the about page, index 0. Only their
            // analytics labels differ.
            findViewById<ViewPager>(R.id.viewpager).currentItem = aboutTab
            trackContextualMenuEvent("resources")
        }
    }

    override fun onMembersClicked() {
        onPages {
            findViewById<ViewPager>(R.id.viewpager).currentItem = membersTab
            trackContextualMenuEvent("members")
        }
    }

    override fun onMessagesClicked() {
        onPages {
            findViewById<ViewPager>(R.id.viewpager).currentItem = messagesTab
            trackContextualMenuEvent("messages")
        }
    }

    override fun onScheduleClicked() {
        onPages {
            findViewById<ViewPager>(R.id.viewpager).currentItem = scheduleTab
            trackContextualMenuEvent("schedule")
        }
    }

    override fun onContactClicked() {
        onPages {
            findViewById<ViewPager>(R.id.viewpager).currentItem = aboutTab
            trackContextualMenuEvent("contact")
        }
    }
    //endregion

    private fun trackContextualMenuEvent(label: String) {
        // Every navbar hit shares the category "Teams" and the action "Contextual Menu". Only the
        // label tells them apart.
        AnalyticsTracker.newEventBuilder()
                .setCategory("Teams")
                .setAction("Contextual Menu")
                .setLabel(label)
                .sendHitInContext(this)
    }

    /**
     * Layout that the base menu activity inflates as this screen's content.
     */
    override fun getMenuContainer() = R.layout.activity_team

    /**
     * Writes into the custom appbar title view instead of the default title. bindTeam calls it
     * with the team name.
     */
    override fun setTitle(title: CharSequence?) {
        findViewById<TRTextView>(R.id.appbarTitle).text = title
    }

    /**
     * Used by onLoadFinished and exposed publicly, so anything else can feed a result through the
     * same listener path.
     */
    fun dispatchLoadResult(loader: Loader<ServiceResponse<Team>>?, response: ServiceResponse<Team>?) = loaderCallbackHandler.notifyLoadComplete(loader, response)

    /**
     * On an error, NetworkErrorHandler gets a runnable that restarts loader 25 through refresh. A
     * null response, or one with neither error nor result, changes nothing.
     */
    fun handleLoadResult(loader: Loader<ServiceResponse<Team>>?, response: ServiceResponse<Team>?) {
        val reload = Runnable { refresh(25, this) }
        if (response?.error != null) {
            NetworkErrorHandler.handleError(this, response!!.error, reload)
        } else {
            // Order matters: team is stored and the header bound before coachOrManager changes,
            // and invalidateOptionsMenu comes last so that onPrepareOptionsMenu sees the new role.
            response?.result?.let { resultObject ->
                team = resultObject
                bindTeam(resultObject)
                loadClubSponsors(resultObject.clubId)
                this.coachOrManager = resultObject.isCoachOrManager(myId)
                invalidateOptionsMenu()
            }
        }
    }

    //region callbacks
    override fun setMenuEntries(menuParams: List<Pair<Int, Int>>, listener: FabMenuCoordinator.OnFabMenuItemClickListener) {
        // Forwards the FAB menu entries and click listener to the FabMenuCoordinator view in this
        // layout.
        findViewById<FabMenuCoordinator>(R.id.fabCoordinator).setMenuEntries(menuParams, listener)
    }
    //endregion

    private fun requestPhotoPermissions() {
        // Replaces whatever picker imageSelector held, so this picker is the one the permission
        // callbacks open.
        imageSelector = ImagePicker(this, R.string.team_logo)
        // Request code 101 must match the case in onRequestPermissionsResult. Both the denied and
        // granted callbacks open the selector, so the picker is offered whatever the outcome.
        PermissionHelper
                .createWithRationale(
                        101,
                        lang.getString(R.string.permissions_required),
                        lang.getString(R.string.write_external_for_camera),
                        object : PermissionHelper.PermissionCallback {
                            override fun onDenied() = openImageSelector()
                            override fun onGranted() = openImageSelector()
                        },
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                .request(this)
    }

    var imageSelector: ImagePicker? = null

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // Result 101 also opens the selector here whenever a picker exists, in addition to the
            // PermissionHelper callbacks.
            101 -> {
                imageSelector?.let { _ -> openImageSelector() }
            }
        }
        // super is still called so that the base activity and fragments receive every permission
        // result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * With no picker this does nothing. An IOException from pickImage is printed and not rethrown.
     */
    private fun openImageSelector() {
        try {
            imageSelector?.let { selector -> selector.pickImage(this) }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Pro upgrade dialog. On RESULT_UPGRADED the activity finishes and restarts with its own
     * intent, so the whole screen is rebuilt under the new status.
     */
    private fun showContextualMenu() {
        ProDialogs.newInstance(lang.getString(R.string.pro_dialog_contextual_menu), null, "Team - Team Contextual Menu") { result ->
            if (result == ProDialogs.RESULT_UPGRADED) {
                finish()
                startActivity(intent)
            }
        }.show(supportFragmentManager, getClassName())
    }

    /**
     * Can run on every load. The ViewStub lookups below rely on findViewById returning null once a
     * stub has been inflated and replaced by its layout.
     */
    fun bindTeam(team: Team) {
        setTitle(team.name)

        findViewById<ProfilePhotoView>(R.id.teamImage).setImageSource(team)

        // The logo is editable only when the team has no club and the current user is a coach or
        // manager. Otherwise the overlay icon is hidden.
        if (team.clubId.isNullOrBlank() && team.isCoachOrManager(myId)) {
            findViewById<ProfilePhotoView>(R.id.teamImage).overlayIcon.setVisibleOrGone(true)
            findViewById<ProfilePhotoView>(R.id.teamImage).overlayIcon.setOnClickListener {
                try {
                    // If constructing the picker throws an IOException, the user sees a generic
                    // error snackbar instead.
                    imageSelector = ImagePicker(this, true, R.string.team_logo)
                    requestPhotoPermissions()
                } catch (e: IOException) {
                    Snackbar.make(findViewById<ProfilePhotoView>(R.id.teamImage), lang.getString(R.string.generic_error_message), Snackbar.LENGTH_SHORT).show()
                }
            }
        } else {
            findViewById<ProfilePhotoView>(R.id.teamImage).overlayIcon.setVisibleOrGone(false)
        }

        findViewById<TextView>(R.id.teamName).text = team.name
        // sport may be null, which leaves the text null.
        findViewById<TRTextView>(R.id.teamSport).text = team.sport?.name

        // The strip appears only when both the results string and its format are non-blank.
        // Otherwise the else branch hides the stub or the already inflated flipper.
        if (!team.resultsString.isNullOrBlank() && !team.resultsStringFormat.isNullOrBlank()) {
            val scoreViewStub = findViewById<ViewStub>(R.id.scoreViewFlipperStub)
            // On a later bind the stub is already gone, so the safe call skips inflation and the
            // existing flipper is reused.
            scoreViewStub?.inflate()
            findViewById<ViewFlipper>(R.id.scoreView)?.setVisibleOrGone(true)

            // Picks the flipper child from the format. Unknown formats fall back to the last-five
            // child.
            findViewById<ViewFlipper>(R.id.scoreView)?.displayedChild = when (team.resultsStringFormat) {
                "last_five" -> lastFiveFlipperIndex
                "won_drawn_lost" -> wonDrawnLostIndex
                "win_count" -> winCountIndex
                else -> lastFiveFlipperIndex
            }

            // Example inputs: last_five "W-LDW" gives groups W, -, L, D, W; won_drawn_lost "3-1-2"
            // gives 3, 1, 2; win_count "7 wins" gives 7. An unknown format compiles an empty
            // pattern, which cannot match the non-blank string checked above.
            val match: String = when (team.resultsStringFormat) {
                "last_five" -> "(\\w|-)(\\w|-)(\\w|-)(\\w|-)(\\w|-)"
                "won_drawn_lost" -> "(\\d+)-(\\d+)-(\\d+)"
                "win_count" -> "(\\d+) [\\w ]+"
                else -> ""
            }

            val pattern: Pattern = Pattern.compile(match)
            val matcher: Matcher = pattern.matcher(team.resultsString)

            val groupList: MutableList<String> = mutableListOf()

            // matches() needs the whole string to fit the pattern. When it doesn't, groupList
            // stays empty and every slot below falls back to its default.
            if (matcher.matches()) {
                for (x in 1..matcher.groupCount()) {
                    val group: String = matcher.group(x)
                    groupList.add(group)
                }
            }

            // "-" marks a game with no result. Turning it into an empty string leaves the cell
            // blank and gives it the fallback tundora tint.
            val groupListNoEmptyResults = groupList.map { s -> (if(s == "-") "" else s) }

            val colorForResult = ResultColorMapper::colorForResult

            // A format outside these three cases sets no text here, so the last-five child chosen
            // above keeps whatever text it had.
            when (team.resultsStringFormat) {
                "last_five" -> {
                    findViewById<ViewFlipper>(R.id.scoreView)?.displayedChild = lastFiveFlipperIndex
                    // getOrElse covers a failed match, which leaves fewer than five groups.
                    findViewById<TRTextView>(R.id.lastFive1).text = groupListNoEmptyResults.getOrElse(0) { "" }
                    findViewById<TRTextView>(R.id.lastFive2).text = groupListNoEmptyResults.getOrElse(1) { "" }
                    findViewById<TRTextView>(R.id.lastFive3).text = groupListNoEmptyResults.getOrElse(2) { "" }
                    findViewById<TRTextView>(R.id.lastFive4).text = groupListNoEmptyResults.getOrElse(3) { "" }
                    findViewById<TRTextView>(R.id.lastFive5).text = groupListNoEmptyResults.getOrElse(4) { "" }

                    // Each cell is tinted by the text it now shows. For "W-LDW", cells 1 and 5 get
                    // the W color, cell 2 is blank and gets tundora, cell 3 gets the L color and
                    // cell 4 the D color.
                    ViewCompat.setBackgroundTintList(findViewById<TRTextView>(R.id.lastFive1), resources.getColorStateList(colorForResult(findViewById<TRTextView>(R.id.lastFive1).text.toString())))
                    ViewCompat.setBackgroundTintList(findViewById<TRTextView>(R.id.lastFive2), resources.getColorStateList(colorForResult(findViewById<TRTextView>(R.id.lastFive2).text.toString())))
                    ViewCompat.setBackgroundTintList(findViewById<TRTextView>(R.id.lastFive3), resources.getColorStateList(colorForResult(findViewById<TRTextView>(R.id.lastFive3).text.toString())))
                    ViewCompat.setBackgroundTintList(findViewById<TRTextView>(R.id.lastFive4), resources.getColorStateList(colorForResult(findViewById<TRTextView>(R.id.lastFive4).text.toString())))
                    ViewCompat.setBackgroundTintList(findViewById<TRTextView>(R.id.lastFive5), resources.getColorStateList(colorForResult(findViewById<TRTextView>(R.id.lastFive5).text.toString())))
                }
                "won_drawn_lost" -> {
                    findViewById<ViewFlipper>(R.id.scoreView)?.displayedChild = wonDrawnLostIndex
                    findViewById<TRTextView>(R.id.won).text = groupListNoEmptyResults.getOrElse(0) { "" }
                    findViewById<TRTextView>(R.id.drawn).text = groupListNoEmptyResults.getOrElse(1) { "" }
                    findViewById<TRTextView>(R.id.lost).text = groupListNoEmptyResults.getOrElse(2) { "" }
                }
                "win_count" -> {
                    findViewById<ViewFlipper>(R.id.scoreView)?.displayedChild = winCountIndex
                    // Example: "7 wins" displays as 7 followed by the localized wins string. If
                    // nothing matched, the count shown is "0".
                    findViewById<TRTextView>(R.id.winCount).text = "${groupListNoEmptyResults.getOrElse(0) { "0" }} ${lang.getString(R.string.wins)}"
                }
            }
        } else {
            val scoreViewStub = findViewById<ViewStub>(R.id.scoreViewFlipperStub)
            // Before inflation the stub is hidden. After inflation the lookup returns null and the
            // flipper below is hidden instead.
            scoreViewStub?.setVisibleOrGone(false)
            findViewById<ViewFlipper>(R.id.scoreView)?.setVisibleOrGone(false)
        }
    }

    //region Network Calls
    fun loadTeamInfo(force: Boolean = false) = launchCoroutine {
        // The fetch runs on Dispatchers.Default and is awaited here. A response that is not OK is
        // turned into an exception, so failed calls and error responses both end in the same
        // snackbar.
        try {
            val deferred = async(Dispatchers.Default) {
                TeamService.getTeamInfo(this@TeamActivity, teamId, force)
            }
            val teamInfo = deferred.await()

            if (teamInfo.isOkWithoutErrors()) {
                bindTeamInfo(teamInfo.result.data)
            } else {
                throw Exception()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Snackbar.make(findViewById<AppBarLayout>(R.id.teamAppbar), lang.getString(R.string.generic_error_message), Snackbar.LENGTH_LONG).show()
        }
    }

    fun loadClubSponsors(clubId: String?) = launchCoroutine {
        // Teams without a club hide the sponsor stub and make no request.
        if (clubId.isNullOrEmpty()) {
            findViewById<ViewStub>(R.id.sponsorBannerGroupStub).setVisibleOrGone(false)
        } else {
            try {
                val deferred = async(Dispatchers.Default) {
                    ClubService.getClubSponsors(this@TeamActivity, clubId, false)
                }

                val clubSponsors = deferred.await()

                // Any response without a result is thrown into the catch below and shows the
                // generic error snackbar.
                if (clubSponsors.isOkWithResult) {
                    bindSponsorBanner(clubSponsors.result.toList())
                } else {
                    throw Exception()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Snackbar.make(findViewById<AppBarLayout>(R.id.teamAppbar), lang.getString(R.string.generic_error_message), Snackbar.LENGTH_LONG).show()
            }
        }
    }


    /**
     * Only the first response in the list is used, and only when it has at least one sponsor.
     * Otherwise the banner stub is left as it is.
     */
    private fun bindSponsorBanner(it: List<ClubSponsorsResponse>) {
        if (!it.first().sponsors.isEmpty()) {
            val sponsorBannerStub = findViewById<ViewStub>(R.id.sponsorBannerGroupStub)
            sponsorBannerStub?.inflate()

            // Once the score stub has been inflated it can no longer be found, and the banner is
            // then constrained to sit below scoreView.
            if (findViewById<ViewStub>(R.id.scoreViewFlipperStub) == null) {
                findViewById<ConstraintLayout>(R.id.teamHeaderConstraintGroup)
                        .applyConstraintSet(R.id.sponsorBannerGroup, ConstraintSet.TOP, R.id.scoreView, ConstraintSet.BOTTOM)
            }

            // A missing key counts as 0, and a stored index beyond the list, for example after the
            // sponsor list shrank, is reset to 0. With 3 sponsors and a stored 2: sponsor 2 is
            // shown, the index moves to 3, wraps to 0, and the next bind of this team shows
            // sponsor 0.
            if ((sponsorBannerIndexes.get(teamId) ?: 0) >= it.first().sponsors.size) {
                sponsorBannerIndexes.put(teamId, 0)
            }
            findViewById<ImageLoader>(R.id.sponsorBannerImage)
                    .loadUrl(it.first().sponsors[sponsorBannerIndexes.get(teamId) ?: 0].imageUrl)

            sponsorBannerIndexes.put(teamId, (sponsorBannerIndexes.get(teamId) ?: 0) + 1)
            if ((sponsorBannerIndexes.get(teamId) ?: 0) >= it.first().sponsors.size) {
                sponsorBannerIndexes.put(teamId, 0)
            }
        }
    }

    /**
     * Each call installs a fresh layout manager and adapter, collapses the contextual appbar and
     * points the pro switcher at the upgrade dialog.
     */
    fun bindTeamInfo(teamInfo: TeamInfo) {
        findViewById<RecyclerView>(R.id.teamInfoRecycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.teamInfoRecycler).adapter = TeamInfoAdapter(teamInfo, this)

        findViewById<ContextualNavbar>(R.id.appbar).setExpanded(false, false)
        findViewById<ProStatusSwitcher>(R.id.proSwitcher).setOnProClickedListener {
            showContextualMenu()
        }
    }
    //endregion

    override fun onSaveInstanceState(outState: Bundle) {
        // The picker is saved so that a pick or crop interrupted by recreation can still be
        // handled in onActivityResult. onCreate restores it.
        super.onSaveInstanceState(outState)
        outState.putParcelable("IMAGE_PICKER", imageSelector)
    }

    override fun onCreate(bundle: Bundle?) {
        // Cache entries tagged for this team are cleared on every creation, before super.onCreate
        // and before any load starts.
        HttpCacheService.clearByTag(this, HttpCacheService.CACHE_TAG_TEAMS + teamId)

        // Defaults to true when the extra is absent, and is assigned before super.onCreate runs.
        menuAvailable = intent.getBooleanExtra("MENU_AVAILABLE", true)

        super.onCreate(bundle)
        // The restored picker gets this activity attached again as its listener, so
        // onImageSelected receives its result.
        imageSelector = bundle?.getParcelable<ImagePicker>("IMAGE_PICKER")?.also { it.setListener(this) }

        setMenuItemSelected(ProfileListAdapter.getTypeTeam(), teamId)

        //Set Tool Bar
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        findViewById<ContextualNavbar>(R.id.appbar).setFader(findViewById(R.id.appbarFader))
        // Only a toggle value of true is logged, as "Show". Hiding the menu is not tracked.
        findViewById<ContextualNavbar>(R.id.appbar).setOnContextualNavbarToggled {
            (it == true).invokeIf {
                AnalyticsTracker.newEventBuilder()
                        .setCategory("Teams").setAction("Contextual Menu").setLabel("Show")
                        .sendHitInContext(this@TeamActivity)
            }
        }

        // A limit of 5 with 5 pages keeps every fragment alive once it has been created, whichever
        // page is showing.
        findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = 5
        findViewById<ViewPager>(R.id.viewpager).adapter = TabPagerAdapter(supportFragmentManager)
        // tabIcons and tabIconSizes are matched to tabs by index.
        ViewHelpers.setupTabIconsWithSizes(this, findViewById(R.id.viewpager), findViewById(R.id.tabLayout), findViewById(R.id.tabLayoutIndicators), tabIcons, tabIconSizes)

        // When the bar is collapsed, the indicator strip is hidden and the main tab layout shows a
        // 2dp indicator. When expanded, the reverse holds. Intermediate states change nothing.
        findViewById<AppBarLayout>(R.id.teamAppbar).addOnOffsetChangedListener(object : AppBarStateListener() {
            override fun onStateChanged(layout: AppBarLayout?, state: AppBarStateListener.State?) {
                state?.let {
                    when (it) {
                        AppBarStateListener.State.COLLAPSED -> {
                            findViewById<TabLayout>(R.id.tabLayoutIndicators).setVisibleOrInvisible(false)
                            findViewById<TabLayout>(R.id.tabLayout).setSelectedTabIndicatorHeight(ViewHelpers.dpToPx(2))
                        }
                        AppBarStateListener.State.EXPANDED -> {
                            findViewById<TabLayout>(R.id.tabLayoutIndicators).setVisibleOrInvisible(true)
                            findViewById<TabLayout>(R.id.tabLayout).setSelectedTabIndicatorHeight(0)
                        }
                        else -> {}
                    }
                }
            }

        })

        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(position: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Selecting the tab first sets the tab layout's selection, so the positions differ
            // only on a swipe, which is logged as "Navigation Swiped". Otherwise the hit is
            // "Navigation Tapped". The label comes from the tab index, falling back to "About".
            override fun onPageSelected(position: Int) {
                currentTab = position
                val isTabChange = findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition != position
                AnalyticsTracker.newEventBuilder()
                        .setCategory("Teams")
                        .setAction(if (isTabChange) "Navigation Swiped" else "Navigation Tapped")
                        .setLabel(when (position) {
                            aboutTab -> "About"
                            membersTab -> "Members"
                            scheduleTab -> "Events"
                            messagesTab -> "Messages"
                            statisticsTab -> "Statistics"
                            else -> "About"
                        })
                        .sendHitInContext(this@TeamActivity)
            }
        })

        //region Start Data Load
        supportLoaderManager.initLoader(25, null, this)
        // Registers this activity for loader id 25, so results forwarded through
        // dispatchLoadResult reach onLoadComplete.
        loaderCallbackHandler.addListener(25, this)
        //endregion

        loadTeamInfo()

        // The FAB coordinator needs both the fader view and the toggle FAB attached before its
        // menu can open and close.
        findViewById<FabMenuCoordinator>(R.id.fabCoordinator).attachFader(findViewById<View>(R.id.fader))
        findViewById<FabMenuCoordinator>(R.id.fabCoordinator).attachToggleFab(findViewById<FloatingActionButton>(R.id.fab))

        // Done last, after the adapter is set, so the requested page exists when it is selected.
        findViewById<ViewPager>(R.id.viewpager).currentItem = targetTab
    }

    companion object {
        /**
         * tabId is optional and is written under "tab_id" even when null.
         */
        fun newIntent(context: Context, teamId: String, tabId: Int? = null): Intent {
            val intent = Intent(context, TeamActivity::class.java)
            intent.putExtra("id", teamId)
            intent.putExtra("tab_id", tabId)
            return intent
        }

        /**
         * Ordered to match the tab indices below. The members icon is the one drawn at 28 instead
         * of 24.
         */
        private val tabIcons = intArrayOf(R.string.ic_info, R.string.ic_team, R.string.ic_calendar, R.string.ic_messages, R.string.ic_statistics)
        private val tabIconSizes = floatArrayOf(24f, 28f, 24f, 24f, 24f)

        /**
         * Pager positions. They must agree with TabPagerAdapter.getItem, the icon arrays and the
         * analytics labels in onPageSelected.
         */
        val aboutTab = 0
        val membersTab = 1
        val scheduleTab = 2
        val messagesTab = 3
        val statisticsTab = 4

        /**
         * Child order inside the score ViewFlipper layout: win count is child 1 and won-drawn-lost
         * is child 2.
         */
        private val lastFiveFlipperIndex = 0
        private val winCountIndex = 1
        private val wonDrawnLostIndex = 2

        /**
         * Intent extra read in TabPagerAdapter and handed to the about fragment.
         */
        val triggerEditContactKey = "TRIGGER_EDIT_CONTACT_ON_LOAD"
        val targetDocumentsSectionKey = "EXTRA_TARGET_DOCUMENTS_SECTION"

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_team, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.let {
            val settingsItem = it.findItem(R.id.menu_settings)
            // invalidateOptionsMenu in handleLoadResult runs this again once coachOrManager is
            // known.
            settingsItem?.isVisible = coachOrManager
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            R.id.menu_settings -> {
                val intent = Intent(this, TeamSettingsActivity::class.java)
                intent.putExtra(TeamSettingsActivity.teamIdKey, teamId)
                // Request code 6020. An OK result reloads the team in onActivityResult.
                ActivityNavigator.startForResult(this, intent, 6020)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        // Logs the "Team" screen view before super.onResume.
        AnalyticsTracker.trackScreen("Team", this)
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Only OK results act. Picker and cropper results are ignored when no selector exists, and
        // 6020, 6021 and 6025 all reload the team.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                ImagePicker.REQUEST_PICKER_IMAGE -> imageSelector?.handleResult(this, intent)
                ImagePicker.REQUEST_CROPPER -> imageSelector?.setResultUri(intent)
                6020 -> refresh(25, this)
                6021 -> refresh(25, this)
                6025 -> refresh(25, this)
            }
        }

        // super runs for every result, including codes this activity ignores.
        super.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onImageSelected(uri: Uri?) {
        // A null uri is ignored. Otherwise the preview loads at once, the upload is queued with
        // the uri path, and cache entries under the general teams tag are cleared.
        uri?.let {
            findViewById<ProfilePhotoView>(R.id.teamImage)
                    .imageLoader.loadUrl(it.toString())

            val intent = Intent(this, BackgroundSyncJobIntentService::class.java)
            intent.action = BackgroundSyncJobIntentService.ACTION_SAVE_IMAGE
            intent.putExtra(BackgroundSyncJobIntentService.EXTRA_IMAGE_TYPE, "team")
            intent.putExtra(BackgroundSyncJobIntentService.EXTRA_ID, teamId)
            intent.putExtra(BackgroundSyncJobIntentService.EXTRA_IMAGE_URI, uri.path)
            BackgroundSyncJobIntentService.enqueueWork(this, intent)

            HttpCacheService.clearByTag(this, HttpCacheService.CACHE_TAG_TEAMS)
        }
    }

    /**
     * Creates the five pages by index. Anything outside 0 to 4 falls to the null branch.
     */
    inner class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(i: Int): Fragment? = when (i) {
            // The about page is the one that receives the edit-contact trigger and the
            // documents-section flag from the intent.
            aboutTab -> TeamInfoFragment.newInstance(teamId, this@TeamActivity, intent.getBooleanExtra(triggerEditContactKey, false), targetDocumentsSection)
            membersTab -> TeamMembersFragment.FACTORY.newInstance(teamId, this@TeamActivity)
            scheduleTab -> TeamScheduleFragment.Companion.create(teamId, this@TeamActivity)
            messagesTab -> TeamMessagesFragment.Companion.newInstance(teamId, this@TeamActivity)
            statisticsTab -> TeamStatsFragment.newInstance(teamId, this@TeamActivity)
            else -> null
        }

        /**
         * Titles are empty because the tabs show the icons set up in onCreate.
         */
        override fun getPageTitle(position: Int): CharSequence? = ""

        /**
         * Fixed at 5. It must stay in step with the tab constants and with the length of the icon
         * arrays.
         */
        override fun getCount(): Int = 5
    }


}

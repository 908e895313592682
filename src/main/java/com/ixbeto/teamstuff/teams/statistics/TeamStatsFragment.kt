/*
 * Shows a team's statistics for one season as a scrollable table, in either a per-event (games)
 * mode or a per-player mode. Choosing a season through SeasonAdapter sets seasonId and restarts a
 * loader for the current mode. The loader callbacks hand each response to loadingStateManager, and
 * the load listeners registered with it in onCreateView either render the table or show an error
 * snackbar. Rendering sorts the rows, picks the emptySwitcher child and installs a new
 * MembersAdapter or EventsAdapter on the ScrollablePanel. statsMode and seasonId are the state
 * each load reads, so both must be set before loadStats runs.
 */
package com.ixbeto.teamstuff.teams.statistics

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ViewSwitcher
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.dialogs.ProDialogs
import com.ixbeto.teamstuff.event.TeamDetails
import com.ixbeto.teamstuff.event.TeamEventStatsLoader
import com.ixbeto.teamstuff.event.TeamMemberStatsLoader
import com.ixbeto.teamstuff.events.EventActivity
import com.ixbeto.teamstuff.model.Season
import com.ixbeto.teamstuff.model.Team
import com.ixbeto.teamstuff.model.data.EventStatistics
import com.ixbeto.teamstuff.model.data.EventsStatistics
import com.ixbeto.teamstuff.model.data.MemberStatistics
import com.ixbeto.teamstuff.model.data.MembersStatistics
import com.ixbeto.teamstuff.model.data.StatisticMetadata
import com.ixbeto.teamstuff.model.ui.internationalTime
import com.ixbeto.teamstuff.profiles.invitations.MemberHelper
import com.ixbeto.teamstuff.profiles.invitations.ProfileDialog
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.teams.BaseTeamFragment
import com.ixbeto.teamstuff.teams.SeasonAdapter
import com.ixbeto.teamstuff.teams.SeasonSelectionListener
import com.ixbeto.teamstuff.teams.TeamActivity
import com.ixbeto.teamstuff.ui.FontIconView
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.scrollablepanel.ScrollablePanel
import com.ixbeto.teamstuff.ui.view.FabMenuCoordinator
import com.ixbeto.teamstuff.ui.view.ProRibbon
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.Preferences
import com.ixbeto.teamstuff.util.formatDate
import com.ixbeto.teamstuff.util.getClassName
import com.ixbeto.teamstuff.util.ifNotBlank
import com.ixbeto.teamstuff.util.isBasic
import com.ixbeto.teamstuff.util.isPremium
import com.ixbeto.teamstuff.util.letPairValues
import com.ixbeto.teamstuff.util.ActivityNavigator
import com.ixbeto.teamstuff.util.sendHitInContext
import com.ixbeto.teamstuff.util.toArrayList
import com.ixbeto.teamstuff.util.dpToPx
import com.ixbeto.teamstuff.util.isVisibleOrInvisible
import com.ixbeto.teamstuff.util.setPaddingBottom
import com.ixbeto.teamstuff.util.setVisibleOrGone
import com.ixbeto.teamstuff.util.setVisibleOrInvisible
import java.text.SimpleDateFormat

class TeamStatsFragment : BaseTeamFragment(), SeasonSelectionListener {

  /**
   * Starts in players mode, not defaultMode. It is changed only through setStatsMode, which also
   * reloads.
   */
  private var statsMode: Int = playersMode
  /**
   * A blank value means no season is selected. onRefresh then shows empty tables instead of
   * starting a loader.
   */
  var seasonId: String = ""
    private set
  /**
   * Rebuilt on each onTeamLoaded, so it always reflects the seasons of the latest team details.
   */
  private var seasonAdapter: SeasonAdapter? = null

  /**
   * Click handling for the per-event table. The row header opens the event, the column header
   * explains the statistic, and cell taps are ignored.
   */
  private val eventListener = object : StatisticClickListener<EventStatistics> {
    override fun onRowHeaderClicked(item: EventStatistics) {
      val act = activity
      // EventActivity reads both the event id and its type, so both extras are required for the
      // screen to open the right event.
      val intent = Intent(this@TeamStatsFragment.context, EventActivity::class.java)
      intent.putExtra(EventActivity.eventIdKey, item.game.id)
      intent.putExtra(EventActivity.eventTypeKey, item.game.eventType)
      ActivityNavigator.startActivity(act, intent)
    }

    override fun onColumnHeaderClicked(statistic: StatisticMetadata) {
      showStatisticDialog(statistic)
    }

    override fun onCellClicked(item: EventStatistics, statistic: StatisticMetadata) {
    }
  }

  /**
   * Click handling for the per-player table. Only the row header does more than the event table,
   * opening the member's profile dialog.
   */
  private val memberListener = object : StatisticClickListener<MemberStatistics> {
    override fun onRowHeaderClicked(item: MemberStatistics) {
      // The row's member is matched to a team membership by id. If no membership matches, the tap
      // does nothing, with no dialog and no analytics hit.
      val membership = teamDetails.team.teamMemberships.find { it.memberId == item.member.id }

      if (membership != null) {
        // The related memberships of the tapped member, drawn from the whole team, are passed to
        // the dialog as one list.
        val relatedMemberships = MemberHelper.INSTANCE.getRelatedMemberships(membership, teamDetails.team.teamMemberships)

        AnalyticsTracker.newEventBuilder()
          .setCategory("Teams")
          .setAction("Teammember Profile Tapped")
          .sendHitInContext(context)

        val profileDialog = ProfileDialog()
        val args = Bundle()
        args.putString(ProfileDialog.ARG_MEMBER_ID, membership.member.id)
        args.putParcelableArrayList(ProfileDialog.ARG_TEAM_MEMBERSHIPS, relatedMemberships.toArrayList())
        // Editing in the profile is offered only when the current user is a coach or manager of
        // this team.
        args.putBoolean(ProfileDialog.ARG_ALLOW_EDIT, teamDetails.team.isCoachOrManager(currentUser))
        profileDialog.arguments = args
        profileDialog.show(fragmentManager, ProfileDialog.Keys.getClassName())
      }
    }

    override fun onColumnHeaderClicked(statistic: StatisticMetadata) {
      showStatisticDialog(statistic)
    }

    override fun onCellClicked(item: MemberStatistics, statistic: StatisticMetadata) {
    }
  }

  /**
   * Loader callbacks for the players table. Finished results are not drawn here but forwarded to
   * loadingStateManager, which passes them on to its registered listeners.
   */
  private val membersLoaderCallbacks = object : LoaderManager.LoaderCallbacks<ServiceResponse<MembersStatistics>> {
    override fun onLoadFinished(loader: Loader<ServiceResponse<MembersStatistics>>, data: ServiceResponse<MembersStatistics>?) =
      deliverResult(loader, data)

    override fun onLoaderReset(loader: Loader<ServiceResponse<MembersStatistics>>) {}

    // The flag under refresh_cache comes from the bundle built in loadStats. A null bundle means
    // no cache refresh. teamId and seasonId are read when the loader is created, so they must be
    // current before restartLoader.
    override fun onCreateLoader(id: Int, bundle: Bundle?): Loader<ServiceResponse<MembersStatistics>> =
      TeamMemberStatsLoader(teamId, seasonId, context,
        bundle?.getBoolean("refresh_cache") ?: false)


    private fun deliverResult(loader: Loader<ServiceResponse<MembersStatistics>>?, response: ServiceResponse<MembersStatistics>?) {
      loadingStateManager().notifyLoadComplete(loader, response)
    }
  }

  /**
   * Same flow as membersLoaderCallbacks but for the events table. Both use the same loader id (see
   * loadStats).
   */
  val eventsLoaderCallbacks = object : LoaderManager.LoaderCallbacks<ServiceResponse<EventsStatistics>> {
    override fun onLoadFinished(loader: Loader<ServiceResponse<EventsStatistics>>, data: ServiceResponse<EventsStatistics>?) {
      deliverResult(loader, data)
    }

    override fun onLoaderReset(loader: Loader<ServiceResponse<EventsStatistics>>) {}

    override fun onCreateLoader(id: Int, bundle: Bundle?): Loader<ServiceResponse<EventsStatistics>> =
      TeamEventStatsLoader(teamId, seasonId, context,
        bundle?.getBoolean("refresh_cache") ?: false)


    private fun deliverResult(loader: Loader<ServiceResponse<EventsStatistics>>?, response: ServiceResponse<EventsStatistics>?) {
      loadingStateManager().notifyLoadComplete(loader, response)
    }
  }

  /**
   * Receives finished event statistics from loadingStateManager, which was registered under id 27
   * in onCreateView.
   */
  private val eventsLoadListener = object : Loader.OnLoadCompleteListener<ServiceResponse<EventsStatistics>> {
    override fun onLoadComplete(loader: Loader<ServiceResponse<EventsStatistics>>, data: ServiceResponse<EventsStatistics>?) =
      handleLoadResult(loader, data)

    private fun handleLoadResult(loader: Loader<ServiceResponse<EventsStatistics>>, response: ServiceResponse<EventsStatistics>?) {
      // Only a non-null response that is OK and carries a result is drawn. Anything else,
      // including a null response, shows the generic error snackbar.
      if (response != null && response.isOkWithResult()) {
        this@TeamStatsFragment.view.letPairValues(response.result) { view, result -> showEventStats(view, result) }
      } else {
        this@TeamStatsFragment.view?.let { Snackbar.make(it, lang.getString(R.string.generic_error_message), Snackbar.LENGTH_SHORT).show() }
      }
      // Reached on success and on failure alike, so the progress dialog is closed however the load
      // ends.
      this@TeamStatsFragment.progressDialog.dismiss()
    }
  }

  /**
   * Receives finished member statistics from loadingStateManager, which was registered under id
   * 28. Its success and error handling match eventsLoadListener.
   */
  private val membersLoadListener = object : Loader.OnLoadCompleteListener<ServiceResponse<MembersStatistics>> {
    override fun onLoadComplete(loader: Loader<ServiceResponse<MembersStatistics>>, data: ServiceResponse<MembersStatistics>?) =
      handleLoadResult(loader, data)

    private fun handleLoadResult(loader: Loader<ServiceResponse<MembersStatistics>>, response: ServiceResponse<MembersStatistics>?) {
      if (response != null && response.isOkWithResult()) {
        this@TeamStatsFragment.view.letPairValues(response.result) { view, result -> showMemberStats(view, result) }
      } else {
        this@TeamStatsFragment.view?.let { Snackbar.make(it, lang.getString(R.string.generic_error_message), Snackbar.LENGTH_SHORT).show() }
      }
      this@TeamStatsFragment.progressDialog.dismiss()
    }
  }

  /**
   * This tab offers no floating menu entries, so the click handler below has nothing to handle.
   */
  override fun getFabMenuItems(): List<Pair<Int, Int>>
    = listOf()

  override fun onFabMenuItemClicked(itemId: Int) {

  }

  /**
   * Only clears the season. No load starts, and the next onRefresh falls into the empty-table
   * branch.
   */
  override fun onNoSeasonSelected() {
    seasonId = ""
  }

  /**
   * Picking a season loads stats for the current mode without asking the loader to refresh its
   * cache.
   */
  override fun onSeasonSelected(season: Season) {
    seasonId = season.id
    loadStats(false)
  }

  /**
   * Wires the toggle, pull-to-refresh and pro badges. It also registers the loading targets and
   * listeners that the loader callbacks rely on, so it must run before any load completes.
   */
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // The inflater is treated as nullable, so every lookup below is null-chained and the method
    // may return null.
    val view = inflater?.inflate(R.layout.fragment_team_stats, container, false)

    view?.findViewById<TRTextView>(R.id.header)?.setFormattedText(R.string.team_statistics_header)
    view?.findViewById<LinearLayout>(R.id.viewToggle)?.setOnClickListener {
      setStatsMode(nextStatsMode())
    }

    // The same SwipeRefreshLayout is registered as a loading target under ids 25, 27 and 28.
    // Whichever of these ids a load reports against, it drives the pull-to-refresh spinner.
    loadingStateManager().addTarget(25,
      view?.findViewById<SwipeRefreshLayout>(R.id.ptrLayout))
    // The fragment itself is the refresh listener, so a pull gesture calls onRefresh.
    view?.findViewById<SwipeRefreshLayout>(R.id.ptrLayout)?.setOnRefreshListener(this)
    view?.findViewById<SwipeRefreshLayout>(R.id.ptrLayout)?.setDistanceToTriggerSync(120.dpToPx())

    // The badge shows only on the basic plan and the ribbon only on premium, so at most one of the
    // two is normally visible.
    view?.findViewById<LinearLayout>(R.id.proBadgeContainer)?.setVisibleOrGone(Preferences.getInstance(context).isBasic())
    view?.findViewById<ProRibbon>(R.id.proFeatureRibbon)?.setVisibleOrGone(Preferences.getInstance(context).isPremium())

    // When the ribbon is shown, its height is reserved as bottom padding on the statistics panel.
    if (view != null && view.findViewById<ProRibbon>(R.id.proFeatureRibbon)?.isVisibleOrInvisible == true) {
      // getSize(0) and getMode(0) give size 0 with MeasureSpec.UNSPECIFIED. The ribbon can
      // therefore measure to its natural height before it has been laid out.
      val like = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(0), View.MeasureSpec.getMode(0))
      view.findViewById<ProRibbon>(R.id.proFeatureRibbon)?.measure(like, like)
      view.findViewById<ScrollablePanel>(R.id.scrollablePanel)
        ?.setPaddingBottom(view.findViewById<ProRibbon>(R.id.proFeatureRibbon).measuredHeight)
    }

    view?.findViewById<LinearLayout>(R.id.proBadgeContainer)?.setOnClickListener {
      showProDialog()
    }

    view?.findViewById<ProRibbon>(R.id.proFeatureRibbon)?.setOnClickListener {
      showProDialog()
    }

    loadingStateManager().addTarget(28, view?.findViewById<SwipeRefreshLayout>(R.id.ptrLayout))
    loadingStateManager().addTarget(27, view?.findViewById<SwipeRefreshLayout>(R.id.ptrLayout))
    // Ties each loader's results to its listener: 28 carries member statistics, 27 carries event
    // statistics.
    loadingStateManager().addListener(28, membersLoadListener)
    loadingStateManager().addListener(27, eventsLoadListener)

    return view
  }

  /**
   * Both the pro badge and the ribbon open this upsell dialog, with the statistics flavour text
   * and a source label.
   */
  private fun showProDialog() {
    ProDialogs
      .newInstance(lang.getString(R.string.teamstuff_pro_team_stats_flavour),
        null, "Team Screen - Statistics") {
        // After an upgrade, the host activity is finished and started again from its own intent
        // with tab_id set to the statistics tab, so it reopens on this screen. This requires the
        // fragment to still be attached, because activity is force-unwrapped.
        if (it == ProDialogs.RESULT_UPGRADED) {
          val activity = this@TeamStatsFragment.activity!!
          activity.finish()
          activity.intent.putExtra("tab_id", TeamActivity.statisticsTab)
          startActivity(activity.intent)
        }
      }.show(fragmentManager, getClassName())
  }

  /**
   * Order matters. The empty-state texts and season list are bound first, then onRefresh either
   * loads the selected season or shows empty tables.
   */
  override fun onTeamLoaded(view: View, team: TeamDetails) {
    bindEmptyState(team, view)
    bindSeasonList(team, view)
    onRefresh()
  }

  private fun bindSeasonList(t: TeamDetails, view: View) {
    // The fragment is the selection listener, so selecting a season row calls onSeasonSelected or
    // onNoSeasonSelected here.
    seasonAdapter = SeasonAdapter(t.seasons, context, this)
    view.findViewById<RecyclerView>(R.id.seasonRecycler).adapter = seasonAdapter
    view.findViewById<RecyclerView>(R.id.seasonRecycler).layoutManager =
      LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

    // Preselects the first season. An empty season list passes null.
    seasonAdapter?.setSelectedSeason(t.seasons.firstOrNull())
  }

  /**
   * The header text follows the current mode. The explanatory text and the footer depend on
   * whether the current user is an admin, and non-admins get no footer.
   */
  private fun bindEmptyState(t: TeamDetails, view: View) {
    view.findViewById<TRTextView>(R.id.emptyTextHeader).setFormattedText(
      if (statsMode == gamesMode) R.string.stats_game_empty_header else R.string.stats_player_empty_header)
    view.findViewById<TRTextView>(R.id.emptyTextFooter).setVisibleOrGone(StatisticsKt.isCurrentUserAdmin(this, t))
    view.findViewById<TRTextView>(R.id.emptyTextContent).setFormattedText(
      if (StatisticsKt.isCurrentUserAdmin(this, t)) R.string.stats_empty_admin else R.string.stats_empty_nonadmin)
    view.findViewById<TRTextView>(R.id.emptyTextFooter).setFormattedText(R.string.stats_empty_admin_footer)
  }

  /**
   * The toggle label and icon name the mode the user would switch to. In games mode they offer
   * players, and in players mode they offer games. Both branches rebind the empty state and reload
   * without a cache refresh.
   */
  private fun updateToggle(mode: Int) {
    when (mode == gamesMode) {
      true -> {
        view?.findViewById<TRTextView>(R.id.viewToggleText)?.setFormattedText(R.string.team_statistics_toggle_players)
        view?.findViewById<FontIconView>(R.id.viewToggleIcon)?.setText(R.string.ic_member)

        view?.let { bindEmptyState(teamDetails, it) }
        loadStats(false)
      }
      else -> {
        view?.findViewById<TRTextView>(R.id.viewToggleText)?.setFormattedText(R.string.team_statistics_toggle_games)
        view?.findViewById<FontIconView>(R.id.viewToggleIcon)?.setText(R.string.ic_game)

        view?.let { bindEmptyState(teamDetails, it) }
        loadStats(false)
      }
    }
  }

  /**
   * Rows are sorted by date before display. emptySwitcher is set from the metadata alone, and a
   * fresh EventsAdapter replaces any previous one on each call.
   */
  fun showEventStats(view: View, stats: EventsStatistics) {
    val sorted = StatisticsKt.sortEventsByDate(this, stats)
    view.findViewById<ViewSwitcher>(R.id.emptySwitcher).displayedChild = StatisticsKt.getEmptyStateResId(this, stats.metadata)
    view.findViewById<ScrollablePanel>(R.id.scrollablePanel)?.setPanelAdapter(EventsAdapter(teamDetails.team, sorted,
      view.findViewById(R.id.scrollablePanel), eventListener))
  }

  /**
   * Same as showEventStats, but rows are sorted by member name and shown through MembersAdapter.
   */
  fun showMemberStats(view: View, stats: MembersStatistics) {
    val sorted = StatisticsKt.sortMembersByName(this, stats)
    view.findViewById<ViewSwitcher>(R.id.emptySwitcher).displayedChild = StatisticsKt.getEmptyStateResId(this, stats.metadata)
    view.findViewById<ScrollablePanel>(R.id.scrollablePanel)?.setPanelAdapter(MembersAdapter(teamDetails.team, sorted,
      view.findViewById(R.id.scrollablePanel), memberListener))
  }

  /**
   * Pull-to-refresh and onTeamLoaded both come here. With a season, the stats are reloaded with a
   * cache refresh.
   */
  override fun onRefresh() {
    if (seasonId.isNotBlank()) {
      loadStats(true)
    } else {
      // With no season, no loader runs, so the spinner is stopped here. Empty statistics objects
      // are drawn so the table and empty state still match the mode.
      view?.let { root ->
        root.findViewById<SwipeRefreshLayout>(R.id.ptrLayout).isRefreshing = false
        if (isGamesMode()) {
          showEventStats(root, EventsStatistics())
        } else if (isPlayersMode()) {
          showMemberStats(root, MembersStatistics())
        }
      }
    }
  }

  /**
   * statsMode is assigned before updateToggle because bindEmptyState and loadStats inside it read
   * the new mode.
   */
  fun setStatsMode(mode: Int) {
    statsMode = mode
    updateToggle(mode)
  }

  /**
   * Flips between the two modes. Any value other than gamesMode counts as players and moves to
   * games.
   */
  private fun nextStatsMode() = if (isGamesMode()) playersMode else gamesMode

  fun isPlayersMode() = statsMode == playersMode
  fun isGamesMode() = statsMode == gamesMode

  /**
   * Marks loading, then restarts one loader for the current mode. Both modes use the same id, so
   * restarting in one mode replaces the loader of the other. The refresh flag travels to
   * onCreateLoader under refresh_cache.
   */
  fun loadStats(refresh: Boolean) {
    loadingStateManager().setLoadingState(StatisticsKt.getHeaderSize(this), true)
    if (isGamesMode())
      loaderManager.restartLoader(StatisticsKt.getHeaderSize(this), Bundle(1).apply { putBoolean("refresh_cache", refresh) },
        eventsLoaderCallbacks)
    else
      loaderManager.restartLoader(StatisticsKt.getHeaderSize(this), Bundle(1).apply { putBoolean("refresh_cache", refresh) },
        membersLoaderCallbacks)
  }

  /**
   * Fills one table cell. A null or blank value shows "-" in silver, and a non-blank value shows
   * in black. The average view shows only when isEventTable is true, the total only when
   * isMemberTable is true, and the divider only when both are true.
   */
  fun bindTotalAverage(itemView: View, total: String?, average: String?, isEventTable: Boolean, isMemberTable: Boolean) {
    itemView.findViewById<TRTextView>(R.id.cellTotalText).text = total.ifNotBlank("-")
    itemView.findViewById<TRTextView>(R.id.cellAverageText).text = average.ifNotBlank("-")
    itemView.findViewById<TRTextView>(R.id.cellTotalText).setTextColor(if (total.isNullOrBlank())
      resources.getColor(R.color.silver) else resources.getColor(R.color.black))
    itemView.findViewById<TRTextView>(R.id.cellAverageText).setTextColor(if (average.isNullOrBlank())
      resources.getColor(R.color.silver) else resources.getColor(R.color.black))

    // This needs to be hidden only when the entire column is hidden.
    itemView.findViewById<TRTextView>(R.id.cellAverageText).setVisibleOrGone(isEventTable)
    itemView.findViewById<TRTextView>(R.id.cellTotalText).setVisibleOrGone(isMemberTable)
    itemView.findViewById<View>(R.id.cellDivider).setVisibleOrGone(isEventTable && isMemberTable)
  }

  /**
   * Shown through childFragmentManager, so the dialog belongs to this fragment, not to the
   * activity.
   */
  fun showStatisticDialog(statistic: StatisticMetadata) {
    StatisticDetailDialog.companion.newInstance(statistic).show(childFragmentManager, getClassName())
  }

  /**
   * Table adapter for the players mode. Rows are members, and each statistic in the metadata is a
   * column.
   */
  inner class MembersAdapter(team: Team, stats: MembersStatistics, scrollablePanel: ScrollablePanel, listener: StatisticClickListener<MemberStatistics>) :
    TeamStatsAdapter<MemberStatistics>(team, stats, scrollablePanel, listener) {
    /**
     * True when at least one statistic in the metadata should show an average. This decides
     * whether the average label and values appear.
     */
    override fun isEventMode() = this.statistics.metadata.any { StatisticsKt.showAverage(this@TeamStatsFragment, it) }

    /**
     * True when at least one statistic should show a total. It sets the visibility of the total
     * label and values.
     */
    override fun isMemberMode() = this.statistics.metadata.any { StatisticsKt.showTotal(this@TeamStatsFragment, it) }

    override fun bindRowHeader(itemView: View, data: MemberStatistics) {
      itemView.findViewById<TRTextView>(R.id.rowName).text = data.member.getTeamNameOrNameOrNickname(team.id)
      itemView.findViewById<TRTextView>(R.id.rowSubtext).setVisibleOrGone(false)

      // Uses invisible rather than gone, so the divider keeps its space in member rows even when
      // only one of total or average is shown.
      itemView.findViewById<View>(R.id.totalAverageSpacingDivider).setVisibleOrInvisible(isEventMode() && isMemberMode())
      itemView.findViewById<TRTextView>(R.id.totalLabel).setVisibleOrGone(isMemberMode())
      itemView.findViewById<TRTextView>(R.id.averageLabel).setVisibleOrGone(isEventMode())
    }

    /**
     * The corner cell holds two headers. The row-header title is aligned left, and a tappable
     * total and average header is aligned right; tapping it opens the statistic dialog with
     * metadata built from localized strings.
     */
    override fun bindCornerCell(itemView: View) {
      itemView.findViewById<TRTextView>(R.id.totalAverageColumnHeader).setVisibleOrGone(true)

      itemView.findViewById<TRTextView>(R.id.columnHeaderText).setFormattedText(R.string.team_stats_player)
      itemView.findViewById<TRTextView>(R.id.columnHeaderText).apply {
        layoutParams = (layoutParams as RelativeLayout.LayoutParams).apply {
          addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        }
      }

      itemView.findViewById<TRTextView>(R.id.totalAverageColumnHeader).setOnClickListener {
        showStatisticDialog(StatisticMetadata(
          abbreviation = lang.getString(R.string.team_stats_total_and_average_abbreviated),
          name = lang.getString(R.string.team_stats_total_and_average_name)))
      }
      itemView.findViewById<TRTextView>(R.id.totalAverageColumnHeader).apply {
        layoutParams = (layoutParams as RelativeLayout.LayoutParams).apply {
          addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        }
      }
    }

    /**
     * The member's stats list must follow the order of the table metadata. A meta missing from it
     * gives index -1, and the lookup throws.
     */
    override fun bindCell(itemView: View, meta: StatisticMetadata, data: MemberStatistics) {
      val statistic = data.stats[this.statistics.metadata.indexOf(meta)]
      bindTotalAverage(itemView, statistic.total, statistic.average, isEventMode(), isMemberMode())
    }
  }

  /**
   * Table adapter for the games mode. Rows are events, and columns are the same metadata-driven
   * statistics as in MembersAdapter.
   */
  inner class EventsAdapter(team: Team, stats: EventsStatistics, scrollablePanel: ScrollablePanel, listener: StatisticClickListener<EventStatistics>) :
    TeamStatsAdapter<EventStatistics>(team, stats, scrollablePanel, listener) {

    override fun isEventMode() = this.statistics.metadata.any { StatisticsKt.showAverage(this@TeamStatsFragment, it) }

    override fun isMemberMode() = this.statistics.metadata.any { StatisticsKt.showTotal(this@TeamStatsFragment, it) }

    /**
     * The row title is the localized versus word followed by the opponent. The subtext shows the
     * event's date in the default locale's medium date format.
     */
    override fun bindRowHeader(itemView: View, data: EventStatistics) {
      itemView.findViewById<TRTextView>(R.id.rowName).text = "${itemView.findViewById<TRTextView>(R.id.rowName)
        .lang.getString(R.string.vs)} ${data.game.opposition}"

      itemView.findViewById<TRTextView>(R.id.rowSubtext).setVisibleOrGone(true)
      itemView.findViewById<TRTextView>(R.id.rowSubtext).text = internationalTime(data.game).formatDate(
        SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM))

      // Unlike MembersAdapter, this uses gone, so the divider takes no space when total and
      // average are not both shown.
      itemView.findViewById<View>(R.id.totalAverageSpacingDivider).setVisibleOrGone(isEventMode() && isMemberMode())
      itemView.findViewById<TRTextView>(R.id.totalLabel).setVisibleOrGone(isMemberMode())
      itemView.findViewById<TRTextView>(R.id.averageLabel).setVisibleOrGone(isEventMode())
    }

    override fun bindCornerCell(itemView: View) {
      itemView.findViewById<TRTextView>(R.id.totalAverageColumnHeader).setVisibleOrGone(true)

      itemView.findViewById<TRTextView>(R.id.columnHeaderText).setFormattedText(R.string.team_stats_events)
      itemView.findViewById<TRTextView>(R.id.columnHeaderText).apply {
        layoutParams = (layoutParams as RelativeLayout.LayoutParams).apply {
          addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        }
      }

      itemView.findViewById<TRTextView>(R.id.totalAverageColumnHeader).setOnClickListener {
        showStatisticDialog(StatisticMetadata(
          abbreviation = lang.getString(R.string.team_stats_total_and_average_abbreviated),
          name = lang.getString(R.string.team_stats_total_and_average_name)))
      }
      itemView.findViewById<TRTextView>(R.id.totalAverageColumnHeader).apply {
        layoutParams = (layoutParams as RelativeLayout.LayoutParams).apply {
          addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        }
      }
    }

    /**
     * Uses the same index lookup as MembersAdapter.bindCell, so the event's stats must follow the
     * order of the metadata.
     */
    override fun bindCell(itemView: View, meta: StatisticMetadata, data: EventStatistics) {
      val statistic = data.stats[this.statistics.metadata.indexOf(meta)]
      bindTotalAverage(itemView, statistic.total, statistic.average, isEventMode(), isMemberMode())
    }
  }

  /**
   * Holds the mode constants compared against statsMode, plus values that StatisticsKt reads.
   */
  companion object companion {
    val gamesMode = 0
    var playersMode = 1

    val defaultMode = 0
    var defaultTab = 1

    private val tabNames: List<String> = listOf()

    // Read by StatisticsKt. The empty-state values are the children of the emptySwitcher in
    // fragment_team_stats: 0 the statistics panel, 1 the empty-state messages.
    val tabTitleGameStringId = R.string.team_stats_events
    val tabTitleRosterStringId = R.string.players
    val emptyStateEventMessageStringId = 1
    val emptyStateMessageStringId = 0

    /**
     * Stores the team id in the arguments bundle under BaseTeamFragment.teamIdKey. The FAB menu
     * delegate is set directly on the new instance.
     */
    fun newInstance(teamId: String, fabMenuDelegate: FabMenuCoordinator.MenuBinder): TeamStatsFragment =
      TeamStatsFragment().apply {
        arguments = Bundle(1).apply {
          putString(BaseTeamFragment.teamIdKey, teamId)
        }
        setFabMenuDelegate(fabMenuDelegate)
      }
  }
}

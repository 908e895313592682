/*
 * Drives the team list and its search through FilterState. Focusing the input enters SEARCHING,
 * and a suggestion tap or the keyboard search enters FILTERED with the list narrowed; clearing or
 * going back returns to NONE. setState applies each state to the suggestions, the input, the
 * host's header and the adapter's header row, which reads it back through getState. Each load
 * fetches the teams from ClubService, rebuilds both adapters over the full list and resets to
 * NONE.
 */
package com.ixbeto.teamstuff.clubs.search

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.model.Club
import com.ixbeto.teamstuff.model.Team
import com.ixbeto.teamstuff.service.resources.ClubService
import com.ixbeto.teamstuff.util.Preferences
import com.ixbeto.teamstuff.util.launchCoroutine
import com.ixbeto.teamstuff.util.setVisibleOrGone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The club's teams tab: every team of the club with its next game, and a search that first
 * suggests matching team names and then narrows the list to the chosen team or to all matches.
 * Tapping a team opens its admins dialog.
 */
class ClubTeamsFragment : Fragment(), TeamsAdapter.Callbacks, TeamsAdapter.TeamClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /** The header makes room for the suggestions while searching. */
    interface ClubTeamsListener {
        fun hideHeaderAnimated()
        fun showHeaderAnimated()
    }

    /** NONE shows all teams, SEARCHING shows suggestions, FILTERED shows the matches only. */
    enum class FilterState { NONE, SEARCHING, FILTERED }

    companion object {
        private const val clubKey = "ARG_CLUB"

        /** The listener is the hosting activity; it is set on the instance only. */
        fun newInstance(club: Club?, listener: ClubTeamsListener): ClubTeamsFragment = ClubTeamsFragment().apply {
            arguments = Bundle().apply { putParcelable(clubKey, club) }
            // A fragment rebuilt by the framework has a null listener, and setState then skips the
            // header calls.
            this.listener = listener
        }
    }

    val club: Club? by lazy { arguments?.getParcelable<Club>(clubKey) }
    var listener: ClubTeamsListener? = null
    /**
     * Changes only in setState, and only while the view exists.
     */
    private var state = FilterState.NONE
    /**
     * The full, name-sorted list from the last load; filtering and clearing both start from it.
     */
    private var allTeams: List<Team> = emptyList()
    private var teamsAdapter: TeamsAdapter? = null
    private var searchAdapter: TeamSearchAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_club_teams, container, false)
        view.findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        view.findViewById<SwipeRefreshLayout>(R.id.ptrLayout).setOnRefreshListener(this)
        setupSearch(view)
        loadTeams(false)
        return view
    }

    private fun setupSearch(view: View) {
        val input = view.findViewById<EditText>(R.id.searchInput)
        val suggestions = view.findViewById<ListView>(R.id.searchSuggestions)
        // Focus starts a search only from NONE, so focusing the input again while FILTERED keeps
        // the filtered list.
        input.setOnFocusChangeListener { _, hasFocus -> if (hasFocus && state == FilterState.NONE) setState(FilterState.SEARCHING) }
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Suggestions follow the typed text only while SEARCHING. This also keeps setText
                // in setState(NONE) from filtering, because the state changes before the text is
                // reset.
                if (state == FilterState.SEARCHING) searchAdapter?.filter?.filter(s)
            }
        })
        // The keyboard's search action narrows the list to every match.
        input.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                // Filters the full list rather than the one shown, so a second search does not
                // narrow the previous result.
                showFiltered(TeamSearchFunction.INSTANCE.filterTeams(allTeams, input.text.toString()).toList())
                // true consumes the action.
                true
            } else false
        }
        // The tapped suggestion alone becomes the list.
        suggestions.setOnItemClickListener { _, _, position, _ ->
            searchAdapter?.getTeam(position)?.let { showFiltered(listOf(it)) }
        }
    }

    override fun onRefresh() = loadTeams(true)

    private fun loadTeams(refresh: Boolean) {
        val clubId = club?.id ?: return
        val appContext = context?.applicationContext ?: return
        view?.findViewById<SwipeRefreshLayout>(R.id.ptrLayout)?.isRefreshing = true
        launchCoroutine {
            val response = withContext(Dispatchers.IO) { ClubService.getClubTeams(appContext, clubId, refresh) }
            val root = view ?: return@launchCoroutine
            root.findViewById<SwipeRefreshLayout>(R.id.ptrLayout).isRefreshing = false
            // A failed request leaves no teams.
            allTeams = response?.result?.teams?.sortedBy { it.name } ?: emptyList()
            // Both adapters are rebuilt on every load so they hold the new list; the search
            // adapter takes the search object as a Kotlin function type, hence the unchecked cast.
            teamsAdapter = TeamsAdapter(allTeams, root.context, this@ClubTeamsFragment, this@ClubTeamsFragment)
            root.findViewById<RecyclerView>(R.id.recycler).adapter = teamsAdapter
            val suggestions = root.findViewById<ListView>(R.id.searchSuggestions)
            @Suppress("UNCHECKED_CAST")
            val search = TeamSearchFunction.INSTANCE as (Collection<Team>, String) -> Collection<Team>
            searchAdapter = TeamSearchAdapter(root.context, allTeams, suggestions, search)
            suggestions.adapter = searchAdapter
            // A reload shows the full list, so any search or filter is dropped to match it.
            if (state != FilterState.NONE) setState(FilterState.NONE)
        }
    }

    private fun showFiltered(teams: List<Team>) {
        teamsAdapter?.updateTeams(teams)
        setState(FilterState.FILTERED)
    }

    private fun setState(newState: FilterState) {
        val root = view ?: return
        // Read before the overwrite so the header is hidden or shown only on a move into or out of
        // SEARCHING; e.g. going from SEARCHING to FILTERED hides the suggestions, shows the
        // header, drops focus and keeps the text.
        val wasSearching = state == FilterState.SEARCHING
        state = newState
        root.findViewById<View>(R.id.searchSuggestions).setVisibleOrGone(newState == FilterState.SEARCHING)
        if (newState == FilterState.SEARCHING && !wasSearching) listener?.hideHeaderAnimated()
        if (newState != FilterState.SEARCHING && wasSearching) listener?.showHeaderAnimated()
        if (newState != FilterState.SEARCHING) root.findViewById<EditText>(R.id.searchInput).clearFocus()
        // Only NONE clears the text, so a filtered list keeps the query that made it.
        if (newState == FilterState.NONE) root.findViewById<EditText>(R.id.searchInput).setText("")
        // The header row shows the clear action only while filtered.
        teamsAdapter?.notifyItemChanged(0)
    }

    /**
     * Lets the teams adapter draw its header row for the current state.
     */
    override fun getState(): FilterState = state

    override fun onClearClicked() {
        // The full list is restored first; setState then resets the input and the header row.
        teamsAdapter?.updateTeams(allTeams)
        setState(FilterState.NONE)
    }

    override fun onTeamClicked(team: Team) {
        // The id from the stored credentials goes to the dialog along with the club and the team.
        val myId = Preferences.getInstance(context).credentials.id
        ClubTeamDialog.Companion.newInstance(club, team, myId).show(childFragmentManager, ClubTeamDialog::class.java.name)
    }

    /**
     * Lets the host send back presses here while a search or filter is active.
     */
    fun canGoBack(): Boolean = state != FilterState.NONE

    fun goBack() {
        // In SEARCHING the list was never narrowed, so only the state is reset.
        if (state == FilterState.FILTERED) onClearClicked() else setState(FilterState.NONE)
    }
}

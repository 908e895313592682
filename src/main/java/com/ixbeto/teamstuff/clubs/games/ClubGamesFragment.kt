/*
 * Shows one club's games for the current day. onCreateView builds the list and starts a load, and
 * pull-to-refresh reloads with the refresh flag set. Each load asks ClubService on the IO
 * dispatcher for a one-day range and hands the games to the adapter. Game taps go to
 * EventClickListener.
 */
package com.ixbeto.teamstuff.clubs.games

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.actions.EventClickListener
import com.ixbeto.teamstuff.model.Club
import com.ixbeto.teamstuff.model.data.Game
import com.ixbeto.teamstuff.service.resources.ClubService
import com.ixbeto.teamstuff.util.launchCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The club's games tab: today's games of all the club's teams, the finished ones summarised in
 * the header and the upcoming ones listed below it.
 */
class ClubGamesFragment : Fragment(), ClubGamesAdapter.GameClickListener, SwipeRefreshLayout.OnRefreshListener {

    companion object {
        private const val clubKey = "ARG_CLUB"

        /**
         * A null club is stored as is; the fragment then shows an empty list and never loads.
         */
        fun newInstance(club: Club?): ClubGamesFragment = ClubGamesFragment().apply {
            arguments = Bundle().apply { putParcelable(clubKey, club) }
        }
    }

    /**
     * Read from the arguments once, on first use.
     */
    val club: Club? by lazy { arguments?.getParcelable<Club>(clubKey) }
    private var adapter: ClubGamesAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_club_games, container, false)
        // A fresh adapter for each view, empty until the load returns.
        adapter = ClubGamesAdapter(inflater.context, emptyList(), this)
        view.findViewById<RecyclerView>(R.id.recycler).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ClubGamesFragment.adapter
        }
        view.findViewById<SwipeRefreshLayout>(R.id.ptrLayout).setOnRefreshListener(this)
        loadGames(false)
        return view
    }

    override fun onRefresh() = loadGames(true)

    private fun loadGames(refresh: Boolean) {
        // Without a club id or an attached context there is nothing to load, and the spinner is
        // left untouched.
        val clubId = club?.id ?: return
        val appContext = context?.applicationContext ?: return
        // The server takes plain dates; one day's range gives today's games.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        // The ?. is needed because the first load runs from onCreateView before the fragment's
        // view is set, so that load shows no spinner here.
        view?.findViewById<SwipeRefreshLayout>(R.id.ptrLayout)?.isRefreshing = true
        launchCoroutine {
            val response = withContext(Dispatchers.IO) { ClubService.getClubGamesForRange(appContext, clubId, today, today, refresh) }
            // The view may be gone by the time the request returns; the results are then dropped.
            val root = view ?: return@launchCoroutine
            root.findViewById<SwipeRefreshLayout>(R.id.ptrLayout).isRefreshing = false
            // A null response or result clears the list to empty.
            adapter?.updateGames(response?.result?.games ?: emptyList())
        }
    }

    override fun onGameClick(view: View, game: Game) {
        // Taps are ignored while the fragment has no activity.
        val activity = activity ?: return
        EventClickListener(activity, game).onClick(view)
    }
}

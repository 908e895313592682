/*
 * Feeds a RecyclerView that lists a club's games. updateGames splits the games into past and
 * upcoming by whether each is complete at the current time, then refreshes the list. Position 0 is
 * always a header that sums up past games: a played count, a win count and one row per past game
 * through the nested SummaryAdapter. The positions after it hold one row per upcoming game, or a
 * single no-data row when both lists are empty. Each game row gets a styled SpannableString title
 * and formatted start and end times, and a SeparatorHeightListener matches its separator to its
 * content height.
 */
package com.ixbeto.teamstuff.clubs.games

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.model.data.Game
import com.ixbeto.teamstuff.model.ui.internationalEndTime
import com.ixbeto.teamstuff.model.ui.ourScoreOrZero
import com.ixbeto.teamstuff.model.ui.theirScoreOrZero
import com.ixbeto.teamstuff.ui.FontIconView
import com.ixbeto.teamstuff.ui.LinearListView
import com.ixbeto.teamstuff.ui.RecyclerView.BoundViewHolder
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.adapter.FooterRecyclerAdapter
import com.ixbeto.teamstuff.util.ViewHelpers
import com.ixbeto.teamstuff.util.isVisible
import com.ixbeto.teamstuff.util.setVisibleOrGone

/**
 * The init block calls updateGames, so both lateinit lists are filled before any binding happens.
 */
internal class ClubGamesAdapter(
        val context: Context,
        games: List<Game>,
        val listener: GameClickListener) : FooterRecyclerAdapter() {

    interface GameClickListener {
        fun onGameClick(view: View, game: Game)
    }

    /**
     * Each updateGames call replaces both lists; holders read them by adapter position when they
     * are bound.
     */
    lateinit var pastGames: List<Game>
    lateinit var upcomingGames: List<Game>

    init {
        updateGames(games)
    }

    /**
     * Call this whenever the games change. A game whose isComplete is true now goes to pastGames
     * and the rest go to upcomingGames, each in input order, and then every row rebinds.
     */
    fun updateGames(games: List<Game>) {
        pastGames = games.filter({ it.isComplete(System.currentTimeMillis()) })
        upcomingGames = games.filter({ !it.isComplete(System.currentTimeMillis()) })
        notifyDataSetChanged()
    }

    /**
     * These are view type codes; 100 serves as the no-data row's type alongside them.
     */
    private val header = 1
    private val game = 2

    val isEmpty: Boolean
        get() = upcomingGames.isEmpty() && pastGames.isEmpty()

    override fun isEmptyState(): Boolean = isEmpty

    /**
     * Returns 0, the position the header always takes.
     */
    override fun getFooterPosition(): Int
        = 0

    /**
     * With two upcoming games, position 0 is the header and positions 1 and 2 are games; with no
     * games at all, position 1 is type 100.
     */
    override fun getItemViewType(position: Int): Int {
        // 100 is the view type of the no-data row
        if (position == 0) return header
        else if (isEmpty) return 100
        else return game
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent?.context)

        if (viewType == header) {
            val view = inflater.inflate(R.layout.item_club_games_header, parent, false)
            return HeaderViewHolder(view)

        } else if (viewType == 100) {
            return BoundViewHolder.create(parent, R.layout.item_empty_text)

        } else {
            val view = inflater.inflate(R.layout.item_club_game, parent, false)
            val gh = GameViewHolder(view)
            // The listener is attached once, here, so it stays with the view through recycling and
            // resizes the separator after every layout.
            view.addOnLayoutChangeListener(SeparatorHeightListener(gh))
            return gh
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Holders are recycled, so each branch must reset every visibility, background and text it
        // may have changed in an earlier bind.
        if (holder is HeaderViewHolder) {
            // HEADER
            holder.eventSummary.visibleOrGone = pastGames.isNotEmpty()
            holder.header.visibleOrGone = upcomingGames.isNotEmpty()
            holder.eventSummaryList.setAdapter(SummaryAdapter(pastGames))
            holder.numPlayed.text = "" + pastGames.size + " " + holder.numPlayed.lang.getString(R.string.played)
            // This counts only past games where isWin is true, while the summary list below shows
            // every past game.
            holder.numWins.text = "" + pastGames.filter({it.isWin()}).size

        } else if (holder is GameViewHolder) {
            // UPCOMING GAME

            val g = upcomingGames[position - 1]

            // Position 1 maps to upcomingGames[0] because the header takes position 0; the click
            // handler captures this game g.
            holder.container.setOnClickListener { listener.onGameClick(holder.itemView, g) }

            // A bye hides the content area, so its header takes the fully rounded background;
            // other games use the top-rounded one with content beneath.
            holder.content.visibleOrGone = !g.isBye()
            ViewHelpers.setBackgroundKeepPadding(holder.header,
                    if (g.isBye()) R.drawable.bg_darkgray_rounded else R.drawable.bg_darkgray_rounded_top)

            holder.eventLocation.text = g.locationName
            // sb is the localized team-vs-opposition text; the spans below treat its first
            // g.team.name.length characters as the team name and restyle what follows.
            val sb = holder.teamName.lang.getString(R.string.team_vs_opposition, g.team.name, g.opposition)

            var ss: SpannableString
            if (g.isBye()) {
                ss = SpannableString(g.team.name + " (" + holder.teamName.lang.getString(R.string.bye) + ")")
                // For a team name of 5 characters, the span runs from index 5 to the end, so only
                // the bracketed bye label shrinks and changes colour.
                ss.setSpan(RelativeSizeSpan(0.8f), g.team.name.length, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                ss.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.required_text)),
                        g.team.name.length, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            } else if (g.isCancelled()) {
                // Two spaces separate sb from the uppercased cancelled label. The part of sb after
                // the team name gets the normal 80% styling, and the label, from sb.length to the
                // end, gets 70% size, alert red and bold.
                ss = SpannableString(sb + "  " + holder.teamName.lang.getString(R.string.cancelled).uppercase())
                ss.setSpan(RelativeSizeSpan(0.8f), g.team.name.length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                ss.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.required_text)),
                        g.team.name.length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                ss.setSpan(RelativeSizeSpan(0.7f), sb.length, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                ss.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.teamstuff_red_alert)),
                        sb.length, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                ss.setSpan(StyleSpan(Typeface.BOLD), sb.length, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            } else {
                ss = SpannableString(sb)
                ss.setSpan(RelativeSizeSpan(0.8f), g.team.name.length, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                ss.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.required_text)),
                        g.team.name.length, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            holder.teamName.text = ss

            val startDate = g.dateAndTime
            // Only the time of day is shown, in the device locale's format; the end time comes
            // from internationalEndTime.
            holder.timeStart.text = DateUtils.formatDateTime(context, startDate.time, DateUtils.FORMAT_SHOW_TIME)
            val endDate = g.internationalEndTime()
            val endText = DateUtils.formatDateTime(context, endDate.time, DateUtils.FORMAT_SHOW_TIME)
            holder.timeEnd.text = endText

            // This is reset to visible first, because a recycled holder may have hidden it for a
            // game that is neither home nor away.
            holder.homeAwayIndicator.visibleOrGone = true
            if (g.isHomeGame()) {
                holder.homeAwayIndicator.setFormattedText(R.string.home_short)
                holder.homeAwayIndicator.setBackgroundResource(R.drawable.rounded_green)

            } else if (g.isAwayGame()) {
                holder.homeAwayIndicator.setFormattedText(R.string.away_short)
                holder.homeAwayIndicator.setBackgroundResource(R.drawable.circle_red)

            } else {
                holder.homeAwayIndicator.visibleOrGone = false
            }

        } else if (getItemViewType(position) == 100) {
            val noDataText = holder?.itemView?.findViewById<TRTextView>(R.id.text)
            noDataText?.setFormattedText(R.string.clubs_no_data_games_at_all)
        }
    }

    /**
     * Empty lists give 2, the header and the no-data row; three upcoming games give 4.
     */
    override fun getItemCount(): Int {
        val headerCount = 1
        // Header plus one row per upcoming game, or the no-games row; past games only appear inside the header.
        return if (isEmpty) headerCount + 1 else headerCount + upcomingGames.size
    }

    /**
     * Fills the header's LinearListView with past games and uses the outer adapter's context for
     * colours.
     */
    internal inner class SummaryAdapter(private val games: List<Game>) : BaseAdapter() {

        /**
         * A score text longer than this many characters moves below the opposition name instead of
         * sitting to the right of the team name.
         */
        private val maxInlineLength = 10

        override fun getItem(i: Int): Any {
            return games[i]
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun getCount(): Int {
            return games.size
        }

        override fun getView(i: Int, view: View?, viewGroup: ViewGroup?): View {
            val g = games[i]

            val v = view ?: LayoutInflater.from(viewGroup?.context).inflate(R.layout.item_club_game_summary, viewGroup, false)
            // With three games, row 0 is rounded at the top, row 1 uses the plain highlight colour
            // and row 2 is rounded at the bottom; a single game is rounded on every side.
            ViewHelpers.setBackgroundKeepPadding(v, when {
                count == 1          -> R.drawable.bg_darkgray_highlight_rounded
                i == 0              -> R.drawable.bg_darkgray_highlight_rounded_top
                i == count - 1      -> R.drawable.bg_darkgray_highlight_rounded_bottom
                else                -> R.color.teamstuff_darkgray_highlight
            })

            val tn = v.findViewById<TextView>(R.id.teamName)
            tn.text = g.team.name

            val str: SpannableString
            if (g.isCancelled()) {
                val strRaw = v.findViewById<TRTextView>(R.id.oppositionName).lang.getString(R.string.cancelled)
                str = SpannableString(strRaw.uppercase())
                str.setSpan(RelativeSizeSpan(0.7f), 0, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                str.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.white)), 0, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                str.setSpan(StyleSpan(Typeface.BOLD), 0, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            } else {
                str = SpannableString(g.ourScoreOrZero() + " : " + g.theirScoreOrZero())
            }

            val score = v.findViewById<TextView>(R.id.score)
            score.visibleOrGone = !g.isBye()
            // For a win, only our score turns green: for 3 : 1 the span covers index 0 to 1, which
            // is the 3.
            if (g.isWin() && !g.isCancelled()) {
                str.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.teamstuff_green)), 0, g.ourScoreOrZero().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            score.text = str

            // removeRule needs API 17, so older devices keep the layout file's own rules. Views
            // are reused through the view argument, so each branch sets every rule and margin that
            // the other branch changes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // 12 : 3 has 6 characters and stays inline; 1000 : 1000 has 11 and moves below the
                // opposition name with a 6 dp top margin.
                if (str.length > maxInlineLength) {
                    var params = tn.layoutParams as RelativeLayout.LayoutParams
                    params.removeRule(RelativeLayout.LEFT_OF)
                    tn.layoutParams = params

                    params = score.layoutParams as RelativeLayout.LayoutParams
                    params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    params.addRule(RelativeLayout.BELOW, R.id.oppositionName)
                    params.topMargin = ViewHelpers.dpToPx(6)
                    score.layoutParams = params

                } else {
                    var params = score.layoutParams as RelativeLayout.LayoutParams
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    params.removeRule(RelativeLayout.BELOW)
                    params.topMargin = 0
                    score.layoutParams = params

                    params = tn.layoutParams as RelativeLayout.LayoutParams
                    params.addRule(RelativeLayout.LEFT_OF, R.id.score)
                    params.removeRule(RelativeLayout.BELOW)
                    tn.layoutParams = params
                }
            }

            val on = v.findViewById<TRTextView>(R.id.oppositionName)
            val sb: CharSequence?
            if (g.isBye()) {
                sb = on.lang.getString(R.string.bye)
            } else {
                // A null opposition leaves only the vs label followed by a space.
                sb = "" + on.lang.getString(R.string.vs) + ' ' + (g.opposition?.uppercase() ?: "")
            }
            on.text = sb

            return v
        }
    }

    internal inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * This is the past-games summary block, hidden when there are no past games.
         */
        val eventSummary: RelativeLayout = itemView.findViewById(R.id.eventSummary)
        val numPlayed: TRTextView = itemView.findViewById(R.id.numPlayed)
        private val winIcon: FontIconView = itemView.findViewById(R.id.winIcon)
        val numWins: TextView = itemView.findViewById(R.id.numWins)
        val eventSummaryList: LinearListView = itemView.findViewById(R.id.eventSummaryList)
        /**
         * This is the upcoming-games label, hidden when there are no upcoming games.
         */
        val header: TRTextView = itemView.findViewById(R.id.header)
    }

    internal inner class GameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val homeAwayIndicator: TRTextView = itemView.findViewById(R.id.homeAwayIndicator)
        val teamName: TRTextView = itemView.findViewById(R.id.teamName)
        val timeStart: TextView = itemView.findViewById(R.id.timeStart)
        val timeEnd: TextView = itemView.findViewById(R.id.timeEnd)
        val eventLocation: TextView = itemView.findViewById(R.id.eventLocation)
        /**
         * SeparatorHeightListener sets its height to match content after each layout.
         */
        val separator: View = itemView.findViewById(R.id.separator)
        val content: View = itemView.findViewById(R.id.content)
        val header: View = itemView.findViewById(R.id.header)
        val container: View = itemView.findViewById(R.id.container)
    }
}


/** Shows the view, or removes it from the layout. */
private var View.visibleOrGone: Boolean
    get() = isVisible
    set(value) = setVisibleOrGone(value)

/*
 * A RecyclerView adapter that lists teams under one header row and, when there are no teams to
 * show, a single placeholder row in their place. It holds two lists: teams, the full list given at
 * construction, and currentTeams, a mutable copy that updateTeams reshapes in place with per-row
 * change notifications. Every list index is shifted by one to get its adapter position, because
 * the header takes position 0. Each team row shows the team's name, its wins and its next game.
 * The game's time has one layout when the game starts today and another for any other day.
 */
package com.ixbeto.teamstuff.clubs.search

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.model.Team
import com.ixbeto.teamstuff.model.data.Game
import com.ixbeto.teamstuff.model.ui.internationalEndTime
import com.ixbeto.teamstuff.model.ui.internationalTime
import com.ixbeto.teamstuff.ui.FontIconView
import com.ixbeto.teamstuff.ui.RecyclerView.BoundViewHolder
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.adapter.FooterRecyclerAdapter
import com.ixbeto.teamstuff.util.DateFormatter
import com.ixbeto.teamstuff.util.DurationFormatter
import com.ixbeto.teamstuff.util.ViewHelpers
import com.ixbeto.teamstuff.util.setVisibleOrGone
import com.ixbeto.teamstuff.util.setVisibleOrInvisible

class TeamsAdapter(teams: List<Team>?,
                   val context: Context,
                   val listener: TeamsAdapter.Callbacks,
                   val clickListener: TeamClickListener) : FooterRecyclerAdapter() {
    /**
     * Never edited here. The header reads its size as the total, and the placeholder uses it to
     * choose between the no-data message and the no-search-results message.
     */
    val teams: List<Team>? = teams
    /**
     * A separate copy, so removing, adding and moving rows leaves teams as it was. It is null when
     * teams is null, and updateTeams requires it to be non-null through its !!.
     */
    val currentTeams = teams?.toMutableList()
    /**
     * True both for a null list and for an empty one.
     */
    val isEmpty: Boolean
        get() = currentTeams?.isEmpty() ?: true

    private val HEADER_VIEW_TYPE = 1
    private val TEAM_VIEW_TYPE = 2
    private val NO_TEAMS_VIEW_TYPE = 100

    val resourceHelper = TranslationManager.getInstance(context)

    override fun isEmptyState(): Boolean = isEmpty

    override fun getFooterPosition(): Int = 1

    /**
     * Position 0 is always the header. Every other position is the placeholder while the list is
     * empty, and a team row otherwise.
     */
    override fun getItemViewType(position: Int): Int =
            if (position == 0) HEADER_VIEW_TYPE else if (isEmpty) NO_TEAMS_VIEW_TYPE else TEAM_VIEW_TYPE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            with(LayoutInflater.from(parent?.context)) {

                when (viewType) {
                    HEADER_VIEW_TYPE -> {
                        HeaderViewHolder(inflate(R.layout.item_clubs_team_header, parent, false))
                    }
                    NO_TEAMS_VIEW_TYPE -> {
                        BoundViewHolder.create(parent, R.layout.item_empty_text)
                    }
                    else -> {
                        val holder = TeamViewHolder(inflate(R.layout.item_club_team, parent, false))

                        // Runs on every layout of the row and sets the separator's height to the
                        // content's current height, so the separator follows the content as it
                        // grows or shrinks.
                        holder.itemView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                                holder.separator.layoutParams.height = holder.content.getHeight()
                            }
                        })

                        holder
                    }
                }
            }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == HEADER_VIEW_TYPE && holder is HeaderViewHolder) {
            holder.bindCounts()
        } else if (getItemViewType(position) == NO_TEAMS_VIEW_TYPE) {
            // With no teams at all this shows the no-data text. With teams present, an empty
            // currentTeams means the filter matched none, so the search message is shown instead.
            if (this.teams == null || this.teams.isEmpty()) {
                holder?.itemView?.findViewById<TRTextView>(R.id.text)?.setFormattedText(R.string.clubs_no_data_teams)
            } else {
                holder?.itemView?.findViewById<TRTextView>(R.id.text)?.setFormattedText(R.string.clubs_no_team_search_results)
            }
        } else if (holder is TeamViewHolder) {
            // Subtracting one turns the adapter position into a list index, because the header
            // sits at 0.
            currentTeams?.get(position - 1)?.let {
                holder.bind(it)
            }
        }
    }

    override fun getItemCount(): Int {
        // For example, 3 teams give 3 + 1 = 4 rows, and an empty list gives 1 + 1 = 2 rows, the
        // header plus the placeholder.
        val count = if (isEmpty) 1 else currentTeams?.size ?: 0
        return count + 1
    }

    /**
     * The index is a list index. The notification adds one to turn it into the adapter position.
     */
    fun removeTeam(index: Int) {
        currentTeams?.removeAt(index)
        notifyItemRemoved(index + 1)
    }

    fun addTeam(index: Int, team: Team) {
        currentTeams?.add(index, team)
        notifyItemInserted(index + 1)
    }

    fun moveTeam(from: Int, to: Int) {
        // The team is removed first and then inserted at the target index. For example, moving
        // from 0 to 2 turns [A, B, C] into [B, C, A].
        currentTeams?.apply { add(to, removeAt(from)) }
        notifyItemMoved(from + 1, to + 1)
    }

    fun updateTeams(newData: List<Team>) {
        //empty placeholder, removed only when teams take its place
        val wasEmpty = isEmpty
        // The placeholder row at position 1 is announced as removed before any team is inserted
        // there, so the notified row count matches getItemCount.
        if (wasEmpty && newData.isNotEmpty())
            notifyItemRemoved(1)

        // The same list object as currentTeams, so it sees every edit that removeTeam, addTeam and
        // moveTeam make during the passes below.
        val currentData = currentTeams!!

        //removals
        for (i in currentData.size - 1 downTo 0) {
            val team = currentData[i]
            if (!newData.contains(team)) {
                removeTeam(i)
            }
        }

        //additions
        for (i in 0..newData.size - 1) {
            val team = newData[i]
            if (!currentData.contains(team)) {
                addTeam(i, team)
            }
        }

        //moves
        for (i in newData.size - 1 downTo 0) {
            val team = newData[i]
            val fromIndx = currentData.indexOf(team)
            if (fromIndx >= 0 && fromIndx != i)
                moveTeam(fromIndx, i)
        }

        // the placeholder comes back once no team is left
        if (isEmpty && !wasEmpty)
            notifyItemInserted(1)
    }

    /**
     * getState decides whether the header shows the clear control, and onClearClicked is called
     * when that control is tapped.
     */
    interface Callbacks {
        fun getState(): ClubTeamsFragment.FilterState
        fun onClearClicked()
    }

    interface TeamClickListener {
        fun onTeamClicked(team: Team)
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var countView: TRTextView = itemView.findViewById(R.id.teamsCount)
        private var clearView: TRTextView = itemView.findViewById(R.id.clear)

        fun bindCounts() {

            // The result reads like "Teams - 3", with the two words taken from string resources.
            var text = "${countView.lang.getString(R.string.teams)} - ${currentTeams?.size}"

            // The total is added only when a filter has reduced the list, giving for example 3 out
            // of 10.
            if (currentTeams?.size != teams?.size) {
                text += " ${countView.lang.getString(R.string.value_out_of)} ${teams?.size}"
            }

            countView.text = text

            // The clear control is shown only in the FILTERED state and is removed from the layout
            // otherwise.
            clearView.setVisibleOrGone(listener.getState() == ClubTeamsFragment.FilterState.FILTERED)

            // Set again on every bind, so the listener that is called is always the current one.
            clearView.setOnClickListener {
                listener.onClearClicked()
            }
        }
    }

    inner class TeamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        private val container: ViewGroup = itemView.findViewById(R.id.container)

        private val teamWinsIcon: FontIconView = itemView.findViewById(R.id.teamWinsIcon)
        private val teamWins: TextView = itemView.findViewById(R.id.teamWins)
        private val teamName: TextView = itemView.findViewById(R.id.teamName)


        private val homeAwayIndicator: TRTextView = itemView.findViewById(R.id.homeAwayIndicator)
        private val nextOpponent: TextView = itemView.findViewById(R.id.nextOpponent)
        val content: ViewGroup = itemView.findViewById(R.id.content)

        private val subheader: ViewGroup = itemView.findViewById(R.id.subheader)

        private val timeStart: TextView = itemView.findViewById(R.id.timeStart)
        private val timeSeparator: TextView = itemView.findViewById(R.id.timeSeparator)
        private val timeEnd: TextView = itemView.findViewById(R.id.timeEnd)

        private val timeDay: TextView = itemView.findViewById(R.id.timeDay)
        private val timeDate: TextView = itemView.findViewById(R.id.timeDate)

        private val eventTimeGroup: ViewGroup = itemView.findViewById(R.id.eventTimeGroup)
        private val eventTime: TextView = itemView.findViewById(R.id.eventTime)
        private val eventDuration: TextView = itemView.findViewById(R.id.eventDuration)
        private val eventLocation: TextView = itemView.findViewById(R.id.eventLocation)

        /**
         * Its height is kept equal to content's height by the layout listener set up in
         * onCreateViewHolder.
         */
        val separator: View = itemView.findViewById(R.id.separator)

        fun bindWins(team: Team) {
            // A team with zero wins hides both the number and its icon instead of showing 0.
            if (team.numberOfWins == 0) {
                teamWins.setVisibleOrGone(false)
                teamWinsIcon.setVisibleOrGone(false)
            } else {
                teamWins.setVisibleOrGone(true)
                teamWinsIcon.setVisibleOrGone(true)
                teamWins.text = team.numberOfWins.toString()
            }
        }

        /**
         * Holders are recycled, so each view changed here is set back by bindNextGame when a later
         * team has a game.
         */
        fun showNoMoreGames() {
            content.setVisibleOrGone(false)
            nextOpponent.text = resourceHelper.getString(R.string.no_more_games)
            homeAwayIndicator.setVisibleOrGone(false)
            ViewHelpers.setBackgroundKeepPadding(subheader, R.drawable.bg_grey_light_rounded_bottom)

        }

        fun bindHomeAway(nextGame: Game) {
            homeAwayIndicator.setVisibleOrGone(true)
            // A game that is neither home nor away hides the indicator altogether.
            if (nextGame.isHomeGame()) {
                homeAwayIndicator.setFormattedText(R.string.home_short)
                homeAwayIndicator.setBackgroundResource(R.drawable.rounded_green)
            } else if (nextGame.isAwayGame()) {
                homeAwayIndicator.setFormattedText(R.string.away_short)
                homeAwayIndicator.setBackgroundResource(R.drawable.circle_red)
            } else {
                homeAwayIndicator.setVisibleOrGone(false)
            }
        }

        fun bindTimes(nextGame: Game) {
            val start=internationalTime(nextGame).time
            val end = internationalEndTime(nextGame).time

            val isToday = DateUtils.isToday(start)

            // Today shows only the start and end times. Any other day shows the day, the date and
            // the event group. The time views become invisible rather than gone, so the row keeps
            // its size, while the event group is removed from the layout.
            timeDay.setVisibleOrInvisible(!isToday)
            timeDate.setVisibleOrInvisible(!isToday)
            timeStart.setVisibleOrInvisible(isToday)
            timeSeparator.setVisibleOrInvisible(isToday)
            timeEnd.setVisibleOrInvisible(isToday)
            eventTimeGroup.setVisibleOrGone(!isToday)

            if (DateUtils.isToday(start)) {
                timeStart.text = DateUtils.formatDateTime(context, start, DateUtils.FORMAT_SHOW_TIME)
                timeEnd.text = DateUtils.formatDateTime(context, end, DateUtils.FORMAT_SHOW_TIME)
            } else {
                val parts = DateFormatter.getDateParts(internationalTime(nextGame))

                timeDay.text = parts.month

                // The day is bold and the date is grey. The second span starts at day.length + 1
                // to skip the space, so "MON 12" gives bold over 0..3 and grey over 4..6.
                val text = SpannableString("${parts.day.uppercase()} ${parts.date}")

                text.setSpan(StyleSpan(Typeface.BOLD), 0, parts.day.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                val grayColor = context.getResources().getColor(R.color.background_grey)
                val nextSpan = ForegroundColorSpan(grayColor)
                text.setSpan(nextSpan, parts.day.length + 1, parts.day.length + 1 + parts.date.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                timeDate.text = text

                val duration = DurationFormatter.fromSeconds(nextGame.durationInSeconds).getFormattedParts(resourceHelper, true)

                var output = SpannableStringBuilder()

                // Even-indexed parts are drawn at 1.5 times the size and followed by a space.
                // Odd-indexed parts are followed by a separator. For example, the four parts 1, h,
                // 30, min become "1 h, 30 min" with 1 and 30 enlarged.
                duration.forEachIndexed { i, part ->
                    var start = output.length
                    output.append(part)

                    if (i % 2 == 1) {
                        output = output.append(when (i) {
                            duration.size - 2 -> resourceHelper.getString(R.string.and)
                            duration.size - 1 -> ""
                            else -> ", "
                        })
                    } else {
                        output.setSpan(RelativeSizeSpan(1.5f), start, output.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        output = output.append(" ")
                    }
                }


                eventDuration.text = output
                // Here start means the game's start timestamp again, since the lambda's local
                // start is no longer in scope.
                eventTime.text = "${DateUtils.formatDateTime(context, start, DateUtils.FORMAT_SHOW_TIME)} " +
                        "- ${DateUtils.formatDateTime(context, end, DateUtils.FORMAT_SHOW_TIME)}"
            }
        }

        /**
         * Undoes what showNoMoreGames may have changed on this recycled holder before filling in
         * the game's details.
         */
        fun bindNextGame(nextGame: Game) {
            content.setVisibleOrGone(true)
            ViewHelpers.setBackgroundKeepPadding(subheader, R.color.background_grey_light)
            nextOpponent.text = nextGame.opposition
            eventLocation.text = nextGame.locationName

            bindHomeAway(nextGame)
            bindTimes(nextGame)
        }

        fun bind(team: Team) {


            // Replaced on each bind, so a tap always reports the team that is currently shown.
            container.setOnClickListener {
                clickListener.onTeamClicked(team)
            }


            teamName.text = team.name

            bindWins(team)

            // Only the first entry of nextGames is shown. A null or empty list falls through to
            // the no-more-games state.
            team.nextGames?.getOrNull(0)?.let {
                bindNextGame(it)
            } ?: showNoMoreGames()
        }
    }

}

/*
 * View holder whose create inflates the team row for the parent without attaching it, and whose
 * bind fills the name and wires the leave button.
 */
package com.ixbeto.teamstuff.teams.info

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.model.Team
import com.ixbeto.teamstuff.ui.TRTextView

/**
 * The last row of the about tab: the team's name and the action to leave it.
 */
class TeamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object FACTORY {
        fun create(parent: ViewGroup?): TeamViewHolder = TeamViewHolder(
                LayoutInflater.from(parent?.context).inflate(R.layout.item_team_info_team, parent, false))
    }

    fun bind(team: Team, listener: TeamInfoAdapter.TeamInfoListener?) {
        itemView.findViewById<TRTextView>(R.id.teamName).text = team.name
        // The click listener is replaced on each bind, so a recycled row reports its current team;
        // with a null listener the tap does nothing.
        itemView.findViewById<TRTextView>(R.id.leaveTeamBtn).setOnClickListener { listener?.onTeamSelected(team) }
    }
}

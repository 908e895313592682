/*
 * Holds the win summary row that sits between the past events header and the past games; the
 * factory only inflates item_team_schedule_past_game_header without attaching it, while
 * ScheduleAdapter looks up the winIcon and winCount views in it and fills them at bind time.
 */
package com.ixbeto.teamstuff.teams.schedule;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

public final class PastGameHeaderViewHolder extends RecyclerView.ViewHolder {

    public static final class Factory {
        private Factory() {
        }

        public PastGameHeaderViewHolder create(ViewGroup parent) {
            View v = ViewExtensionsKt.inflateView(parent, R.layout.item_team_schedule_past_game_header, false);
            return new PastGameHeaderViewHolder(v);
        }
    }

    public static final Factory factory = new Factory();

    public PastGameHeaderViewHolder(View itemView) {
        super(itemView);
    }
}

/*
 * Holds the single placeholder row that the schedule list shows when there are neither past games
 * nor upcoming events; its shared factory inflates item_team_schedule_empty into the parent
 * without attaching it, and the holder binds no data.
 */
package com.ixbeto.teamstuff.teams.schedule;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

public final class EmptyViewHolder extends RecyclerView.ViewHolder {

    public static final class Factory {

        private Factory() {
        }

        public EmptyViewHolder create(ViewGroup parent) {
            return new EmptyViewHolder(ViewExtensionsKt.inflateView(parent, R.layout.item_team_schedule_empty, false));
        }
    }

    public static final Factory factory = new Factory();

    public EmptyViewHolder(View itemView) {
        super(itemView);
    }
}

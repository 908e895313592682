/*
 * Binds the header row above a team member list: a label that reads admins or players, and the
 * count of members beside it. The companion's create inflates the row without attaching it, and
 * the caller then calls bindCounts.
 */
package com.ixbeto.teamstuff.teams.members;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.TRTextView;

public final class TeamSubheaderViewHolder extends RecyclerView.ViewHolder {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public static TeamSubheaderViewHolder create(ViewGroup viewGroup) {
            Object companion = TeamSubheaderViewHolder.Companion;
            View inflate = LayoutInflater.from(viewGroup != null ? viewGroup.getContext() : null).inflate(R.layout.item_team_members_subheader, viewGroup, false);
            return new TeamSubheaderViewHolder(inflate);
        }

    }

    public TeamSubheaderViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The admins flag only picks which string resource id the label formats. The count is shown as
     * plain decimal text, so 0 shows "0".
     */
    public final void bindCounts(boolean admins, int count) {
        View view = this.itemView;
        ((TRTextView) view.findViewById(R.id.attendanceLabel)).setFormattedText(admins ? R.string.admins : R.string.players);
        View view2 = this.itemView;
        TRTextView tRTextView = (TRTextView) view2.findViewById(R.id.attendanceCount);
        tRTextView.setText(String.valueOf(count));
    }
}

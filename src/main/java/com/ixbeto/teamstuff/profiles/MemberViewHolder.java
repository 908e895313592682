/*
 * Plain holder for one member picker row; the adapter reaches all child views through itemView.
 */
package com.ixbeto.teamstuff.profiles;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class MemberViewHolder extends RecyclerView.ViewHolder {
    public MemberViewHolder(View view) {
        super(view);
    }
}

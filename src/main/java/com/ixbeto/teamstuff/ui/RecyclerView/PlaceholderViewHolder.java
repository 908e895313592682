/*
 * Wraps an item view without looking up or binding any of its child views.
 */
package com.ixbeto.teamstuff.ui.RecyclerView;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class PlaceholderViewHolder extends RecyclerView.ViewHolder {
  public PlaceholderViewHolder(View itemView) {
    super(itemView);
  }
}

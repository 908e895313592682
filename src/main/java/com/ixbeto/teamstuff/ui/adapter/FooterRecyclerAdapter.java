/*
 * Marks one footer row in a RecyclerView adapter: view type 100 at getFooterPosition while
 * isEmptyState holds, and -1 everywhere else.
 */
package com.ixbeto.teamstuff.ui.adapter;

import android.support.v7.widget.RecyclerView;

public abstract class FooterRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	@Override
	public int getItemViewType(int position) {
		boolean isFooter = isEmptyState() && position == getFooterPosition();
		return isFooter ? 100 : -1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Binding checks only the position, so the holder at the footer position must be a
		// BoundViewHolder even outside the empty state.
		if (position == getFooterPosition()) {
			onBindFooter((com.ixbeto.teamstuff.ui.RecyclerView.BoundViewHolder)holder);
		}
	}

	protected abstract boolean isEmptyState();

	protected abstract int getFooterPosition();

	protected void onBindFooter(com.ixbeto.teamstuff.ui.RecyclerView.BoundViewHolder footer) {}
}

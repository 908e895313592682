/*
 * Lays out the header rows a subclass reports, then a collapsible history section, then a toggle
 * footer. Subclasses supply getHeaderCount and getDataCount. The expanded flag decides whether the
 * history block is counted; that block is a history header followed by getDataCount rows. The
 * footer is counted whenever getDataCount is positive. Tapping the footer flips expanded, notifies
 * the affected range and then calls the HistoryListener. View types are 100 for the base
 * empty-state footer, 101 for the toggle footer and 102 for the history header.
 */
package com.ixbeto.teamstuff.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.TRTextView;

public abstract class HistoricRecyclerAdapter extends FooterRecyclerAdapter {
	protected boolean emptyEnabled = false;
	protected boolean loadingEnabled = false;
	private final HistoryListener historyListener;
	protected boolean expanded;

	public HistoricRecyclerAdapter(HistoryListener historyListener) {
		this.historyListener = historyListener;
	}

	@Override
	public int getItemViewType(int position) {
		int type = super.getItemViewType(position);
		if (type < 0) {
			type = position == getHistoryFooterPosition() ? 101 : position == getHistoryHeaderPosition() ? 102 : -1;
		}
		return type;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Only the toggle footer row is bound by this method, and the base onBindViewHolder is not
		// called.
		if (position == getHistoryFooterPosition()) {
			bindFooter((HistoryFooterViewHolder)holder);
		}
	}

	protected boolean hasHistoryItems() {
		return getDataCount() > 0;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public boolean toggleExpanded() {
		setExpanded(!expanded);
		return expanded;
	}

	/**
	 * The footer is refreshed on every call so its label can follow the state. The inserted or
	 * removed range starts after the header rows and spans getDataCount()+1 rows, which is the
	 * history header plus the data. For example, 2 headers and 3 items inserts 4 rows at position
	 * 2 when expanding.
	 */
	public void setExpanded(boolean expanded) {
		notifyItemChanged(getHistoryFooterPosition());
		if (expanded != this.expanded) {
			int start = getHeaderCount();
			if (expanded)
				notifyItemRangeInserted(start, getDataCount() + 1);
			else
				notifyItemRangeRemoved(start, getDataCount() + 1);
		}
		this.expanded = expanded;
	}

	@Override
	public boolean isEmptyState() {
		// True only when both flags are set and there are no header rows and no data; getItemCount
		// then reports 1 if nothing else is counted.
		return emptyEnabled && getHeaderCount() == 0 && loadingEnabled && getDataCount() == 0;
	}

	@Override
	public int getItemCount() {
		// Example: 2 headers and 3 items, expanded, gives 2 + 4 + 1 = 7 rows, with the history
		// header at 2, items at 3 to 5 and the footer at 6; collapsed gives 3.
		int count = getHeaderCount();
		if (expanded) {
			count += getDataCount() + 1;
		}
		if (hasHistoryItems())
			count+= 1;
		return count == 0 && isEmptyState() ? 1 : count;
	}

	public int getHistoryHeaderPosition() {
		// -1 means there is no history header row, either because the list is collapsed or because
		// it is in the empty state.
		return isEmptyState() || !expanded ? -1 : getHeaderCount();
	}

	public int getHistoryFooterPosition() {
		// When present, the footer is the last row, so it moves with expansion: 6 when expanded
		// and 2 when collapsed in the example above.
		return isEmptyState() || !hasHistoryItems() ? -1 : getItemCount() - 1;
	}

	protected int toAdapterPosition(int itemIndex) { return itemIndex + getHeaderCount(); }

	protected int toItemIndex(int adapterPosition) { return adapterPosition - getHeaderCount(); }

	protected boolean isHeaderPosition(int adapterPos) {
		// Header rows occupy positions 0 to getHeaderCount()-1; in the empty state no position
		// counts as a header.
		int end = isEmptyState() ? 0 : 0 + getHeaderCount();
		return adapterPos >= 0 && adapterPos < end;
	}

	protected boolean isDataPosition(int adapterPos) {
		if (isEmptyState() || !expanded) {
			return false;
		}
		// The +1 skips the history header row that sits directly before the data.
		int start = getHeaderCount() + 1;
		int end = start + getDataCount();
		return adapterPos >= start && adapterPos < end;
	}

	protected abstract int getDataCount();
	protected abstract int getHeaderCount();

	/**
	 * A fresh click listener is set on each bind; the label reads hide_history while expanded and
	 * view_history otherwise.
	 */
	protected void bindFooter(HistoryFooterViewHolder vh) {
		vh.footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleExpanded();
				// Runs after the adapter has already toggled and sent its notifications.
				historyListener.onHistoryToggle();
			}
		});
		vh.footer.setFormattedText(expanded ? R.string.hide_history : R.string.view_history);
	}

	public interface HistoryListener {
		void onHistoryToggle();
	}

	public static class HistoryHeaderViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.header)
		TRTextView header;

		/**
		 * The chosen layout must contain an R.id.header TRTextView, or ButterKnife.bind fails in
		 * the constructor.
		 */
		public static HistoryHeaderViewHolder create(ViewGroup parent, int layoutResId) {
			View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
			return new HistoryHeaderViewHolder(view);
		}

		public HistoryHeaderViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
	}

	public static class HistoryFooterViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.footer)
		TRTextView footer;

		public static HistoryFooterViewHolder create(ViewGroup parent) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.history_toggle_button, parent, false);
			return new HistoryFooterViewHolder(view);
		}

		public HistoryFooterViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
	}
}

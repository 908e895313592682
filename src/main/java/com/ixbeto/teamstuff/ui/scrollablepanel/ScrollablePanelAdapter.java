/*
 * Abstract contract for a scrollable panel's data: subclasses report item and section counts,
 * create a view holder for each view type, and bind it by position and item position.
 */
package com.ixbeto.teamstuff.ui.scrollablepanel;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class ScrollablePanelAdapter {

    public abstract int getItemCount();

    public abstract int getSectionCount();

    /**
     * Returns 0 for every cell unless overridden, so by default only one view type is created.
     */
    public int getItemViewType(int position, int itemPosition) {
        return 0;
    }

    public abstract void bindViewHolder(RecyclerView.ViewHolder holder, int position, int itemPosition);

    public abstract RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType);

}

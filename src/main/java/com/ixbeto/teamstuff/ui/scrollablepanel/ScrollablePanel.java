/*
 * Shows an adapter's cells as a grid inside a vertical scroll view that holds a horizontal one, so
 * the whole table scrolls as one block both ways. setPanelAdapter stores the adapter and calls
 * notifyDataSetChanged, which throws away every cell and rebuilds the grid row by row. Nothing is
 * recycled: each call creates and binds one holder per cell.
 */
package com.ixbeto.teamstuff.ui.scrollablepanel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A table that scrolls both ways. Row r, column c is the cell the adapter creates for
 * getItemViewType(r, c) and binds with bindViewHolder(holder, r, c); there are getItemCount()
 * rows of getSectionCount() cells.
 */
public class ScrollablePanel extends FrameLayout {
    private final LinearLayout table;
    private ScrollablePanelAdapter adapter;

    public ScrollablePanel(Context context) {
        this(context, null);
    }

    public ScrollablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // All rows are stacked in this one vertical layout inside both scroll views, so they
        // scroll sideways together and cells stay in their columns.
        table = new LinearLayout(context);
        table.setOrientation(LinearLayout.VERTICAL);
        HorizontalScrollView horizontal = new HorizontalScrollView(context);
        horizontal.addView(table);
        ScrollView vertical = new ScrollView(context);
        vertical.addView(horizontal);
        addView(vertical, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPanelAdapter(ScrollablePanelAdapter adapter) {
        this.adapter = adapter;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        table.removeAllViews();
        if (adapter == null) {
            return;
        }
        // For example, 3 rows of 4 sections create and bind 12 holders, and zero rows or sections
        // leave the panel empty.
        for (int row = 0; row < adapter.getItemCount(); row++) {
            LinearLayout rowView = new LinearLayout(getContext());
            rowView.setOrientation(LinearLayout.HORIZONTAL);
            for (int column = 0; column < adapter.getSectionCount(); column++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(rowView, adapter.getItemViewType(row, column));
                // Only cells with no layout params get these, and their width then comes from
                // their own content.
                if (holder.itemView.getLayoutParams() == null) {
                    holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                }
                rowView.addView(holder.itemView);
                adapter.bindViewHolder(holder, row, column);
            }
            table.addView(rowView);
        }
    }
}

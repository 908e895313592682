/*
 * Feeds a scrollable panel grid of statistics. The first section holds column headers, the first
 * item of every other section is a row header, and the rest are cells. Grid positions map to list
 * indexes by subtracting one, so the section picks a data row and the item picks a statistic
 * column. bindViewHolder sizes each view first, then binds it and attaches click handlers that
 * report the row, column or cell to the StatisticClickListener. Subclasses supply the corner, row
 * header and cell content, and the mode flags that choose the header width.
 */
package com.ixbeto.teamstuff.teams.statistics;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.model.data.StatisticMetadata;
import com.ixbeto.teamstuff.model.data.TypedStatistics;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.scrollablepanel.ScrollablePanelAdapter;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;
import com.ixbeto.teamstuff.util.ViewHelpers;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class TeamStatsAdapter<T> extends ScrollablePanelAdapter {

    public static final Companion companion = new Companion(null);

    private final Team team;
    private final TypedStatistics<T> statistics;
    private final View scrollablePanel;
    private final StatisticClickListener<T> listener;

    public TeamStatsAdapter(Team team, TypedStatistics<? extends T> stats, View scrollablePanel, StatisticClickListener<T> listener) {
        this.team = team;
        // The unchecked cast lets statistics of any subtype of T be read back as T rows and handed
        // to the listener.
        statistics = (TypedStatistics<T>) stats;
        this.scrollablePanel = scrollablePanel;
        this.listener = listener;
    }

    public final Team getTeam() {
        return team;
    }

    public final TypedStatistics<T> getStatistics() {
        return statistics;
    }

    public final StatisticClickListener<T> getListener() {
        return listener;
    }

    public abstract void bindCornerCell(View itemView);

    public abstract void bindRowHeader(View itemView, T dataRow);

    public abstract void bindCell(View itemView, StatisticMetadata columnStatisticMetadata, T dataRow);

    public abstract boolean isMemberMode();

    public abstract boolean isEventMode();

    @Override
    public int getItemCount() {
        // Both counts add one for the header at position 0; for example, 10 data rows give 11
        // items.
        return statistics.getDataObject().size() + 1;
    }

    @Override
    public int getSectionCount() {
        return statistics.getMetadata().size() + 1;
    }

    private static final int COLUMN_HEADER_TYPE = 0;

    private static final int ROW_HEADER_TYPE = 1;

    private static final int CELL_TYPE = 2;

    @Override
    public int getItemViewType(int section, int item) {
        // Section 0 is tested before item 0, so position (0, 0) is a column header and is bound as
        // the corner cell.
        return isHeaderColumn(section) ? COLUMN_HEADER_TYPE :
                isHeaderRow(item) ? ROW_HEADER_TYPE :
                        CELL_TYPE;
    }

    public final void updateItemWidth(RecyclerView.ViewHolder holder, int section, int item) {
        setItemWidth(holder, getItemWidth(section, item));
    }

    public final int getItemWidth(int section, int item) {
        int itemType = getItemViewType(section, item);

        // Header positions get the fixed header width, which is 160dp when either mode flag is set
        // and 130dp otherwise. Statistic columns and plain cells share the flexible width.
        return itemType == COLUMN_HEADER_TYPE ? item == 0 ? (isMemberMode() || isEventMode()) ? EVENT_HEADER_WIDTH : MEMBER_HEADER_WIDTH : getFlexibleColumnWidth() :
                itemType == ROW_HEADER_TYPE ? (isMemberMode() || isEventMode()) ? EVENT_HEADER_WIDTH : MEMBER_HEADER_WIDTH :
                        itemType == CELL_TYPE ? getFlexibleColumnWidth() :
                                getFlexibleColumnWidth();
    }

    private static final int EVENT_HEADER_WIDTH = ViewExtensionsKt.dpToPx(160);
    private static final int MEMBER_HEADER_WIDTH = ViewExtensionsKt.dpToPx(130);
    private static final int MIN_CELL_WIDTH = ViewExtensionsKt.dpToPx(60);

    // Shares the panel width left beside the header column among the statistic columns.
    public final int getFlexibleColumnWidth() {
        // Example: on a 1080 px panel at density 3, the 160dp header takes 480 px and leaves 600
        // px. With 5 sections, the 4 columns get 150 px each, which the 60dp (180 px) minimum
        // raises to 180 px.
        int unusedWidth = (isMemberMode() || isEventMode()) ? EVENT_HEADER_WIDTH : MEMBER_HEADER_WIDTH;
        int maxWidth = scrollablePanel.getWidth() - unusedWidth;
        // With one section or fewer the divisor stays 1, which avoids dividing by zero.
        int columnCount = getSectionCount() > 1 ? getSectionCount() - 1 : 1;

        int idealCellWidth = maxWidth / columnCount;

        // Before layout the panel width is 0, the ideal width goes negative and the minimum is
        // used.
        return Math.max(MIN_CELL_WIDTH, idealCellWidth);
    }

    public final boolean isHeaderColumn(int index) {
        return index == 0;
    }

    public final boolean isHeaderRow(int index) {
        return index == 0;
    }

    private void setItemWidth(RecyclerView.ViewHolder holder, int width) {
        View itemView = holder != null ? holder.itemView : null;

        ViewGroup.LayoutParams params;

        // The existing layout params are changed in place and set back, so the view requests a new
        // layout with the new width.
        if ((holder != null ? holder.itemView : null) != null && (params = holder.itemView.getLayoutParams()) != null) {
            params.width = width;
        } else {
            params = null;
        }

        if (itemView != null) {
            itemView.setLayoutParams(params);
        }
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int section, int item) {
        // Width is reapplied on every bind because a recycled holder can be reused at a position
        // of a different width.
        updateItemWidth(holder, section, item);

        int itemType = getItemViewType(section, item);

        if (itemType == COLUMN_HEADER_TYPE) {
            View itemView = holder != null ? holder.itemView : null;
            if (itemView != null) {
                bindColumnHeader(itemView, item);
            }
        } else if (itemType == ROW_HEADER_TYPE) {
            View itemView = holder != null ? holder.itemView : null;
            if (itemView != null) {
                ViewHelpers.setBackgroundKeepPadding(itemView, R.color.white);
                bindRowHeader(itemView, statistics.getDataObject().get(toDataRowIndex(section)));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        listener.onRowHeaderClicked(statistics.getDataObject().get(toDataRowIndex(section)));
                    }
                });
            }
        } else if (itemType == CELL_TYPE) {
            View itemView = holder != null ? holder.itemView : null;
            int colorRes;
            // Cells alternate by column: even metadata indexes get a concrete background with a
            // white divider, and odd ones the reverse. Item 1 maps to index 0 and is concrete.
            if (toMetadataIndex(item) % 2 == 0) {
                colorRes = R.color.concrete;
            } else {
                colorRes = R.color.white;
            }

            ViewHelpers.setBackgroundKeepPadding(itemView, colorRes);

            itemView = holder != null ? holder.itemView : null;

            View divider = itemView != null ? itemView.findViewById(R.id.cellDivider) : null;
            if (toMetadataIndex(item) % 2 == 0) {
                colorRes = R.color.white;
            } else {
                colorRes = R.color.concrete;
            }

            ViewHelpers.setBackgroundKeepPadding(divider, colorRes);

            itemView = holder != null ? holder.itemView : null;
            if (itemView != null) {
                // The listener captures this bind's section and item, and it replaces any handler
                // left from a previous use of the holder.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        listener.onCellClicked(statistics.getDataObject().get(toDataRowIndex(section)), statistics.getMetadata().get(toMetadataIndex(item)));
                    }
                });
            }

            itemView = holder != null ? holder.itemView : null;
            if (itemView != null) {
                bindCell(itemView, statistics.getMetadata().get(toMetadataIndex(item)), statistics.getDataObject().get(toDataRowIndex(section)));
            }
        }

    }


    /**
     * Position 0 maps to 0 rather than -1, so a header position would read the first row. In this
     * class it is called only for sections other than 0.
     */
    public final int toDataRowIndex(int index) {
        return index != 0 ? index - 1 : index;
    }

    public final int toMetadataIndex(int index) {
        // Example: item 3 maps to metadata index 2, and item 0 maps to 0 as well.
        return index >= 1 ? index - 1 : index;
    }

    public final void bindColumnHeader(View itemView, int position) {
        View divider = itemView.findViewById(R.id.divider);
        // The divider is shown only in the corner cell at position 0.
        ViewExtensionsKt.setVisibleOrGone(divider, isHeaderRow(position));

        TRTextView columnHeaderText = (TRTextView) itemView.findViewById(R.id.columnHeaderText);

        if (isHeaderRow(position)) {
            columnHeaderText.setTextColor(columnHeaderText.getResources().getColor(R.color.white));
            // The corner content comes from the subclass, and no click handler is attached to it
            // here.
            bindCornerCell(itemView);
        } else {
            columnHeaderText.setText(statistics.getMetadata().get(toMetadataIndex(position)).getAbbreviation());
            columnHeaderText.setTextColor(columnHeaderText.getResources().getColorStateList(R.color.link_text_light_selector));
            TRTextView totalAverageColumnHeader = (TRTextView) itemView.findViewById(R.id.totalAverageColumnHeader);
            // The total/average header line is hidden for every statistic column here.
            ViewExtensionsKt.setVisibleOrGone(totalAverageColumnHeader, false);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    listener.onColumnHeaderClicked(statistics.getMetadata().get(toMetadataIndex(position)));
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int itemType) {
        RecyclerView.ViewHolder holder;

        if (itemType == COLUMN_HEADER_TYPE) {
            holder = new ItemHolder(ViewExtensionsKt.inflateView(parent, R.layout.item_team_stats_column_header, false));
        } else if (itemType == ROW_HEADER_TYPE) {
            holder = new ItemHolder(ViewExtensionsKt.inflateView(parent, R.layout.item_team_stats_row_header, false));
        } else if (itemType == CELL_TYPE) {
            holder = new ItemHolder(ViewExtensionsKt.inflateView(parent, R.layout.item_team_stats_cell, false));
        } else {
            // Unknown types fall back to the cell layout.
            holder = new ItemHolder(ViewExtensionsKt.inflateView(parent, R.layout.item_team_stats_cell, false));
        }

        return holder;
    }

    /**
     * Plain holder; all binding happens in bindViewHolder on its itemView.
     */
    public final class ItemHolder extends RecyclerView.ViewHolder {
        public ItemHolder(View itemView) {
            super(itemView);
        }
    }

    public static final class Companion {

        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

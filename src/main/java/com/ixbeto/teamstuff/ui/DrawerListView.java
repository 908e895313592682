/*
 * Pull-to-refresh scroll view that builds a flat vertical list of drawer rows from a
 * ProfileListAdapter instead of recycling them. populate clears the container, then for each group
 * index below getViewTypeCount adds a header, a divider and each child row with its own divider.
 * Every row is tagged with its group or child key. Selection is tracked by tag in selectedTag:
 * applySelection unmarks the previous row, marks the requested or fallback row as selected and
 * disabled, and can scroll to it. populate reapplies the stored tag after every rebuild, so the
 * selection survives a refresh.
 */
package com.ixbeto.teamstuff.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ixbeto.teamstuff.ProfileListAdapter;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.util.ViewHelpers;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class DrawerListView extends PullToRefreshScrollView {

    private ProfileListAdapter adapter;
    private LinearLayout container;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Key of the requested selection. It is kept even when no row has that tag, so a later
     * populate can select the row once it exists.
     */
    private Object selectedTag;

    public DrawerListView(Context context) {
        super(context);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        buildContainer();
    }

    public DrawerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        buildContainer();
    }

    /**
     * Runs in both constructors because populate and applySelection search this container.
     */
    private void buildContainer() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        container = new LinearLayout(context);
        container.setLayoutParams(params);
        container.setOrientation(LinearLayout.VERTICAL);
        this.addView(container);
    }

    /**
     * Builds the rows at once and scrolls to the stored selection.
     */
    public void setAdapter(ProfileListAdapter adapter) {
        this.adapter = adapter;
        refreshSelected();
    }

    public ProfileListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Populate the List of Header names.
     */
    public void refresh() {
        populate(false);
    }

    public boolean refreshSelected() {
        return populate(true);
    }

    public boolean populate(boolean useScrollAnimation) {
        container.removeAllViews();
        if (adapter != null) {
            for (int i = 0; i < adapter.getViewTypeCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createGroupViewHolder(i, true, container);
                // Rows are found later with findViewWithTag, which compares tags with equals and
                // returns the first match in order. A group key equal to a child key would
                // therefore resolve to the group header.
                holder.itemView.setTag(adapter.getGroupKey(i));
                container.addView(holder.itemView);

                final View divider = inflater.inflate(R.layout.drawer_divider, container, false);
                ViewHelpers.setBackgroundKeepPadding(divider, R.color.mineshaftDeep);
                container.addView(divider);

                for (int j = 0; j < adapter.getChildCount(i); j++) {
                    // The third argument tells the adapter whether this is the last child of the
                    // group.
                    holder = adapter.createChildViewHolder(i, j, j == adapter.getChildCount(i) - 1, container);
                    holder.itemView.setTag(adapter.getChildKey(i, j));
                    container.addView(holder.itemView);

                    final View childDivider = inflater.inflate(R.layout.drawer_divider, container, false);
                    ViewHelpers.setBackgroundKeepPadding(childDivider ,R.color.mineshaft);
                    container.addView(childDivider);
                }
            }
            applySelection(selectedTag, null, useScrollAnimation);
        }
        //FIXME: Doesnt seem to do anything
        return false;
    }

    /**
     * Set the selected item.
     * @param selectedItem the item to select
     */
    public void setSelectedItem(Object selectedItem) {
        applySelection(selectedItem, null, false);
    }

    /**
     * Sets the selected item.
     * @param fallbackItem the item to select if the item isn't found
     */
    public void selectItem(Object selectedItem, Object fallbackItem) {
        applySelection(selectedItem, fallbackItem, false);
    }

    /**
     * Apply the item selection.
     * @param selectedItem the item to select
     * @param fallbackItem the item to select if the item isn't found
     * @param scroll {@code true} if the list will scroll to the selected item
     */
    public void applySelection(Object selectedItem, Object fallbackItem, boolean scroll) {
        //Remove the current selection
        if (this.selectedTag != null && container.findViewWithTag(this.selectedTag) != null) {
            // The old row is re-enabled so it can be tapped again.
            final View view = container.findViewWithTag(this.selectedTag);
            view.setSelected(false);
            view.setEnabled(true);
        }

        // The requested tag is stored even when the fallback row ends up marked, so the next
        // rebuild tries the requested key first.
        this.selectedTag = selectedItem;
        View view = null;
        if (selectedItem != null && container.findViewWithTag(selectedItem) != null) {
            //Select the currently selected item, as specified
            view = container.findViewWithTag(selectedItem);
        } else if (fallbackItem != null && container.findViewWithTag(fallbackItem) != null) {
            //Select the fallback item if this selected one doesnt exist
            view = container.findViewWithTag(fallbackItem);
        }
        if (view != null) {
            view.setSelected(true);
            // A disabled view receives no clicks, so tapping the current selection again does
            // nothing.
            view.setEnabled(false);
            if (scroll) {
                final View selectedView = view;
                //Scroll to bring this into view
                post(new Runnable() {
                    @Override
                    public void run() {
                        ((ScrollView)getRefreshableView()).scrollTo(0,
                                (selectedView.getTop() + selectedView.getBottom()) / 2 - selectedView.getHeight());
                    }
                });

            }
        }
    }

}

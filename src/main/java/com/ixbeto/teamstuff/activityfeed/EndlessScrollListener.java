package com.ixbeto.teamstuff.activityfeed;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Scroll listener that asks for the next page once the end of the list comes near.
 */
public abstract class EndlessScrollListener
        extends RecyclerView.OnScrollListener {
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 5;

    // The current offset index of data you have loaded
    private int currentPage = 0;

    // The total number of items in the dataset after the last load
    private int previousTotal = 0;

    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;

    /**
     * The page that reset() returns to. The first onLoadMore after a reset gets this value plus
     * one.
     */
    private int startingPageIndex = 0;

    RecyclerView.LayoutManager layoutManager;


    public EndlessScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // The threshold counts items, so the grid constructor scales the default 5 by
        // layoutManager.getSpanCount().
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }


    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Returns the largest entry. An empty array gives 0, and the first element seeds the max, so
     * [-1, -1] gives -1.
     */
    public int findMax(int[] lastVisibleItemPositions) {
        int max = 0;
        for (int i = 0; i < lastVisibleItemPositions.length; i++) {
            if (i == 0) {
                max = lastVisibleItemPositions[i];
            } else if (lastVisibleItemPositions[i] > max) {
                max = lastVisibleItemPositions[i];
            }
        }
        return max;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int lastVisibleItemPosition = 0;
        int totalItemCount = layoutManager.getItemCount();

        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions((int[]) null);
            // get maximum element within the list
            lastVisibleItemPosition = findMax(lastVisibleItemPositions);
        } else if (layoutManager instanceof GridLayoutManager) {
            // GridLayoutManager is tested before LinearLayoutManager because it extends it.
            lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        // A load counts as finished only when the item count grows past the last total. If a load
        // adds nothing, loading stays true and no further page is requested.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // With threshold 5 and 20 items, last visible position 16 gives 21 > 20, which requests
        // the next page.
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) { // End has been reached
            // Incremented before the call, so the first request after a reset is page 1.
            currentPage++;
            onLoadMore(currentPage, totalItemCount, recyclerView);

            loading = true;

        }
    }

    /**
     * Defines the process for actually loading more data based on page
     */
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

    /**
     * Call this when the data is replaced. Otherwise a new total smaller than previousTotal would
     * never clear loading.
     */
    public void reset() {
        this.currentPage = this.startingPageIndex;
        this.previousTotal = 0;
        this.loading = true;
    }


    /**
     * Restores the state of the listener
     */

    public void setState(int currentPage, int previousTotal, boolean loading) {
        this.currentPage = currentPage;
        this.previousTotal = previousTotal;
        this.loading = loading;
    }
}

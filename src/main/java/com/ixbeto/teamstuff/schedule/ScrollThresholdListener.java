/*
 * Scroll listener for a RecyclerView with a LinearLayoutManager that signals when the visible
 * window comes within threshold rows of either end; subclasses decide what onBottomReached and
 * onTopReached do. The bottom test runs first, so when both ends are near, only onBottomReached
 * fires.
 */
package com.ixbeto.teamstuff.schedule;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class ScrollThresholdListener extends RecyclerView.OnScrollListener {
   private final LinearLayoutManager layoutManager;
   /**
    * Number of rows from an end that counts as reached; 5 unless given.
    */
   private final int threshold;

   public ScrollThresholdListener(LinearLayoutManager layoutManager, int threshold) {
      Intrinsics.checkParameterIsNotNull(layoutManager, "layoutManager");
      this.layoutManager = layoutManager;
      this.threshold = threshold;
   }

   /**
    * With the default threshold of 5 rows.
    */
   public ScrollThresholdListener(LinearLayoutManager layoutManager) {
      this(layoutManager, 5);
   }

   // threshold defaults to 5 when bit 2 of the mask is set
   public ScrollThresholdListener(LinearLayoutManager layoutManager, int threshold, int mask, DefaultConstructorMarker marker) {
      this(layoutManager, (mask & 2) != 0 ? 5 : threshold);
   }

   @Override
   public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      // RecyclerView also reports (0, 0) after each layout; only a real scroll moves the window.
      if (dx == 0 && dy == 0) return;
      int itemCount = layoutManager.getItemCount();
      int firstVisible = layoutManager.findFirstVisibleItemPosition();
      int lastVisible = layoutManager.findLastVisibleItemPosition();
      // Bottom test, for example with 20 items and threshold 5: lastVisible 16 gives 21 > 20 and
      // fires onBottomReached with 16. lastVisible 15 gives 20, which is not greater, so the top
      // test runs.
      if (threshold + lastVisible > itemCount) {
         onBottomReached(recyclerView, lastVisible);
      } else if (firstVisible < threshold) {
         onTopReached(recyclerView, firstVisible);
      }
   }

   public abstract void onBottomReached(RecyclerView recyclerView, int position);

   public abstract void onTopReached(RecyclerView recyclerView, int position);
}

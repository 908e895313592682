package com.ixbeto.teamstuff.schedule;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import c.f.b.g_2;
import c.f.b.j;

public abstract class ScrollThresholdListener extends RecyclerView.OnScrollListener {
   private final LinearLayoutManager layoutManager;
   private final int threshold;

   public ScrollThresholdListener(LinearLayoutManager layoutManager, int threshold) {
      j.b(layoutManager, "layoutManager");
      this.layoutManager = layoutManager;
      this.threshold = threshold;
   }

   // threshold defaults to 5 when bit 2 of the mask is set
   public ScrollThresholdListener(LinearLayoutManager layoutManager, int threshold, int mask, g_2 marker) {
      this(layoutManager, (mask & 2) != 0 ? 5 : threshold);
   }

   @Override
   public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      int itemCount = layoutManager.F();
      int firstVisible = layoutManager.m();
      int lastVisible = layoutManager.n();
      // The bottom check wins over the top one. Example with threshold 5 and itemCount 40:
      // lastVisible 36 fires bottom since 41 > 40; otherwise firstVisible 0 to 4 fires top.
      if (threshold + lastVisible > itemCount) {
         // Runs on every scroll event inside the zone, so callers may receive repeated calls for
         // the same position.
         onBottomReached(recyclerView, lastVisible);
      } else if (firstVisible < threshold) {
         onTopReached(recyclerView, firstVisible);
      }
   }

   public abstract void onBottomReached(RecyclerView recyclerView, int position);

   public abstract void onTopReached(RecyclerView recyclerView, int position);
}

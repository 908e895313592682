/*
 * Spaces the items of a grid where an item may cover several columns, using a provider that
 * returns a pair per adapter position, read as a count and a column index; positions with no pair
 * get no offsets.
 */
package com.ixbeto.teamstuff.ui.RecyclerView;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import kotlin.Pair;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
  public interface SpanProvider {
    Pair<Integer, Integer> getSpanInfo(int position);
  }

  private SpanProvider spanProvider;
  private int spacing;
  private int spanCount;

  public GridSpacingDecoration(SpanProvider spanProvider, int spanCount, int spacing) {
    this.spanProvider = spanProvider;
    this.spacing = spacing;
    this.spanCount = spanCount;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int index = parent.getChildAdapterPosition(view);
    if(spanProvider.getSpanInfo(index) != null) {
      int count = spanProvider.getSpanInfo(index).getFirst(),
              where = spanProvider.getSpanInfo(index).getSecond();
      // Example with spanCount 4, spacing 10 and count 2: the divisor is 2, so column 0 gets left
      // 10 and right 5, and column 1 gets left 5 and right 10, leaving a 10-pixel gap; integer
      // division truncates.
      outRect.left = spacing - where * spacing / (spanCount / count);
      outRect.right = (where + 1) * spacing / (spanCount / count);
      outRect.bottom = spacing;
    }
  }
}

/*
 * Adds the same spacing on both sides of every item along one axis, plus extra room before the
 * first item and after the last one, so the ends of the list can be padded more than the gaps
 * between items.
 */
package com.ixbeto.teamstuff.ui.RecyclerView;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {
  final protected int spacing, startExtra, endExtra, orientation;

  public EdgeSpacingDecoration(int spacing, int startExtra, int endExtra, int orientation) {
    this.spacing = spacing;
    this.startExtra = startExtra;
    this.endExtra = endExtra;
    this.orientation = orientation;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    RecyclerView.LayoutManager lm = parent.getLayoutManager();
    if(lm == null)
      return;
    // The layout position is compared with the state's item count to find the first and last rows;
    // an orientation other than 0 or 1 leaves outRect unchanged.
    int index = ((RecyclerView.LayoutParams)view.getLayoutParams()).getViewLayoutPosition();
    // orientation 0 spaces top/bottom, orientation 1 spaces left/right
    if(orientation == 0) {
      outRect.top = spacing;
      outRect.bottom = spacing;
      // Because of the else-if, a one-item list gets only startExtra: with spacing 8, startExtra
      // 16 and one item, top is 24 and bottom stays 8.
      if(index == 0)
        outRect.top += startExtra;
      else if(index == state.getItemCount() - 1) {
        outRect.bottom += endExtra;
      }
    }else if(orientation == 1) {
      outRect.left = spacing;
      outRect.right = spacing;
      if(index == 0)
        outRect.left += startExtra;
      else if(index == state.getItemCount() - 1){
        outRect.right += endExtra;
      }
    }
  }
}

/*
 * Gives each item the same spacing on every side it applies to, so neighbouring items end up twice
 * the spacing apart while the outer edges get it once.
 */
package com.ixbeto.teamstuff.ui.RecyclerView;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class UniformSpacingDecoration extends RecyclerView.ItemDecoration {
  protected int spacing;
  protected int orientation;

  public UniformSpacingDecoration(int spacing) {
    this.spacing = spacing;
    // 2 matches neither 0 nor 1, so this constructor spaces all four sides.
    this.orientation = 2;
  }

  public UniformSpacingDecoration(int spacing, int orientation) {
    this.spacing = spacing;
    this.orientation = orientation;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // orientation 0 spaces top/bottom, 1 spaces left/right, anything else spaces all sides
    if(orientation == 0) {
      outRect.top = spacing;
      outRect.bottom = spacing;
    }else if(orientation == 1) {
      outRect.left = spacing;
      outRect.right = spacing;
    }else {
      outRect.top = spacing;
      outRect.bottom = spacing;
      outRect.left = spacing;
      outRect.right = spacing;
    }
  }
}

/*
 * Measures itself at the full height of its content rather than the height its parent offers, adds
 * one pixel for each gap between items, and copies that height into its own layout params.
 */
package com.ixbeto.teamstuff.ui.RecyclerView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class ListRecyclerView extends RecyclerView {
  public ListRecyclerView(Context context) {
    super(context);
  }

  public ListRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ListRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Integer.MAX_VALUE >> 2 keeps the size inside the bits that MeasureSpec leaves below its two
   * mode bits.
   */
  @Override
  public void onMeasure(int widthSpec, int heightSpec) {
    // Make RecyclerView think it can be tall
    super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    ViewGroup.LayoutParams params = getLayoutParams();
    // Measure correct height
    params.height = getMeasuredHeight();
    // Add one pixel for each gap between items
    params.height += ((getAdapter() != null && getAdapter().getItemCount() > 0)
            ? getAdapter().getItemCount() - 1 : 0);
    // With 5 items measured at 500 pixels, both heights become 504; a missing or empty adapter
    // adds nothing.
    setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() +
            ((getAdapter() != null && getAdapter().getItemCount() > 0)
                    ? getAdapter().getItemCount() - 1 : 0));
  }
}

/*
 * List view that measures itself at its full content height, so it can sit inside a scrolling
 * parent without scrolling on its own.
 */
package com.ixbeto.teamstuff.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class LinearListView extends ListView {

    public LinearListView(Context context) {
        super(context);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Old school trick to calculate height of Listview for parent scroller.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, expandSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = getMeasuredHeight();
        int extra = 0;
        if (getAdapter() != null && getAdapter().getCount() > 0 && getDividerHeight() > 0) {
            // For 5 rows and a 2 px divider, 8 px are added to both the measured height and the
            // layout params height.
            extra = (getAdapter().getCount() - 1) * getDividerHeight();
        }
        params.height += extra;

        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + extra);
    }
}

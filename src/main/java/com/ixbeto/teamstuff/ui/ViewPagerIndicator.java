/*
 * Row of dot indicators for a ViewPager, with a floating highlight image that follows the pager.
 * setViewPager registers this view as a page listener and builds one dot per adapter page, and
 * tapping a dot switches the pager. During a drag, onPageScrolled slides the highlight between
 * neighbouring dots; while settling or on a selection, it is animated to the target dot.
 * onPageSelected also moves the selected state between dots. Each callback is then forwarded to
 * the optional pageChangeListener.
 */
package com.ixbeto.teamstuff.ui;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixbeto.teamstuff.R;

public class ViewPagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private static final String TAG = ViewPagerIndicator.class.getSimpleName();
    private Context context;
    private LinearLayout itemContainer;
    private ImageView floatingIndicator;
    /**
     * Index of the dot marked selected; the drag logic measures its offsets from this dot.
     */
    private int selectedPosition;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Stays -1 until the first scroll state arrives. onPageSelected treats -1 like settling, so a
     * selection before any scroll also moves the floating indicator.
     */
    private int pageScrollState = -1;
    /**
     * Set when onPageSelected has already animated the highlight, so onPageScrolled stops
     * re-targeting it while settling. Cleared on every scroll state change.
     */
    private boolean scrolledByClick;

    private View.OnClickListener tabClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the dot's index, set in buildIndicators.
            int pos = (Integer) v.getTag();
            viewPager.setCurrentItem(pos);
        }
    };

    public ViewPagerIndicator(Context context) {
        super(context);
        this.context = context;

        initView();
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            inflater.inflate(R.layout.view_pager_indicator, this);

            itemContainer = (LinearLayout) findViewById(R.id.pager_indicator_container);
            floatingIndicator = (ImageView) findViewById(R.id.floating_indicator);
            // The highlight is only positioned with APIs from HONEYCOMB on, so it is hidden on
            // older releases.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                floatingIndicator.setVisibility(GONE);
            } else {
                floatingIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    public LinearLayout getItemContainer() {
        return itemContainer;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public ImageView getFloatingDrawable() {
        return floatingIndicator;
    }

    /**
     * Rebuilds the dots from scratch on each call, one per adapter page; without a pager or
     * adapter it leaves the existing dots alone. The current page's dot is marked selected and
     * becomes selectedPosition. Each dot is dimmed to 20% alpha where alpha is supported.
     */
    public void buildIndicators() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }

        itemContainer.removeAllViews();

        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.bulb_selector);

            int paddingSides = getResources().getDimensionPixelSize(R.dimen.list_halfwidth_padding);
            imageView.setPadding(paddingSides, 0, paddingSides, 0);

            if (i == viewPager.getCurrentItem()) {
                imageView.setSelected(true);
                selectedPosition = i;
                moveFloatingIndicator(i);
            } else {
                imageView.setSelected(false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                imageView.setAlpha(0.2f);
            }
            imageView.setTag(i);

            imageView.setOnClickListener(tabClickListener);

            itemContainer.addView(imageView);
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // This adds a listener rather than replacing one, so each call registers this view once
        // more on the given pager.
        this.viewPager.addOnPageChangeListener(this);

        buildIndicators();
    }

    public ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return pageChangeListener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    private void setCurrentItem(int position) {
        // Nothing changes for the page that is already selected, or when there is no pager or
        // adapter. The child-count checks skip dots that were never built, but selectedPosition is
        // still updated.
        if (position == selectedPosition || viewPager == null || viewPager.getAdapter() == null) {
            return;
        }

        if (this.selectedPosition < itemContainer.getChildCount()) {
            itemContainer.getChildAt(this.selectedPosition).setSelected(false);
        }
        if (position < itemContainer.getChildCount()) {
            itemContainer.getChildAt(position).setSelected(true);
        }
        this.selectedPosition = position;
    }

    private void moveFloatingIndicator(int position) {
        // Positions with no dot are ignored. HONEYCOMB_MR1 and later use the view's property
        // animator; plain HONEYCOMB animates the x property with ObjectAnimator, starting from the
        // current x.
        if (position < itemContainer.getChildCount()) {
            View imgView = itemContainer.getChildAt(position);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                floatingIndicator.animate().x(imgView.getX());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ObjectAnimator.ofFloat(floatingIndicator, "x", floatingIndicator.getX(), imgView.getX()).start();
            }
        }
    }

    private void positionFloatingIndicator(int leftPosition, int rightPosition, float positionOffset) {
        if (rightPosition < itemContainer.getChildCount() && leftPosition < itemContainer.getChildCount()) {
            View rightIcon = itemContainer.getChildAt(rightPosition);
            View leftIcon = itemContainer.getChildAt(leftPosition);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Linear interpolation between the two dots' x positions: with dots at x=0 and
                // x=40 and an offset of 0.25, the highlight sits at 10.
                floatingIndicator.setX(leftIcon.getX() + positionOffset * (rightIcon.getX() - leftIcon.getX()));
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        this.pageScrollState = state;
        scrolledByClick = false;

        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, a position equal to selectedPosition means the next page is coming in,
        // so the highlight moves from the selected dot toward the next one. For example, with dot
        // 2 selected and an offset of 0.3, it sits 30% of the way to dot 3. A position one less
        // means the previous page is showing, and 1 - offset measures back from the selected dot:
        // an offset of 0.75 puts it a quarter of the way to dot 1. Other positions leave it in
        // place.
        if (pageScrollState == ViewPager.SCROLL_STATE_DRAGGING) {
            if (position == selectedPosition) {
                positionFloatingIndicator(selectedPosition, position + 1, positionOffset);
            } else if (position == selectedPosition - 1) {
                positionFloatingIndicator(selectedPosition, position, 1 - positionOffset);
            }
        } else if (pageScrollState == ViewPager.SCROLL_STATE_SETTLING) {
            if (!scrolledByClick) {
                // settling without a page selection yet: move the indicator straight to the page
                moveFloatingIndicator(position);
            }
        }

        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // A selection made while dragging only changes which dot is selected. Otherwise the
        // highlight is animated, and scrolledByClick keeps onPageScrolled from re-targeting it
        // until the scroll state changes again.
        if ((pageScrollState == ViewPager.SCROLL_STATE_SETTLING) || (pageScrollState == -1)) {
            scrolledByClick = true;
            moveFloatingIndicator(position);
        }
        setCurrentItem(position);

        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }
}

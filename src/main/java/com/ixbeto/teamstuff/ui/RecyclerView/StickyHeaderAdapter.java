/*
 * Adapter base that moves a header holder at half the list's scroll speed. Subclasses mark view
 * types with flag bits, which the create and bind methods test or strip before routing to the
 * abstract header or item hooks. A scroll listener set up in the constructor feeds
 * translateHeader, which shifts the header, widens its clip and reports progress to an optional
 * listener.
 */
package com.ixbeto.teamstuff.ui.RecyclerView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public abstract class StickyHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private RecyclerView recyclerView;
  /**
   * Fraction of the scroll distance applied as header translation.
   */
  private float maxOffsetRatio = 0.5f;
  protected StickyHeaderViewHolder stickyHolder;
  private HeaderTransformListener transformListener;
  protected boolean stickyEnabled = true;

  public StickyHeaderAdapter(RecyclerView rv) {
    this.recyclerView = rv;
    rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // While the header is the first laid-out child, the raw scroll offset is passed; once it
        // has scrolled off, its full height is passed, which translateHeader treats as past the
        // end.
        if(stickyHolder != null)
          translateHeader(StickyHeaderAdapter.this.recyclerView.getLayoutManager().getChildAt(0) ==
                  stickyHolder.container ? StickyHeaderAdapter.this.recyclerView.computeVerticalScrollOffset() :
                  stickyHolder.container.getHeight());
      }
    });
  }

  /**
   * stickyHolder must be set. With a 200-pixel header, a scroll of 100 gives offset 50 and ratio
   * 50 / 100 = 0.5; at 200 or more the translation is skipped but the clip still updates.
   */
  public void translateHeader(float of) {
    float offset = maxOffsetRatio * of;
    // API 11 and later move the view with setTranslationY; older levels use a zero-length
    // translate animation that keeps its end state.
    if(Build.VERSION.SDK_INT >= 11) {
      if(of < stickyHolder.container.getHeight())
        stickyHolder.container.setTranslationY(offset);
    }else {
      if(of < stickyHolder.container.getHeight()) {
        TranslateAnimation anim = new TranslateAnimation(0, 0, offset, offset);
        anim.setFillAfter(true);
        anim.setDuration(0);
        stickyHolder.container.startAnimation(anim);
      }
    }
    stickyHolder.container.setClipY(Math.round(offset));
    // The ratio is reported as 1 whenever the row at adapter position 0 is not attached.
    if(this.transformListener != null)
      this.transformListener.onHeaderTransformed(recyclerView.findViewHolderForAdapterPosition(0) != null ?
              Math.min(1, offset / (stickyHolder.container.getHeight() * maxOffsetRatio)) : 1, of,
              stickyHolder.container);
  }

  public abstract void bindHeader(StickyHeaderViewHolder holder, StickyHeaderAdapter adapter);
  public abstract StickyHeaderViewHolder createHeader(ViewGroup parent, StickyHeaderAdapter adapter, int viewType);
  public abstract void bindItem(RecyclerView.ViewHolder holder, StickyHeaderAdapter adapter, int index);
  public abstract RecyclerView.ViewHolder createItem(ViewGroup parent, StickyHeaderAdapter adapter, int viewType);

  // View types flagged with 0x40000000 belong to the sticky header, 0x80000000 marks other flagged items
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Both the flag and the holder type must match; otherwise the holder goes to bindItem with its
    // position.
    if((getItemViewType(position) & 0x40000000) == 0x40000000 &&
            holder instanceof StickyHeaderViewHolder)
      bindHeader((StickyHeaderViewHolder)holder, this);
    else
      bindItem(holder, this, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder;
    if((viewType & 0x40000000) == 0x40000000) {
      // The header flag is cleared before the type reaches createHeader, and the new holder
      // replaces any earlier stickyHolder.
      stickyHolder = createHeader(parent, this, viewType & (~0x40000000));
      holder = stickyHolder;
    }else {
      // 0x80000000 is the sign bit, so this test and the mask below work on negative view types;
      // creating such an item re-syncs the header to the row at position 0, so a row top of -60
      // translates it by 30.
      if((viewType & 0x80000000) == 0x80000000 && hasStickyHeader() && stickyEnabled) {
        RecyclerView.ViewHolder holder2 = recyclerView.findViewHolderForAdapterPosition(0);
        if(holder2 != null)
          translateHeader(-holder2.itemView.getTop());
      }
      holder = createItem(parent, this, viewType & (~0x80000000));
    }
    return holder;
  }

  public boolean hasStickyHeader() {
    return stickyHolder != null;
  }

  public static abstract class StickyHeaderViewHolder extends RecyclerView.ViewHolder {
    public ClippingLayout container;
    public StickyHeaderViewHolder(ClippingLayout itemView) {
      super(itemView);
      container = itemView;
    }

    public static ClippingLayout wrapInContainer(View v, Boolean clip) {
      ClippingLayout layout = new ClippingLayout(v.getContext(), clip);
      layout.setLayoutParams(new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      layout.addView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
              RelativeLayout.LayoutParams.MATCH_PARENT));
      return layout;
    }
  }

  @SuppressLint("ViewConstructor")
  public static class ClippingLayout extends RelativeLayout {
    private int clipBottom;
    private boolean clipEnabled;

    public ClippingLayout(Context context, boolean clip) {
      super(context);
      clipEnabled = clip;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
      // The bottom edge of the clip rectangle is pushed down by clipBottom, which is the rounded
      // header offset from translateHeader.
      if(clipEnabled) canvas.clipRect(new Rect(getLeft(), getTop(), getRight(),
              getBottom() + clipBottom));
      super.dispatchDraw(canvas);
    }

    public void setClipY(int val) {
      this.clipBottom = val;
      invalidate();
    }
  }

  public interface HeaderTransformListener {
    /**
     * transformation callback. called whenever the header is translated
     *
     * @param ratio the header's scaled offset relative to its maximum, capped at 1
     * @param offset the unscaled offset passed to the header
     * @param header the header view in question
     */
    void onHeaderTransformed(float ratio, float offset, View header);
  }
}

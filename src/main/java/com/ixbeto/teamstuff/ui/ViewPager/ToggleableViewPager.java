/*
 * A ViewPager whose touch handling can be switched off; while paging is disabled it neither
 * intercepts nor consumes touches, so child views still receive them.
 */
package com.ixbeto.teamstuff.ui.ViewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public final class ToggleableViewPager extends ViewPager {
  private boolean pagingEnabled;

  public ToggleableViewPager(Context context) {
    super(context);
    this.pagingEnabled = true;
  }

  public ToggleableViewPager(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    this.pagingEnabled = true;
  }

  public final void setPagingEnabled(boolean z) {
    this.pagingEnabled = z;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
    // The short-circuit skips the superclass entirely when paging is disabled, so its drag
    // tracking never starts; changing pages from code is not gated.
    return this.pagingEnabled && super.onInterceptTouchEvent(motionEvent);
  }

  @Override
  public boolean onTouchEvent(MotionEvent motionEvent) {
    return this.pagingEnabled && super.onTouchEvent(motionEvent);
  }
}

/*
 * Swaps the framework's private scroll listener for a no-op through reflection at construction, so
 * the popup ignores scrolls unless anchored. The saved listener is added to the anchor's
 * ViewTreeObserver after showAsDropDown or an anchored update. showAtLocation and dismiss remove
 * it again. If the field cannot be found or read, originalListener stays null and attaching and
 * detaching do nothing.
 */
package com.ixbeto.teamstuff.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import java.lang.reflect.Field;

/**
 * A Popup window whose internal scroll listener is replaced by a no-op and
 * registered by hand only while the window is anchored to a view.
 */
public class ScrollListenerPopupWindow extends PopupWindow {
  private static final Field scrollListenerField;
  private static final ViewTreeObserver.OnScrollChangedListener noOpScrollListener = new
      ViewTreeObserver.OnScrollChangedListener() {
        public void onScrollChanged() {
        }
      };

  static {
    Field listenerField;
    try {
      // Null when the platform's PopupWindow has no field of this name.
      listenerField = PopupWindow.class.getDeclaredField("mOnScrollChangedListener");
      listenerField.setAccessible(true);
    } catch (NoSuchFieldException e) {
      listenerField = null;
    }

    scrollListenerField = listenerField;
  }


  private ViewTreeObserver observer;
  private ViewTreeObserver.OnScrollChangedListener originalListener;

  public ScrollListenerPopupWindow(Context context) {
    super(context);
    hijackScrollListener();
  }

  private void hijackScrollListener() {
    if (scrollListenerField != null) {
      try {
        // The real listener must be read before the no-op overwrites it.
        originalListener = (ViewTreeObserver.OnScrollChangedListener) scrollListenerField.get(this);
        scrollListenerField.set(this, noOpScrollListener);
      } catch (Exception e) {
        originalListener = null;
      }
    }
  }

  private void detachObserver() {
    // observer is cleared even when it is no longer alive, so the next attach registers on the
    // current tree.
    if (originalListener != null && observer != null) {
      if (observer.isAlive()) observer.removeOnScrollChangedListener(originalListener);
      observer = null;
    }
  }

  private void attachObserver(View anchor) {
    if (originalListener != null) {
      // Without a window token the anchor is detached, so no observer is used and any earlier one
      // is released.
      ViewTreeObserver newObserver = anchor.getWindowToken() != null ?
          anchor.getViewTreeObserver() :
          null;
      // The same observer as before already holds the listener, so nothing is registered twice.
      if (newObserver != observer) {
        // isAlive is checked because a dead ViewTreeObserver throws on removal.
        if (observer != null && observer.isAlive()) observer.removeOnScrollChangedListener(originalListener);

        observer = newObserver;

        if (observer != null) observer.addOnScrollChangedListener(originalListener);
      }
    }
  }

  public void showAsDropDown(View anchor, int xoff, int yoff) {
    super.showAsDropDown(anchor, xoff, yoff);
    attachObserver(anchor);
  }

  public void update(View anchor, int x, int y, int width, int height) {
    super.update(anchor, x, y, width, height);
    attachObserver(anchor);
  }

  public void update(View anchor, int x, int y) {
    super.update(anchor, x, y);
    attachObserver(anchor);
  }

  public void showAtLocation(View parent, int gravity, int x, int y) {
    super.showAtLocation(parent, gravity, x, y);
    // A location-based popup has no anchor to follow, so any registration from an earlier anchored
    // show is removed.
    detachObserver();
  }

  public void dismiss() {
    super.dismiss();
    detachObserver();
  }

}

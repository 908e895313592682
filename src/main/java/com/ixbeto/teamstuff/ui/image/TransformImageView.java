/*
 * A zoomable, pannable ImageView that keeps its drawable covering a viewport rectangle, which is
 * either the view's own bounds or a rectangle set by the caller. Each new image or layout change
 * resets the matrix in fitToViewport, which also works out the zoom limits. Touch events go to a
 * pinch detector, a double-tap/fling detector and a manual drag handler, all of which edit the
 * same imageMatrix. computeScroll then advances the pan scroller and the zoom animator frame by
 * frame. When nothing is animating and no finger is down, snapToBounds pulls the image back inside
 * the viewport.
 */
package com.ixbeto.teamstuff.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.ixbeto.teamstuff.ui.listener.InterpolatedValue;
import com.ixbeto.teamstuff.ui.listener.ScrollerCompat;

/**
 * currentScale mirrors the matrix's scale factor. Every scaling path must update both together,
 * because the size and mapping helpers read currentScale instead of the matrix.
 */
public class TransformImageView extends ImageView {
    /**
     * When true, onLayout leaves the caller's viewport alone instead of replacing it with the view
     * bounds.
     */
    private boolean customViewport = false;
    private RectF viewport;
    private float minScale;
    private float maxScale;

    /**
     * Stays null until fitToViewport succeeds. onTouchEvent and computeScroll return early while
     * it is null.
     */
    private Matrix imageMatrix;
    /**
     * Scratch buffer filled by getValues before any translation is read. It must be refreshed
     * after each matrix change.
     */
    private float matrixValues[] = new float[9];

    private ScaleGestureDetector scaleDetector;
    private PointF lastTouch = new PointF();
    private int activePointerId = -1;
    /**
     * activePointerId is -1 while no finger is down. computeScroll uses this to decide whether to
     * snap back.
     */
    private float currentScale = 1.0f;

    private GestureDetectorCompat gestureDetector;
    private ScrollerCompat panScroller;
    private InterpolatedValue zoomAnimator;
    private RectF layoutBounds;
    private Rect scrollBounds;
    /**
     * Translation that the pan scroller last applied. computeScroll turns scroller positions into
     * deltas relative to it.
     */
    private PointF currentPosition = new PointF();
    /**
     * Zoom focus in drawable coordinates, so the same image point can be mapped back to the screen
     * on each animation frame.
     */
    private PointF zoomFocus = new PointF();

    public TransformImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
        gestureDetector = new GestureDetectorCompat(context, gestureListener);

        panScroller = new ScrollerCompat(context);
        zoomAnimator = new InterpolatedValue(context);
        viewport = new RectF();
        layoutBounds = new RectF();
        scrollBounds = new Rect();

        // MATRIX scale type is required so the view draws with imageMatrix instead of its own
        // fitting.
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(new Matrix());
    }

    public TransformImageView(Context context) {
        this(context, null, 0);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        fitToViewport();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitToViewport();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitToViewport();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitToViewport();
    }

    /**
     * Marks the viewport as custom so onLayout stops overwriting it, then refits the image to the
     * new rectangle.
     */
    public void setBoundContraints(RectF newViewport) {
        viewport = newViewport;
        customViewport = true;
        fitToViewport();
    }

    private final ScaleGestureDetector.OnScaleGestureListener scaleListener =
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    panScroller.forceFinished(true);
                    zoomAnimator.setFinished(true);
                    return true;
                }

                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Example with minScale 1 and maxScale 4: the pinch may reach between 0.9 and
                    // 5. From 4.8 with factor 1.1, the scale caps at 5 and the applied factor
                    // becomes 5/4.8 ≈ 1.042, so the matrix and currentScale stay in step.
                    float s = detector.getScaleFactor();
                    float previous = currentScale;

                    // Allow a little overshoot past the limits while pinching
                    currentScale *= s;
                    if (currentScale > maxScale * 1.25f) {
                        currentScale = maxScale * 1.25f;
                        s = currentScale / previous;
                    } else if (currentScale < minScale * 0.9f) {
                        currentScale = minScale * 0.9f;
                        s = currentScale / previous;
                    }

                    imageMatrix.postScale(s, s, detector.getFocusX(), detector.getFocusY());
                    clampTranslation(true);
                    return true;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                    // On release, any overshoot left by the pinch is animated back to the nearest
                    // limit around the viewport centre.
                    if (currentScale > maxScale) {
                        animateZoom(viewport.centerX(), viewport.centerY(), maxScale);
                    } else if (currentScale < minScale) {
                        animateZoom(viewport.centerX(), viewport.centerY(), minScale);
                    }
                }
            };

    private final GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {

                    // The threshold is the midpoint of the zoom range. With limits 1 and 4, a
                    // double tap at scale 2.5 or above zooms out to 1; below that it zooms in to
                    // 4, centred on the tap.
                    if (currentScale >= minScale + (maxScale - minScale) / 2) {
                        animateZoom(e.getX(), e.getY(), minScale);
                    } else {
                        animateZoom(e.getX(), e.getY(), maxScale);
                    }
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    startFling((int) velocityX, (int) velocityY);
                    return true;
                }
            };

    private float getImageWidth() {
        return getDrawable().getIntrinsicWidth() * currentScale;
    }

    private float getImageHeight() {
        return getDrawable().getIntrinsicHeight() * currentScale;
    }

    /**
     * Skips drawables without a size, since computeFitScale divides by the intrinsic width and
     * height.
     */
    private void fitToViewport() {
        if (getDrawable() == null || getDrawable().getIntrinsicWidth() == 0 ||
                getDrawable().getIntrinsicHeight() == 0 || viewport == null) {
            return;
        }

        getDrawable().setBounds(0, 0, getDrawable().getIntrinsicWidth(),
                getDrawable().getIntrinsicHeight());

        // The fitted scale is the minimum zoom. The maximum is at least 4, or 1.5 times the
        // minimum when the minimum is already 4 or more. The image starts a quarter of the way
        // into that range.
        minScale = computeFitScale(getDrawable(), viewport);
        maxScale = minScale >= 4.0f ? minScale * 1.5f : 4.0f;
        currentScale = minScale + (maxScale - minScale) * 0.25f;

        // Centres the scaled image in the viewport. Example: a 200x100 image in a 400x400 viewport
        // gives minScale 4, maxScale 6 and a start scale of 4.5. The image becomes 900x450 and is
        // shifted by -250 and -25.
        float leftOverX = viewport.width() - getImageWidth();
        float leftOverY = viewport.height() - getImageHeight();

        float left = viewport.left;
        float top = viewport.top;

        imageMatrix = new Matrix();
        imageMatrix.reset();
        imageMatrix.setScale(currentScale, currentScale);
        imageMatrix.postTranslate(leftOverX / 2 + left, leftOverY / 2 + top);
        imageMatrix.getValues(matrixValues);
        setImageMatrix(imageMatrix);
        invalidate();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle b = new Bundle();
        // The viewport is saved with the view's own state. On restore, onLayout still replaces it
        // unless it is custom.
        b.putBoolean("custom_viewport", customViewport);
        b.putParcelable("viewport", viewport);
        b.putParcelable("instanceState", super.onSaveInstanceState());
        return b;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle b = (Bundle) state;
            customViewport = b.getBoolean("custom_viewport", false);
            viewport = b.getParcelable("viewport");
            super.onRestoreInstanceState(b.getParcelable("instanceState"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Takes the larger of the two axis ratios, so the image covers the viewport on both axes and
     * may overflow on one of them.
     */
    private float computeFitScale(Drawable drawable, RectF viewport) {

        int imageW = drawable.getIntrinsicWidth();
        int imageH = drawable.getIntrinsicHeight();

        float viewportWidth = viewport.width();
        float viewportHeight = viewport.height();

        float scaleX = viewportWidth / imageW;
        float scaleY = viewportHeight / imageH;
        return scaleX > scaleY ? scaleX : scaleY;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        layoutBounds.left = 0;
        layoutBounds.top = 0;
        layoutBounds.right = right - left;
        layoutBounds.bottom = bottom - top;

        // Without a custom viewport, viewport becomes the same object as layoutBounds and follows
        // each later layout.
        if (!customViewport) {
            viewport = layoutBounds;
        }

        if (changed && getDrawable() != null) {
            fitToViewport();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean retVal = true;
        if (getDrawable() == null || imageMatrix == null) {
            return retVal;
        }
        // Both detectors see every event before the manual drag code runs, so pinches, double taps
        // and flings are recognised alongside dragging.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {

                // A new touch stops any running fling so the finger takes over immediately.
                panScroller.forceFinished(true);

                lastTouch.x = event.getX();
                lastTouch.y = event.getY();

                activePointerId = event.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // If the lifted finger was the one driving the drag, dragging switches to the
                // other remaining pointer. Its position is reset so the image does not jump.
                int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    int newIndex = pointerIndex == 0 ? 1 : 0;
                    lastTouch.set(event.getX(newIndex), event.getY(newIndex));
                    activePointerId = event.getPointerId(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int pointerIndex = event.findPointerIndex(activePointerId);
                PointF currentTouch = new PointF(event.getX(pointerIndex), event.getY(pointerIndex));

                // Dragging is ignored during a pinch. lastTouch is still updated, so panning
                // continues smoothly once the pinch ends.
                if (!scaleDetector.isInProgress()) {
                    float tx = currentTouch.x - lastTouch.x;
                    float ty = currentTouch.y - lastTouch.y;
                    imageMatrix.postTranslate(tx, ty);
                    clampTranslation(true);
                }
                lastTouch.set(currentTouch);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                activePointerId = -1;
                snapToBounds();
                break;
            }
        }
        setImageMatrix(imageMatrix);
        return retVal;
    }

    private void startFling(int vx, int vy) {
        // The fling starts only if the current translation is inside the normal bounds. Otherwise
        // the image is left for snapToBounds to pull back. The fling itself then uses the wider
        // fling bounds and allows overscroll of 10% of the viewport on each axis.
        imageMatrix.getValues(matrixValues);
        currentPosition.set(matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y]);
        scrollBounds = computeScrollBounds(false);
        if (currentPosition.x > scrollBounds.right || currentPosition.x < scrollBounds.left
                || currentPosition.y > scrollBounds.top || currentPosition.y < scrollBounds.bottom) {
            return;
        }
        scrollBounds = computeScrollBounds(true);
        panScroller.forceFinished(true);
        panScroller.fling((int) currentPosition.x, (int) currentPosition.y, vx, vy,
                scrollBounds.left, scrollBounds.right, scrollBounds.bottom, scrollBounds.top,
                (int) (viewport.width() * SCROLL_SLOP_MULTIPLIER),
                (int) (viewport.height() * SCROLL_SLOP_MULTIPLIER));
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void animateZoom(float x, float y, float newScale) {
        // The focus is stored in drawable coordinates, clamped to the image, so computeScroll can
        // keep that image point fixed on screen while the scale changes.
        if (currentScale != newScale) {
            zoomAnimator.setFinished(true);
            imageMatrix.getValues(matrixValues);

            zoomAnimator.start(currentScale, newScale);
            zoomFocus = mapToImage(x, y, true);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void snapToBounds() {
        // Does nothing during a fling or a pinch, so the spring-back does not fight those motions.
        if (!panScroller.isFinished() || scaleDetector.isInProgress()) {
            return;
        }

        imageMatrix.getValues(matrixValues);
        currentPosition.set(matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y]);
        scrollBounds = computeScrollBounds(false);

        // A zero-length scroll seeds the scroller at the current translation. springBack receives
        // the bounds as min/max pairs: left/right for x, and bottom/top for y, with bottom holding
        // the lower value.
        panScroller.startScroll((int) currentPosition.x, (int) currentPosition.y, 0, 0, 0);
        panScroller.computeScrollOffset();
        if (panScroller.springBack((int) currentPosition.x, (int) currentPosition.y,
                scrollBounds.left, scrollBounds.right, scrollBounds.bottom, scrollBounds.top)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void computeScroll() {
        if (getDrawable() == null || imageMatrix == null) {
            return;
        }
        super.computeScroll();
        // Starts as true while a finger is down, which blocks snapping mid-drag.
        boolean postCalled = activePointerId != -1;

        if (panScroller.computeScrollOffset()) {
            int newX = panScroller.getCurrX();
            int newY = panScroller.getCurrY();

            // The scroller reports absolute positions. The difference from currentPosition is
            // applied as a relative translation, since the matrix may also hold other changes.
            int transX = newX - (int) currentPosition.x;
            int transY = newY - (int) currentPosition.y;

            currentPosition.x = newX;
            currentPosition.y = newY;

            imageMatrix.postTranslate(transX, transY);
            setImageMatrix(imageMatrix);
            ViewCompat.postInvalidateOnAnimation(this);

            postCalled = true;
        }
        if (zoomAnimator.update()) {

            // The stored focus is mapped back through the current matrix, and the matrix is scaled
            // by the ratio between successive animator values. Example: going from 2 to 2.5
            // applies a factor of 1.25 about that point.
            PointF currentFocus = mapToView(zoomFocus.x, zoomFocus.y);
            float previous = currentScale;
            currentScale = zoomAnimator.getValue();
            float s = currentScale / previous;
            imageMatrix.postScale(s, s, currentFocus.x, currentFocus.y);
            setImageMatrix(imageMatrix);

            ViewCompat.postInvalidateOnAnimation(this);
            postCalled = true;
        }
        // Once no scroll, zoom or touch is active, the image is pulled back within bounds.
        if (!postCalled) {
            snapToBounds();
        }
    }

    // Flinging may overshoot the viewport by a fraction of its size
    private Rect computeScrollBounds(boolean flingBounds) {
        // Holds allowed translations: left to right for x, bottom to top for y. Example: a
        // 400-wide viewport at 0 with a 900-wide image gives -500 to 0, or -460 to 0 with the
        // fling factor. An image narrower than the viewport pins that axis to the current
        // position.
        float clampFactor = 1.0f;
        if (flingBounds) {
            clampFactor += SCROLL_SLOP_MULTIPLIER;
        }

        if (Math.round(getImageWidth()) >= viewport.width()) {
            scrollBounds.left = (int) (clampFactor * viewport.width() - getImageWidth() + viewport.left);
            scrollBounds.right = (int) viewport.left;
        } else {
            scrollBounds.left = scrollBounds.right = (int) currentPosition.x;
        }
        if (Math.round(getImageHeight()) >= viewport.height()) {
            scrollBounds.bottom = (int) (clampFactor * viewport.height() - getImageHeight() + viewport.top);
            scrollBounds.top = (int) viewport.top;
        } else {
            scrollBounds.bottom = scrollBounds.top = (int) currentPosition.y;
        }
        return scrollBounds;
    }

    private void clampTranslation(boolean fling) {
        // The slop is 10% of the viewport size when fling is true, and zero otherwise.
        float clampFactor = fling ? SCROLL_SLOP_MULTIPLIER : 0.0f;
        imageMatrix.getValues(matrixValues);
        float startX = matrixValues[Matrix.MTRANS_X];
        float startY = matrixValues[Matrix.MTRANS_Y];

        float transX = 0.0f;
        float transY = 0.0f;
        scrollBounds = computeScrollBounds(fling);
        transX = clampAxis(startX, viewport.width(), viewport.left, getImageWidth(), viewport.width() * clampFactor);
        transY = clampAxis(startY, viewport.height(), viewport.top, getImageHeight(), viewport.height() * clampFactor);

        if (transX != 0.0f || transY != 0.0f) {
            imageMatrix.postTranslate(transX, transY);
            Log.d("TRANSFORM_IMAGE_VIEW", String.format("ClampingTrans: startX: %f, startY: %f, transX: %f, transY: %f", startX, startY, transX, transY));
        }
    }


    // Returns the translation needed to bring the image edge back within viewport plus slop
    private float clampAxis(float current, float viewSize, float viewStart,
                            float imageSize, float slop) {
        // Example: a viewport of 0 to 400, an image 900 wide and a slop of 40 allow offsets from
        // -540 to 40. A current offset of -600 returns 60, and 50 returns -10.
        float maxOffset = viewStart + slop;
        float minOffset = viewStart + viewSize - (imageSize + slop);
        float trans;
        if (current < minOffset) {
            trans = -current + minOffset;
        } else if (current > maxOffset) {
            trans = -current + maxOffset;
        } else {
            trans = 0.0f;
        }
        return trans;
    }

    /**
     * Inverts the scale-and-translate matrix without rotation. Example: with translation -250 and
     * scale 4.5, view x 200 maps to (200 + 250) × 200 / 900 = 100, the centre of a 200-wide
     * drawable.
     */
    private PointF mapToImage(float x, float y, boolean clamp) {

        imageMatrix.getValues(matrixValues);
        float drawableWidth = getDrawable().getIntrinsicWidth();
        float drawableHeight = getDrawable().getIntrinsicHeight();

        float tx = matrixValues[Matrix.MTRANS_X];
        float ty = matrixValues[Matrix.MTRANS_Y];

        float dx = x - tx;
        float dy = y - ty;

        x = (dx * drawableWidth) / getImageWidth();
        y = (dy * drawableHeight) / getImageHeight();
        if (clamp) {
            x = Math.min(Math.max(x, 0.0f), drawableWidth);
            y = Math.min(Math.max(y, 0.0f), drawableHeight);
        }
        return new PointF(x, y);
    }

    /**
     * The inverse of mapToImage without clamping. Drawable coordinates are scaled by the current
     * image size and offset by the matrix translation.
     */
    private PointF mapToView(float x, float y) {
        imageMatrix.getValues(matrixValues);

        float drawableWidth = getDrawable().getIntrinsicWidth();
        float drawableHeight = getDrawable().getIntrinsicHeight();

        float tx = matrixValues[Matrix.MTRANS_X];
        x = tx + (x / drawableWidth) * getImageWidth();

        float ty = matrixValues[Matrix.MTRANS_Y];
        y = ty + (y / drawableHeight) * getImageHeight();

        return new PointF(x, y);
    }

    /**
     * Gives the part of the drawable, in its intrinsic pixels, that the viewport currently shows.
     * Each corner is clamped to the image edges.
     */
    public RectF getBitmapClipBounds() {
        RectF r = new RectF();
        PointF topLeft = mapToImage(viewport.left, viewport.top, true);
        PointF bottomRight = mapToImage(viewport.right, viewport.bottom, true);
        r.set(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
        return r;
    }

    /**
     * A fraction of the viewport size, used for the fling bounds, the fling overscroll distance
     * and the clamp slop during gestures.
     */
    private static final float SCROLL_SLOP_MULTIPLIER = 0.1f;
}

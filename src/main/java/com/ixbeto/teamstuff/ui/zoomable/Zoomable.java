/*
 * Contract for a component that places an image inside a view through a Matrix, updates that
 * matrix from touch events and reports each change to registered MatrixListeners.
 */
package com.ixbeto.teamstuff.ui.zoomable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

public interface Zoomable {

    interface MatrixListener {
        void onMatrixChanged(Matrix matrix);
    }

    boolean isAnimating();

    void setViewBounds(RectF viewBounds);
    void setImageBounds(RectF imageBounds);

    void addMatrixListener(MatrixListener matrixListener);

    void setEnabled(boolean enabled);

    boolean isBusy();

    float getZoom();

    boolean isZoomed();

    Matrix getMatrix();

    int getViewWidth();
    int getViewHeight();

    int getImageWidth();
    int getImageHeight();

    int getContentWidth();
    int getContentHeight();

    /**
     * Receives touch events from the host view; the boolean follows the usual MotionEvent meaning
     * of whether the event was consumed.
     */
    boolean onTouchEvent(MotionEvent event);

}

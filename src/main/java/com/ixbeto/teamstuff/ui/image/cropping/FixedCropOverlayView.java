/*
 * Draws the crop frame over the image: a darkened backdrop outside the crop area, optional
 * rule-of-thirds guidelines, and either a rectangle with corner handles or an oval outline. All
 * geometry comes from two RectF viewports supplied by the owning view through setViewViewport and
 * setImageViewport, and onDraw reads them on every pass. The viewport, shape and guideline setters
 * invalidate, so the next pass uses the new value. Paints and density-scaled corner sizes are
 * built once in the constructors through the nested OverlayPaints factories.
 */
package com.ixbeto.teamstuff.ui.image.cropping;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

/**
 * A simple crop overlay
 */
public class FixedCropOverlayView extends View {

    /**
     * The width in dps of the border line around the crop window
     */
    private static final float outerStrokeDp = OverlayPaints.getOuterStrokeDp();

    /**
     * The inner line width in dps around the crop window
     */
    private static final float innerStrokeDp = OverlayPaints.getInnerStrokeDp();

    /**
     * The offset in dps lengths of the corner handles from the crop window
     */
    private static final float cornerOffsetDp = (outerStrokeDp / 2) - (innerStrokeDp / 2);

    /**
     * The inset in dps (so the corners will be centered on the corners)
     */
    private static final float cornerInsetDp = (outerStrokeDp / 2) + cornerOffsetDp;

    /**
     * The length in dps of each of the corner of the crop window
     */
    private static final float cornerLengthDp = 20;

    private Paint borderPaint;
    private Paint guidelinePaint;
    private Paint cornerPaint;
    private Paint backdropPaint;
    private boolean guidelinesEnabled;
    private CropImageView.CropShape cropShape;
    /**
     * Pixel forms of the dp constants: with outer 3 dp and inner 2 dp the offset is 1.5 - 1 = 0.5
     * dp and the inset is 1.5 + 0.5 = 2 dp, so at density 2 these are a 1 px offset, a 4 px inset
     * and a 40 px corner length.
     */
    private float cornerLengthPx;
    private float cornerOffsetPx;
    private float cornerInsetPx;
    /**
     * Held by reference, not copied, so the owner's later set() calls change what the next draw
     * uses.
     */
    private RectF imageViewport;
    private RectF viewViewport;
    /**
     * Scratch rect shared by every instance and reused by onDraw and drawBackdrop, so a draw pass
     * allocates no RectF.
     */
    private final static RectF ovalBounds = new RectF();

    public FixedCropOverlayView(Context context) {
        super(context);
        initPaints(context);
    }
    public FixedCropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    /** see {@link FixedCropOverlayView#imageViewport} */
    public void setImageViewport(RectF viewport) {
        this.imageViewport = viewport;
        invalidate();
    }
    /** see {@link FixedCropOverlayView#viewViewport} */
    public void setViewViewport(RectF viewport) {
        this.viewViewport = viewport;
        invalidate();
    }

    public void setCropShape(CropImageView.CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    public void setGuidelines(boolean enabled) {
        this.guidelinesEnabled = enabled;
        invalidate();
    }

    /**
     * Set the attributes that are passed in through the CropImageView
     */
    public void setInitialAttributeValues(boolean guidelinesEnabled) {
        // Does not invalidate, so the new value shows only at the next draw that something else
        // triggers.
        this.guidelinesEnabled = guidelinesEnabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw translucent backdrop
        drawBackdrop(canvas);

        // Guidelines go after the backdrop and before the border, so the border strokes are
        // painted on top of them.
        if (isLargeEnough() && guidelinesEnabled) {
            drawGuidelines(canvas);
        }
        // Any shape other than RECTANGLE, null included, takes the oval branch, which draws no
        // corner handles.
        if (cropShape == CropImageView.CropShape.RECTANGLE) {
            canvas.drawRect(imageViewport.left, imageViewport.top,
                    imageViewport.right, imageViewport.bottom, borderPaint);
            drawCorners(canvas);
        } else {
            ovalBounds.set(imageViewport.left, imageViewport.top,
                    imageViewport.right, imageViewport.bottom);
            canvas.drawOval(ovalBounds, borderPaint);
        }
    }

    /////////////////
    // Private // region
    /////////////////

    /**
     * Initialize the crop window by setting the proper values paints and corner sizes.
     */
    private void initPaints(Context context) {

        // Canvas.clipPath, used by the oval backdrop, is not supported on hardware-accelerated
        // canvases before API 18, so API 11 to 17 get a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Sets view metrics to account for the density of the device
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // Sets the values for the paint objects
        borderPaint = OverlayPaints.createBorderPaint(context);
        guidelinePaint = OverlayPaints.createGuidelinePaint();
        backdropPaint = OverlayPaints.createBackdropPaint(context);
        cornerPaint = OverlayPaints.createCornerPaint(context);

        cornerOffsetPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerOffsetDp,
                metrics);
        cornerInsetPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerInsetDp,
                metrics);

        cornerLengthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                cornerLengthDp, metrics);

        // Sets guidelines to default until method is called to change
        guidelinesEnabled = true;
    }

    /**
     * Uses a fixed 100 pixel minimum on each side, not scaled for density: an 810 px square
     * passes, while a 90 px wide one fails and hides the guidelines.
     */
    public boolean isLargeEnough() {
        if (Math.abs(imageViewport.left - imageViewport.right) < 100)
            return false;
        if (Math.abs(imageViewport.top - imageViewport.bottom) < 100)
            return false;
        return true;
    }

    /**
     * Draw the guidelines of the Rule of 3rds if enabled
     */
    private void drawGuidelines(Canvas canvas) {
        // Lines start one border stroke width inside the viewport so they stay clear of the
        // border.
        float strokeWidth = borderPaint.getStrokeWidth();
        float left = imageViewport.left + strokeWidth;
        float top = imageViewport.top + strokeWidth;
        float right = imageViewport.right - strokeWidth;
        float bottom = imageViewport.bottom - strokeWidth;

        // For the oval, the line ends are pulled in by a further 15 guideline stroke widths on
        // each side, which is 15 px with the 1 px guideline stroke.
        if (cropShape == CropImageView.CropShape.OVAL) {
            left += guidelinePaint.getStrokeWidth()*15;
            top += guidelinePaint.getStrokeWidth()*15;
            right -= guidelinePaint.getStrokeWidth()*15;
            bottom -= guidelinePaint.getStrokeWidth()*15;
        }

        // The third comes from the full viewport width, not the inset bounds. Example: a viewport
        // from 135 to 945 with a 4 px border stroke gives left 139, a third of 270, x1 409 and x2
        // 941 - 270 = 671; in oval mode left becomes 154 and x1 424.
        float oneThirdCropWidth = imageViewport.width() / 3f;

        float x1 = left + oneThirdCropWidth;
        canvas.drawLine(x1, top, x1, bottom, guidelinePaint);
        float x2 = right - oneThirdCropWidth;
        canvas.drawLine(x2, top, x2, bottom, guidelinePaint);

        float oneThirdCropHeight = imageViewport.height() / 3f;

        float y1 = top + oneThirdCropHeight;
        canvas.drawLine(left, y1, right, y1, guidelinePaint);
        float y2 = bottom - oneThirdCropHeight;
        canvas.drawLine(left, y2, right, y2, guidelinePaint);
    }

    private void drawBackdrop(Canvas canvas) {
        if (imageViewport != null &&viewViewport != null) {

            float left = imageViewport.left;
            float top = imageViewport.top;
            float right = imageViewport.right;
            float bottom = imageViewport.bottom;

            // The four bands do not overlap: top and bottom span the full width and the sides only
            // the crop height, so every pixel outside the crop area is darkened exactly once.
            if (cropShape == CropImageView.CropShape.RECTANGLE) {
                canvas.drawRect(viewViewport.left, viewViewport.top, viewViewport.right,
                        top, backdropPaint);
                canvas.drawRect(viewViewport.left, bottom, viewViewport.right, viewViewport.bottom,
                        backdropPaint);
                canvas.drawRect(viewViewport.left, top, left, bottom, backdropPaint);
                canvas.drawRect(right, top, viewViewport.right, bottom, backdropPaint);
            } else {
                // save and restore bracket the clip so the DIFFERENCE clip does not hide the
                // border that onDraw paints after this.
                canvas.save();

                Path path = new Path();

                ovalBounds.set(left, top, right, bottom);

                path.addOval(ovalBounds, Path.Direction.CW);

                // DIFFERENCE removes the oval from the current clip, so the fill darkens
                // everything except the oval.
                canvas.clipPath(path, Region.Op.DIFFERENCE);

                canvas.drawRect(viewViewport.left, viewViewport.top, viewViewport.right,
                        viewViewport.bottom, backdropPaint);

                canvas.restore();
            }
        }
    }

    /**
     * Draw the corner of crop overlay
     */
    private void drawCorners(Canvas canvas) {
        // Handles sit at the same stroke-inset corners as the guidelines and are pushed outward by
        // the pixel offset and inset. Example at density 2 with left 139: the top-left vertical
        // arm runs at x 138 from top - 4 to top + 40, and the horizontal arm runs at y top - 1
        // from x 139 to 179.
        float strokeWidth = borderPaint.getStrokeWidth();
        float left = imageViewport.left + strokeWidth;
        float top = imageViewport.top + strokeWidth;
        float right = imageViewport.right - strokeWidth;
        float bottom = imageViewport.bottom - strokeWidth;

        // Top left
        canvas.drawLine(left - cornerOffsetPx, top - cornerInsetPx, left - cornerOffsetPx,
                top + cornerLengthPx, cornerPaint);
        canvas.drawLine(left, top - cornerOffsetPx, left + cornerLengthPx, top - cornerOffsetPx, cornerPaint);

        // Top right
        canvas.drawLine(right + cornerOffsetPx, top - cornerInsetPx, right + cornerOffsetPx, top
                + cornerLengthPx, cornerPaint);
        canvas.drawLine(right, top - cornerOffsetPx, right - cornerLengthPx, top - cornerOffsetPx,
                cornerPaint);

        // Bottom left
        canvas.drawLine(left - cornerOffsetPx, bottom + cornerInsetPx, left - cornerOffsetPx,
                bottom - cornerLengthPx, cornerPaint);
        canvas.drawLine(left, bottom + cornerOffsetPx, left + cornerLengthPx, bottom
                + cornerOffsetPx, cornerPaint);

        // Bottom right
        canvas.drawLine(right + cornerOffsetPx, bottom + cornerInsetPx, right + cornerOffsetPx,
                bottom - cornerLengthPx, cornerPaint);
        canvas.drawLine(right, bottom + cornerOffsetPx, right - cornerLengthPx, bottom
                + cornerOffsetPx, cornerPaint);
    }

    /** Static paint factories */
    public static final class OverlayPaints {

        /**
         * The border stroke is 2 dp, so 4 px at density 2, and is anti-aliased; this width also
         * sets the inset used when drawing guidelines and corners.
         */
        public static Paint createBorderPaint(Context context) {
            float lineThicknessPx =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context
                            .getResources().getDisplayMetrics());

            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#AAFFFFFF"));
            paint.setStrokeWidth(lineThicknessPx);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            return paint;
        }

        public static Paint createGuidelinePaint() {
            // The stroke width of 1 is in pixels, not dp; the style stays at its default, which
            // drawLine does not depend on.
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#AAFFFFFF"));
            paint.setStrokeWidth(1);
            return paint;
        }

        /**
         * Get the dps of the outer border stroke width
         */
        public static float getOuterStrokeDp() {
            return 3;
        }

        /**
         * Get the dps of the inner border stroke width
         */
        public static float getInnerStrokeDp() {
            return 2;
        }

        public static Paint createBackdropPaint(Context context) {
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#77000000"));
            return paint;
        }

        public static Paint createCornerPaint(Context c) {
            float lineThicknessPx =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 3, c.getResources()
                        .getDisplayMetrics());

            Paint paint = new Paint();
            // A 3 dp stroke without anti-aliasing, wider than the 2 dp border.
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(lineThicknessPx);
            paint.setStyle(Paint.Style.STROKE);
            return paint;
        }
    }
}

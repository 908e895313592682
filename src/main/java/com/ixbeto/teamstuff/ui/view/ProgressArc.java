/*
 * Draws a gauge-style arc. A background arc of arcAngle degrees is centred on the top of the view,
 * a shadowed foreground arc sweeps the share progress/max of that angle, and a two-ring notch sits
 * at the foreground arc's end. The constructor fills in defaults, reads styled attributes through
 * the private setters and builds the paint. Every setter writes a field and then calls invalidate,
 * which rebuilds the paint from strokeWidth before a redraw. onMeasure fixes arcBounds from
 * padding and getInset, onDraw reads every field, and all drawing state round-trips through a
 * Bundle on save and restore.
 */
package com.ixbeto.teamstuff.ui.view;

import com.ixbeto.teamstuff.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.ixbeto.teamstuff.util.ViewExtensionsKt;

/**
 * A {@link View} that draws progress along an arc, with a notch at the end of the progress.
 */
public final class ProgressArc extends View {
    /**
     * Bundle keys for saving and restoring state; stateKey holds the superclass state nested
     * inside the bundle.
     */
    private static final String stateKey = "INSTANCE_STATE";
    private static final String strokeWidthKey = "INSTANCE_STROKE_WIDTH";
    private static final String progressKey = "INSTANCE_PROGRESS";
    private static final String maxKey = "INSTANCE_MAX";
    /**
     * The finished key stores primaryColor and the unfinished key stores backgroundColor.
     */
    private static final String finishedStrokeColorKey = "INSTANCE_FINISHED_STROKE_COLOR";
    private static final String unfinishedStrokeColorKey = "INSTANCE_UNFINISHED_STROKE_COLOR";
    private static final String shadowColorKey = "INSTANCE_SHADOW_COLOR";
    private static final String arcAngleKey = "INSTANCE_ARC_ANGLE";
    private static final String notchColorKey = "INSTANCE_NOTCH_COLOR";
    private static final String notchRadiusKey = "INSTANCE_NOTCH_RADIUS";
    private static final String shadowRadiusKey = "INSTANCE_SHADOW_RADIUS";

    private float strokeWidth;
    /**
     * Rectangle the arcs are drawn in, set only in onMeasure from the padded area shrunk by
     * getInset on every side.
     */
    private RectF arcBounds;
    /**
     * Replaced by a new instance in initPaint on every invalidate, so settings made on it in
     * onDraw last only until the next setter call.
     */
    private Paint paint;
    private int backgroundColor;
    /**
     * Kept above zero: it starts at 100 and setMax ignores non-positive values, which keeps the
     * division in onDraw and the modulo in setProgress away from zero.
     */
    private int max;
    // value of progress
    private int progress;
    /**
     * -1 as an ARGB int is opaque white; it is the starting value of notchColor and primaryColor
     * and the attribute default for primaryColor.
     */
    private final int noColor;
    private int notchColor;
    /**
     * Total sweep in degrees of the background arc; the 180 set in the constructor is replaced by
     * the attribute default of 288.
     */
    private float arcAngle;
    private int shadowColor;
    private float shadowRadius;
    private final int defaultArcColor;
    private final float defaultShadowRadius;
    private final float defaultStrokeWidth;
    private final float defaultNotchRadius;
    private final int defaultMax;
    private final float defaultArcAngle;
    /**
     * 0 as an ARGB int is fully transparent; used as the default shadow and notch colour.
     */
    private final int defaultColor;
    private float notchRadius;
    private int primaryColor;

    public ProgressArc(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.noColor = -1;
        this.defaultArcColor = Color.rgb(72, 106, 176);
        this.defaultColor = 0;
        this.defaultShadowRadius = 20.0f;
        this.defaultStrokeWidth = ViewExtensionsKt.dpToPx(4);
        this.defaultNotchRadius = ViewExtensionsKt.dpToPx(6);
        this.defaultMax = 100;
        this.defaultArcAngle = 180.0f;
        this.paint = new Paint();
        this.arcBounds = new RectF();
        this.notchColor = this.noColor;
        this.primaryColor = this.noColor;
        this.backgroundColor = this.defaultArcColor;
        this.shadowColor = this.defaultColor;
        this.arcAngle = this.defaultArcAngle;
        this.max = this.defaultMax;
        // Layer type 1 selects software rendering for this view, the mode in which the shadow
        // layer set on the paint in onDraw is drawn around shapes.
        setLayerType(1, this.paint);
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ProgressArc, defStyleAttr, 0);
        // Each setter called here invalidates and rebuilds the paint; the initPaint after
        // recycling builds it once more with the stroke width read from the attributes.
        applyAttributes(attributes);
        attributes.recycle();
        initPaint();
    }

    public ProgressArc(Context context) {
        this(context, null, 0);
    }

    public ProgressArc(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Runs the given field assignment and then invalidate, so every setter also rebuilds the paint
     * and schedules a redraw.
     */
    public final void setFieldAndInvalidate(Function0<Unit> setter) {
        setter.invoke();
        invalidate();
    }

    /**
     * These setters are private, so after construction these values change only through attributes
     * or restored state.
     */
    private final void setStrokeWidth(float value) {
        setFieldAndInvalidate(() -> {
            this.strokeWidth = value;
            return Unit.INSTANCE;
        });
    }

    private final void setShadowRadius(float value) {
        setFieldAndInvalidate(() -> {
            this.shadowRadius = value;
            return Unit.INSTANCE;
        });
    }

    private final void setNotchRadius(float value) {
        setFieldAndInvalidate(() -> {
            this.notchRadius = value;
            return Unit.INSTANCE;
        });
    }

    private final void setArcNotchColor(int value) {
        setFieldAndInvalidate(() -> {
            this.notchColor = value;
            return Unit.INSTANCE;
        });
    }

    private final void setArcPrimaryColor(int value) {
        setFieldAndInvalidate(() -> {
            this.primaryColor = value;
            return Unit.INSTANCE;
        });
    }

    private final void setArcBackgroundColor(int value) {
        setFieldAndInvalidate(() -> {
            this.backgroundColor = value;
            return Unit.INSTANCE;
        });
    }

    private final void setArcShadowColor(int value) {
        setFieldAndInvalidate(() -> {
            this.shadowColor = value;
            return Unit.INSTANCE;
        });
    }

    private final void setArcAngle(float value) {
        setFieldAndInvalidate(() -> {
            this.arcAngle = value;
            return Unit.INSTANCE;
        });
    }

    public final int getMax() {
        return this.max;
    }

    /**
     * The check runs inside the lambda, so a rejected value still triggers a redraw with the old
     * max.
     */
    public final void setMax(int value) {
        setFieldAndInvalidate(() -> {
            // only positive maximums are accepted
            if (value > 0) {
                this.max = value;
            }
            return Unit.INSTANCE;
        });
    }

    public final int getProgress() {
        return this.progress;
    }

    public final void setProgress(int value) {
        setFieldAndInvalidate(() -> {
            this.progress = value;
            // progress above the maximum wraps around
            if (this.progress > getMax()) {
                // With max 100, 250 becomes 50 and 200 becomes 0, while 100 stays 100 and draws a
                // full sweep; negative values are stored unchanged. Because getMax is read here,
                // max must be set before progress.
                this.progress = value % getMax();
            }
            return Unit.INSTANCE;
        });
    }

    private final void applyAttributes(TypedArray attributes) {
        // The first argument of each read is an index into the ProgressArc styleable array.
        // Primary colour falls back to noColor, notch colour to transparent, angle to 288 degrees,
        // max to 100 and progress to 0.
        setArcPrimaryColor(attributes.getColor(5, this.noColor));
        setArcBackgroundColor(attributes.getColor(1, this.defaultArcColor));
        setArcShadowColor(attributes.getColor(7, this.defaultColor));
        setArcNotchColor(attributes.getColor(3, this.defaultColor));
        setArcAngle(attributes.getFloat(0, 288.0f));
        setMax(attributes.getInt(2, 100));
        setProgress(attributes.getInt(6, 0));
        setShadowRadius(attributes.getDimension(8, this.defaultShadowRadius));
        setStrokeWidth(attributes.getDimension(9, this.defaultStrokeWidth));
        setNotchRadius(attributes.getDimension(4, this.defaultNotchRadius));
    }

    /**
     * Starts from a new Paint, so any colour, style or shadow layer set in onDraw is dropped; only
     * strokeWidth carries over from the fields.
     */
    private final void initPaint() {
        this.paint = new Paint();
        this.paint.setColor(this.defaultArcColor);
        this.paint.setAntiAlias(true);
        this.paint.setStrokeWidth(this.strokeWidth);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void invalidate() {
        // Rebuilding here is what applies a changed strokeWidth, since the stroke width is copied
        // into the paint only in initPaint.
        initPaint();
        super.invalidate();
    }

    public final float getInset() {
        // Margin wide enough for half the stroke and for the notch plus its shadow; for example
        // stroke 12, shadow 20 and notch 18 give max(6, max(20, 38)) = 38 pixels on each side.
        return Math.max(this.strokeWidth / 2.0f, Math.max(this.shadowRadius, this.notchRadius + this.shadowRadius));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        // Bounds are set only here, so a stroke, shadow or notch size changed through a setter,
        // which only invalidates, moves the arc at the next measure pass.
        this.arcBounds.set(((float) getPaddingLeft()) + 0.0f, ((float) getPaddingTop()) + 0.0f, ((float) getMeasuredWidth()) - ((float) getPaddingRight()), ((float) getMeasuredHeight()) - ((float) getPaddingBottom()));
        this.arcBounds.inset(getInset(), getInset());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres the arc on 270 degrees, the top of the view in canvas angles; an arcAngle of 288
        // starts at 126 degrees and, sweeping clockwise, ends at 54.
        float startEdge = 270.0f - (this.arcAngle / 2.0f);
        // For example progress 25 of max 100 on a 288-degree arc sweeps 72 degrees.
        float arcSweepF = (((float) this.progress) / ((float) this.max)) * this.arcAngle;
        // Zero progress is drawn as a tiny 0.01-degree sweep instead of none.
        if (this.progress == 0) {
            arcSweepF = 0.01f;
        }
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(this.backgroundColor);
        canvas.drawArc(this.arcBounds, startEdge, this.arcAngle, false, this.paint);
        this.paint.setColor(this.primaryColor);
        // The shadow layer is set after the background arc is drawn, so only the foreground arc
        // and the notch circles cast it.
        this.paint.setShadowLayer(this.shadowRadius, 0.0f, 0.0f, this.shadowColor);
        canvas.drawArc(this.arcBounds, startEdge, arcSweepF, false, this.paint);
        this.paint.setStyle(Paint.Style.FILL);
        // The notch centre is the arc's end point on the ellipse inscribed in arcBounds: x uses
        // half the width and y half the height, so the two match only for square bounds.
        float radius = this.arcBounds.width() / 2.0f;
        double angle = Math.toRadians(((double) startEdge) + ((double) arcSweepF));
        double xCenter = this.arcBounds.centerX() + radius * Math.cos(angle);
        double yCenter = (this.arcBounds.height() / 2.0f) * Math.sin(angle) + this.arcBounds.centerY();
        // The outer notch circle uses the still-set primaryColor; the inner circle at half the
        // radius is then filled with notchColor on top of it.
        canvas.drawCircle((float) xCenter, (float) yCenter, this.notchRadius, this.paint);
        this.paint.setColor(this.notchColor);
        canvas.drawCircle((float) xCenter, (float) yCenter, this.notchRadius * 0.5f, this.paint);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the superclass state and every drawing field in one Bundle.
        Bundle bundle = new Bundle();
        bundle.putParcelable(stateKey, super.onSaveInstanceState());
        bundle.putFloat(strokeWidthKey, this.strokeWidth);
        bundle.putInt(maxKey, this.max);
        bundle.putInt(progressKey, this.progress);
        bundle.putInt(finishedStrokeColorKey, this.primaryColor);
        bundle.putInt(unfinishedStrokeColorKey, this.backgroundColor);
        bundle.putFloat(arcAngleKey, this.arcAngle);
        bundle.putFloat(shadowRadiusKey, this.shadowRadius);
        bundle.putInt(shadowColorKey, this.shadowColor);
        bundle.putInt(notchColorKey, this.notchColor);
        bundle.putFloat(notchRadiusKey, this.notchRadius);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            // max is restored before progress so setProgress wraps against the saved maximum, not
            // the current one.
            setStrokeWidth(((Bundle) state).getFloat(strokeWidthKey));
            setMax(((Bundle) state).getInt(maxKey));
            setProgress(((Bundle) state).getInt(progressKey));
            setArcPrimaryColor(((Bundle) state).getInt(finishedStrokeColorKey));
            setArcBackgroundColor(((Bundle) state).getInt(unfinishedStrokeColorKey));
            setArcAngle(((Bundle) state).getFloat(arcAngleKey));
            setShadowRadius(((Bundle) state).getFloat(shadowRadiusKey));
            setArcShadowColor(((Bundle) state).getInt(shadowColorKey));
            setArcNotchColor(((Bundle) state).getInt(notchColorKey));
            setNotchRadius(((Bundle) state).getFloat(notchRadiusKey));
            // Each setter already rebuilt the paint; this call leaves it built from the restored
            // strokeWidth.
            initPaint();
            // Hands the superclass its own nested state, not the whole bundle.
            super.onRestoreInstanceState(((Bundle) state).getParcelable(stateKey));
            return;
        }
        // onSaveInstanceState here always returns a Bundle, so any other state goes to the
        // superclass unchanged.
        super.onRestoreInstanceState(state);
    }
}

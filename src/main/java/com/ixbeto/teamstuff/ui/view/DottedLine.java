/*
 * Draws a vertical dotted line down the horizontal centre of the view. Each constructor reads
 * color, dot size and spacing from styled attributes into one paint whose path effect stamps a
 * filled circle along the stroke. onDraw draws a single top-to-bottom line with that paint.
 */
package com.ixbeto.teamstuff.ui.view;

import com.ixbeto.teamstuff.R;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;


public class DottedLine extends View {

    private Paint dotPaint;

    public DottedLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(attrs);
    }

    public DottedLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(attrs);
    }

    @TargetApi(21)
    public DottedLine(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint(attrs);
    }

    private void initPaint(AttributeSet attrs) {
        // Attributes are read by index in the DottedLine styleable: 0 is the color, defaulting to
        // black; 1 the spacing, defaulting to 4px; 2 the dot size, defaulting to 20px.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DottedLine);

        dotPaint = new Paint();
        dotPaint.setColor(a.getColor(0, Color.BLACK));

        int dotSize = a.getDimensionPixelSize(2, 20);
        int dotSpacing = a.getDimensionPixelSize(1, 4);

        a.recycle();

        dotPaint.setStyle(Paint.Style.FILL);

        Path path = new Path();
        // The dot size is the circle's radius, so the default of 20 gives dots 40px across.
        path.addCircle(0f, 0f, dotSize, Path.Direction.CW);

        // The spacing is the advance between stamped circles, starting at phase 0.
        dotPaint.setPathEffect(new PathDashPathEffect(path, dotSpacing, 0f, PathDashPathEffect.Style.ROTATE));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From HONEYCOMB on, the view is drawn in a software layer.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division picks the centre column; e.g. a width of 9 puts the line at x 4.
        canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight(), dotPaint);
    }

}

/*
 * Scales text by a fixed factor and shifts the baseline so the scaled glyphs stay vertically
 * centred on the surrounding line. Drawing and measuring get the same change.
 */
package com.ixbeto.teamstuff.ui.text.style;

import android.graphics.Rect;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TextScaleSpan extends MetricAffectingSpan {

    private final float scale;

    public TextScaleSpan(final float scale) {
        this.scale = scale;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        Rect rect = new Rect();
        paint.getTextBounds("Py", 0, 2, rect);

        int yBefore = rect.height();
        float yAfter = yBefore * scale;

        // The shift is measured at the old size, before setTextSize. For example, a "Py" height of
        // 20 at scale 0.5 gives yAfter 10, so baselineShift drops by 5 and the smaller text is
        // raised.
        paint.baselineShift -= Math.round((yBefore - yAfter) / 2f);
        paint.setTextSize(paint.getTextSize() * scale);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        Rect rect = new Rect();
        paint.getTextBounds("Py", 0, 2, rect);

        int yBefore = rect.height();
        float yAfter = yBefore * scale;

        paint.baselineShift -= Math.round((yBefore - yAfter) / 2f);
        paint.setTextSize(paint.getTextSize() * scale);
    }

}

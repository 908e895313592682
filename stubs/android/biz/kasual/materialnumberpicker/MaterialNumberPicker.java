/*
 * Stand-in for MaterialNumberPicker (biz.kasual:materialnumberpicker), which no registry serves:
 * the library restyles the platform NumberPicker; this one is the platform picker that also hands
 * back its formatter. Only the members the app calls.
 */
package biz.kasual.materialnumberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class MaterialNumberPicker extends NumberPicker {
    private Formatter formatter;

    public MaterialNumberPicker(Context context) {
        super(context);
    }

    public MaterialNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Formatter getFormatter() {
        return formatter;
    }

    @Override
    public void setFormatter(Formatter formatter) {
        this.formatter = formatter;
        super.setFormatter(formatter);
    }
}

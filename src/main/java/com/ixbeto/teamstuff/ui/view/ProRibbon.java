/*
 * A linear layout that fills itself with the pro ribbon layout from each constructor, so it shows
 * the same content whether it is placed in XML or built in code.
 */
package com.ixbeto.teamstuff.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixbeto.teamstuff.R;

public class ProRibbon extends LinearLayout {

    public ProRibbon(Context context) {
        super(context);
        inflateContent();
    }

    public ProRibbon(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateContent();
    }

    public ProRibbon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateContent();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProRibbon(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateContent();
    }

    /**
     * inflate attaches the views to this layout, so each extra call adds another copy of the
     * ribbon's content.
     */
    public void inflateContent() {
        inflate(getContext(), R.layout.view_pro_ribbon, this);
    }
}

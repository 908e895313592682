/*
 * Text view that draws its text with the icomoon icon font from the app assets, so each character
 * in its text renders as an icon.
 */
package com.ixbeto.teamstuff.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class FontIconView extends AppCompatTextView {

    private static Typeface iconTypeface;

    public FontIconView(Context context) {
        this(context, null);
    }

    public FontIconView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public FontIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Loaded once and kept in a static field shared by every instance.
        if (iconTypeface == null) {
            iconTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/icomoon.ttf");
        }
        setTypeface(iconTypeface);
    }
}

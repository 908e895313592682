/*
 * A checkbox whose label comes from TranslationManager and whose button drawable comes from an
 * attribute, defaulting to R.drawable.checkbox. Both are applied only outside layout edit mode.
 * Below API 17, the left compound padding grows by the drawable's width.
 */
package com.ixbeto.teamstuff.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;

@Deprecated
public class TRCheckBox extends CheckBox {

    private final TranslationManager lang;

    private final int buttonRes;

    public TRCheckBox(Context context) {
        this(context, null);
    }

    public TRCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public TRCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        lang = TranslationManager.getInstance(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TRCheckBox);
        // Index 1 is the label string resource and index 0 the button drawable; -1 marks a missing
        // label.
        final int label = a.getResourceId(1, -1);
        buttonRes = a.getResourceId(0, R.drawable.checkbox);

        if(!isInEditMode()) {
            if(label != -1) {
                setFormattedText(label);
            }
            setButtonDrawable(buttonRes);
        }

        a.recycle();
    }

    /**
     * args fill the placeholders of the translated string for resId.
     */
    public final void setFormattedText(int resId, Object... args) {
        setText(lang.getString(resId, args));
    }

    @Override
    public int getCompoundPaddingLeft() {
        int padding = super.getCompoundPaddingLeft();
        // Below API 17, the drawable's intrinsic width is added to the inherited padding: a 32 px
        // drawable turns 20 into 52. The drawable is loaded again on every call.
        if (Build.VERSION.SDK_INT < 17) {
            Drawable buttonDrawable = getResources().getDrawable(buttonRes);
            int drawableWidth = 0;
            if (buttonDrawable != null) {
                drawableWidth = buttonDrawable.getIntrinsicWidth();
            }
            padding += drawableWidth;
        }
        return padding;
    }
}

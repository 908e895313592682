/*
 * AppCompat checkbox whose text comes through TranslationManager and whose button image and text
 * can be set from the TRCheckBox styleable. The constructor pads all sides and applies the text
 * and button outside the layout editor. getCompoundPaddingLeft adds the button width on older
 * releases.
 */
package com.ixbeto.teamstuff.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;

public class TSCheckBox extends AppCompatCheckBox {

    private final TranslationManager localizer;
    private final int buttonDrawable;

    public TSCheckBox(Context context) {
        this(context, null);
    }

    public TSCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.checkboxStyle);
    }

    public TSCheckBox(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        localizer = TranslationManager.getInstance(context);

        TypedArray a = context.obtainStyledAttributes(attributeSet,
                R.styleable.TRCheckBox);

        // TRCheckBox index 1 is read as the text resource, with -1 meaning none. Index 0 is the
        // button drawable, defaulting to checkbox_button.
        int textResource = a.getResourceId(1, -1);
        buttonDrawable = a.getResourceId(0, R.drawable.checkbox_button);

        float density = getResources().getDisplayMetrics().density;

        // The checkbox_padding dimension, multiplied by density, is added on all four sides to the
        // padding the style already set.
        int inset = (int) (getResources().getDimension(R.dimen.checkbox_padding) * density);
        int left = getPaddingLeft() + inset;
        int top = getPaddingTop() + inset;
        int right = getPaddingRight() + inset;
        int bottom = getPaddingBottom() + inset;

        setPadding(left, top, right, bottom);


        // In the layout editor, the translation lookup and the custom button are skipped.
        if (!isInEditMode()) {
            if (textResource != -1) {
                setFormattedText(textResource);
            }
            setButtonDrawable(buttonDrawable);
        }

        a.recycle();
    }

    /**
     * Looks up the resource through TranslationManager with the format arguments and shows the
     * result.
     */
    public final void setFormattedText(int resource, Object... args) {
        setText(localizer.getString(resource, args));
    }

    @Override
    public int getCompoundPaddingLeft() {
        int value = super.getCompoundPaddingLeft();

        // Before JELLY_BEAN_MR1, the left compound padding is widened by the button drawable's
        // intrinsic width, which is reloaded on each call. Later releases return the inherited
        // value unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Drawable d = getResources().getDrawable(buttonDrawable);
            value += d != null ? d.getIntrinsicWidth() : 0;
        }

        return value;
    }

}

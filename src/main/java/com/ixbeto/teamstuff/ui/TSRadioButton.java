/*
 * AppCompat radio button with translated text and a button image from the TRRadioButton styleable.
 * An option lets a second tap clear the whole RadioGroup.
 */
package com.ixbeto.teamstuff.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;

public class TSRadioButton extends AppCompatRadioButton {

    private final TranslationManager localizer;
    private final boolean allowClearCheck;
    private final int buttonDrawable;

    public TSRadioButton(Context context) {
        this(context, null);
    }

    public TSRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.radioButtonStyle);
    }

    public TSRadioButton(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        localizer = TranslationManager.getInstance(context);

        TypedArray a = context.obtainStyledAttributes(attributeSet,
                R.styleable.TRRadioButton);

        // TRRadioButton index 1 is the text resource (-1 when absent) and index 2 is the
        // allow-clear flag (false by default). Index 0 is the button drawable (radio_button by
        // default).
        int textResource = a.getResourceId(1, -1);
        allowClearCheck = a.getBoolean(2, false);
        buttonDrawable = a.getResourceId(0, R.drawable.radio_button);

        if (!isInEditMode()) {
            if (textResource != -1) {
                setText(localizer.getString(textResource));
            }
            setButtonDrawable(buttonDrawable);
        }

        a.recycle();
    }

    @Override
    public void toggle() {
        // A tap on a checked button clears its group only when the parent is a RadioGroup and
        // allowClearCheck is set. Otherwise the button stays checked, as a plain radio button
        // does.
        if (isChecked()) {
            if (getParent() instanceof RadioGroup) {
                if (allowClearCheck) {
                    ((RadioGroup) getParent()).clearCheck();
                }
            }
        } else {
            // This branch only runs when the button is unchecked, so it always checks the button.
            setChecked(!isChecked());
        }
    }

    @Override
    public int getCompoundPaddingLeft() {
        int value = super.getCompoundPaddingLeft();

        // Before JELLY_BEAN_MR1, the button drawable's intrinsic width is added to the inherited
        // left compound padding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Drawable d = getResources().getDrawable(buttonDrawable);
            value += d != null ? d.getIntrinsicWidth() : 0;
        }

        return value;
    }
}

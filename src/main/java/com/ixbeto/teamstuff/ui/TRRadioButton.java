/*
 * A radio button with a translated label and an attribute-chosen button drawable, applied only
 * outside edit mode. It can optionally be deselected by clicking it again. Below API 17, its left
 * padding includes the drawable's width.
 */
package com.ixbeto.teamstuff.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;

@Deprecated
public class TRRadioButton extends RadioButton {

    private final TranslationManager lang;
    private final boolean allowDeselect;
    private final int buttonRes;

    public TRRadioButton(Context context) {
        this(context, null);
    }

    public TRRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.radioButtonStyle);
    }

    public TRRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        lang = TranslationManager.getInstance(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TRRadioButton);
        // Index 1 is the label, index 2 allows deselecting (default false), and index 0 is the
        // button drawable.
        final int label = a.getResourceId(1, -1);
        allowDeselect = a.getBoolean(2, false);
        buttonRes = a.getResourceId(0, R.drawable.checkbox);

        if(!isInEditMode()) {
            if (label != -1) {
                setText(lang.getString(label));
            }
            setButtonDrawable(buttonRes);
        }

        a.recycle();
    }

    @Override
    public void toggle() {
        // Clicking a checked button clears the whole group, but only when allowDeselect is set and
        // the parent is a RadioGroup. Otherwise it stays checked like a standard radio button.
        if (isChecked()) {
            if (getParent() instanceof RadioGroup && allowDeselect) {
                RadioGroup group = (RadioGroup) getParent();
                group.clearCheck();
            }
        } else {
            // An unchecked button always becomes checked.
            setChecked(true);
        }
    }

    @Override
    public int getCompoundPaddingLeft() {
        int padding = super.getCompoundPaddingLeft();
        // Same widening as in the checkbox: below API 17, the drawable's intrinsic width is added
        // to the inherited left padding.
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

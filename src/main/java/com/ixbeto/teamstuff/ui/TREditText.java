/*
 * An EditText whose text and hint are TranslationManager strings named in the TRTextView
 * styleable: index 0 holds the text, index 1 the hint, and -1 means absent. Unlike the checkbox
 * and radio button, it applies them in edit mode too.
 */
package com.ixbeto.teamstuff.ui;

import com.ixbeto.teamstuff.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ixbeto.teamstuff.TranslationManager;

public class TREditText extends EditText {

    private final TranslationManager lang;

    public TREditText(Context context) {
        this(context, null);
    }

    public TREditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public TREditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        lang = TranslationManager.getInstance(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TRTextView);
        final int label = a.getResourceId(0, -1);
        final int hint = a.getResourceId(1, -1);
        if(label != -1) {
            setText(lang.getString(label));
        }
        if(hint != -1) {
            setHint(lang.getString(hint));
        }
        a.recycle();
    }

    /**
     * args fill the placeholders of the translated hint for resId.
     */
    public final void setFormattedHint(int resId, Object... args) {
        setHint(lang.getString(resId, args));
    }
}

/*
 * A text view whose text comes from TranslationManager. Every setText call passes through a case
 * transform chosen by an attribute. Outside edit mode, the constructor reads the label, field
 * label, label mode, HTML flag and case mode, then sets the text. The case mode is read first, so
 * the constructor's own text is already cased.
 */
package com.ixbeto.teamstuff.ui;

import com.ixbeto.teamstuff.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.util.WordCapitalizer;

public class TRTextView extends AppCompatTextView {
    private TranslationManager lang;
    /**
     * 0 leaves text unchanged, 1 capitalizes words, 2 normalizes capitalization, 3 upper-cases and
     * 4 lower-cases. Any other value passes the text through unchanged.
     */
    private int textCaseMode = 0;

    public TRTextView(Context context) {
        this(context, null);
    }

    public TRTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TRTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            lang = TranslationManager.getInstance(context);
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TRTextView);
            final int label = a.getResourceId(0, -1);
            final int fieldLabel = a.getResourceId(2, -1);
            // Index 0 is the label, 2 the field label, 4 the label mode, 3 the HTML flag and 1 the
            // case mode.
            final int labelMode = a.getInteger(4, -1);
            final boolean allowHtml = a.getBoolean(3, false);
            textCaseMode = a.getInteger(1, 0);

            // Label mode 2 uses the required-label form. Otherwise the label is plain, or HTML
            // when allowHtml is set.
            if (label != -1 && labelMode == 2) {
               setText(lang.getRequiredLabel(label, true));
            } else if (label != -1) {
                setText(allowHtml ? lang.getHtmlString(label) : lang.getString(label));
            }
            // Applied after the label, so a field label replaces it when both are given.
            if (fieldLabel != -1) {
                setText(lang.getLabel(fieldLabel));
            }

            a.recycle();
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // With any non-zero mode, the text is turned into a String, which drops spans such as
        // those produced by getHtmlString.
        if (textCaseMode == 0) {
            super.setText(text, type);
        } else {
            String txt = null;
            if (text != null) {
                txt = text.toString();
            }
            super.setText(applyCase(txt, textCaseMode), type);
        }

    }


    private String applyCase(String text, int casingMode) {
        String targetText;
        if (text == null) {
            targetText = null;
        } else if (casingMode == 3) {
            // toUpperCase and toLowerCase use the default locale.
            targetText = text.toUpperCase();
        } else if (casingMode == 4) {
            targetText = text.toLowerCase();
        } else if (casingMode == 2) {
            targetText = WordCapitalizer.normalizeCapitalization(text);
        } else if (casingMode == 1) {
            targetText = WordCapitalizer.capitalizeWords(text);
        } else {
            targetText = text;
        }
        return targetText;
    }

    /**
     * Null when the view was built in edit mode.
     */
    public final TranslationManager getLang() {
        return lang;
    }

    public final void setFormattedText(int resId, Object... args) {
        setText(lang.getString(resId, args));
    }

    public final void setFieldText(int resId) {
        setText(lang.getLabel(resId));
    }
}

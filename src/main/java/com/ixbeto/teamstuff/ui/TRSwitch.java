/*
 * A SwitchCompat whose on and off labels are string resources resolved through TranslationManager.
 * The constructor reads them from the AppCompat SwitchCompat styleable at indices 0 and 1, and the
 * setters translate later changes the same way.
 */
package com.ixbeto.teamstuff.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;

/**
 * A Translatable SwitchCompat implementation
 */
public class TRSwitch extends SwitchCompat {

    /**
     * Package-private and set in the constructor before any label is applied.
     */
    TranslationManager lang;

    public TRSwitch(Context context) {
        this(context, null);
    }

    public TRSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.switchStyle);
    }

    public TRSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lang = TranslationManager.getInstance(context);
        TypedArray a = context.obtainStyledAttributes(attrs, android.support.v7.appcompat.R.styleable.SwitchCompat);
        final int textOn = a.getResourceId(0, -1);
        final int textOff = a.getResourceId(1, -1);
        // -1 means the attribute is absent, in which case the inherited on or off text is kept.
        if(textOn != -1) {
            setTRTextOn(textOn);
        }
        if(textOff != -1) {
            setTRTextOff(textOff);
        }
        a.recycle();
    }

    /**
     * Looks resid up through TranslationManager rather than through plain resources.
     */
    public void setTRTextOn(@StringRes int resid) {
        setTextOn(lang.getString(resid));
    }

    public void setTRTextOff(@StringRes int resid) {
        setTextOff(lang.getString(resid));
    }
}

/*
 * An integer picker with a label, minus and plus buttons, and a text field showing the value, kept
 * between a minimum and a maximum. init inflates the layout, wires each button to step the value
 * by one, and reads the label, bounds and colour style from XML attributes. Every change passes
 * through the same clamp in setCurrentValue(int) before the stored value and the shown text are
 * updated, whether it comes from a button, the int setter or the string setter. This keeps the
 * stored value and the shown text in step.
 */
package com.ixbeto.teamstuff.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.FontIconView;
import com.ixbeto.teamstuff.ui.TRTextView;

/**
 * View displaying a number stepper, allows for editing the number displayed
 * by pressing the plus or minus buttons. The maximum/minimum values can be set
 * using the respective attributes
 */
public class NumberStepper extends RelativeLayout {

    private TRTextView labelView;
    private FontIconView minusButton;
    private FontIconView plusButton;
    private TextView valueText;

    /**
     * Starts at 0 even when the minimum read from attributes is higher, because init never clamps
     * it. The clamp applies only on the next set.
     */
    private int currentValue = 0;
    /**
     * Both stay 0 when no attributes are given, so every value then clamps to 0.
     */
    private int maxValue, minValue;

    public NumberStepper(Context context) {
        super(context);
        init(context, null);
    }

    public NumberStepper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NumberStepper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(int currentValue) {

        // The maximum is checked before the minimum, so if min exceeds max the minimum wins. For
        // example, with min 5, max 3 and input 10, the value becomes 3 and then 5. With max 100,
        // an input of 150 becomes 100.
        if (currentValue > maxValue) {
            currentValue = maxValue;
        }

        if (currentValue < minValue) {
            currentValue = minValue;
        }
        this.currentValue = currentValue;
        valueText.setText(String.valueOf(currentValue));
    }

    /**
     * Values are clamped and shown through the int setter. Unparsable text, including empty or
     * null, is only logged and leaves the current value as it was.
     */
    public void setCurrentValue(String input) {
        try {
            setCurrentValue(Integer.parseInt(input));
        } catch (NumberFormatException e) {
            Log.d("NumberStepper", "Invalid input in number picker edit text");
        }
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_number_stepper, this);
        labelView = (TRTextView) findViewById(R.id.stepperLabel);
        minusButton = (FontIconView) findViewById(R.id.stepperMinus);
        valueText = (TextView) findViewById(R.id.stepperText);
        plusButton = (FontIconView) findViewById(R.id.stepperPlus);

        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps from the stored value, so clicking plus at the maximum re-clamps to the
                // maximum and redraws the same text.
                setCurrentValue(currentValue + 1);
            }
        });

        minusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentValue(currentValue - 1);
            }
        });

        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberStepper);
            try {
                // Indices follow the NumberStepper styleable order: 0 is the label resource (-1
                // when absent), 3 is the style (default 1), 1 is the maximum (default 100) and 2
                // is the minimum (default 0).
                final int labelRes = a.getResourceId(0, -1);
                final int style = a.getInt(3, 1);
                maxValue = a.getInt(1, 100);
                minValue = a.getInt(2, 0);

                if(labelRes != -1) {
                    if(isInEditMode()) {
                        labelView.setText(labelRes);
                    } else {
                        labelView.setFormattedText(labelRes);
                    }
                }

                // Style 1, the default, gives the dark look with white text. Any other value gives
                // the light look with black text.
                if(style == 1) {
                    setBackgroundResource(R.drawable.bg_darkgray_highlight_rounded);
                    labelView.setTextColor(labelView.getResources().getColor(R.color.white));
                    valueText.setTextColor(valueText.getResources().getColor(R.color.white));
                    valueText.setBackgroundResource(R.color.scorpion);
                    minusButton.setTextColor(valueText.getResources().getColorStateList(R.color.link_text_light_selector));
                    plusButton.setTextColor(valueText.getResources().getColorStateList(R.color.link_text_light_selector));
                } else {
                    setBackgroundResource(R.drawable.bg_lightgray_rounded);
                    labelView.setTextColor(labelView.getResources().getColor(R.color.black));
                    valueText.setTextColor(valueText.getResources().getColor(R.color.black));
                    valueText.setBackgroundResource(R.color.white);
                    minusButton.setTextColor(valueText.getResources().getColorStateList(R.color.link_text_selector));
                    plusButton.setTextColor(valueText.getResources().getColorStateList(R.color.link_text_selector));
                }
            } finally {
                // Recycling in finally releases the TypedArray even if a resource lookup throws.
                a.recycle();
            }
        }
    }
}

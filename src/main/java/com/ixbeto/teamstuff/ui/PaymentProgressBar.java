/*
 * Shows a paid amount and a second amount as text above a progress bar. The bar's drawable and the
 * text colours follow a payment status. Construction inflates the layout, takes its first three
 * children as the two labels and the bar, and applies the XML attributes. setProgress and
 * animateProgress both scale the values to a 0–100 percent range against maxValue, re-apply the
 * stored status through updateStatus, and write the formatted text. animateProgress also runs the
 * primary fill and then the secondary fill as one animator set, which it keeps so that a later
 * call can cancel it.
 */
package com.ixbeto.teamstuff.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbeto.teamstuff.R;

public class PaymentProgressBar extends RelativeLayout {

    private TextView valueText;
    private TextView percentText;
    private ProgressBar progressBar;
    /**
     * Last status given to setPaymentStatus. setProgress and animateProgress re-apply it, so it
     * must be set before they run; init sets it during construction.
     */
    private PaymentStatus status;

    /**
     * The current animation, kept so the next animateProgress call can cancel it before building a
     * new one.
     */
    private AnimatorSet animatorSet;

    public PaymentProgressBar(Context context) {
        this(context, null);
    }

    public PaymentProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaymentProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PaymentProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    //--- Setup ------------------------------------------------------------

    private void init(Context ctx, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.payment_progress_bar, this, true);

        // These casts rely on the child order of the inflated layout: index 0 is the value text, 1
        // the second text, 2 the bar. Reordering the layout breaks them.
        valueText = (TextView) getChildAt(0);
        percentText = (TextView) getChildAt(1);
        progressBar = (ProgressBar) getChildAt(2);

        TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.PaymentProgressBar);

        try {
            // Attributes are read by index: 0 is max (default 100), 1 and 3 are the primary and
            // secondary progress, 2 and 4 the numbers shown as text, and 5 the status code passed
            // to fromValue.
            int max = a.getInteger(0, 100);
            int progress = a.getInteger(1, 0);
            int progressSec = a.getInteger(3, 0);
            float progressTxt = a.getFloat(2, 0);
            float progressSecTxt = a.getFloat(4, 0);
            int status = a.getInteger(5, 0);
            setPaymentStatus(PaymentStatus.fromValue(status));
            progressBar.setMax(max);
            progressBar.setProgress(progress);
            progressBar.setSecondaryProgress(progressSec);
            // String.valueOf on a float always shows a decimal part, so an attribute of 5 displays
            // as "5.0".
            valueText.setText(String.valueOf(progressTxt));
            percentText.setText(String.valueOf(progressSecTxt));
        } finally {
            // Recycling in finally returns the TypedArray even when a read or a child cast throws.
            a.recycle();
        }
    }

    //--- Design ------------------------------------------------------------

    public void setPaymentStatus(PaymentStatus newStatus) {
        // The value text gets the same getPaidColor green for every status. Only the second text
        // colour and the bar drawable change with the status.
        status = newStatus;
        Resources res = getResources();
        progressBar.setProgressDrawable(newStatus.getProgressDrawable(res));
        valueText.setTextColor(newStatus.getPaidColor(res));
        percentText.setTextColor(newStatus.getTextColor(res));
    }

    /**
     * When isPaid is false, the value text colour is overridden with the UPCOMING text colour
     * instead of the paid green.
     */
    private void updateStatus(PaymentStatus newStatus, boolean isPaid) {
        setPaymentStatus(newStatus);
        if(!isPaid) {
            valueText.setTextColor(PaymentStatus.UPCOMING.getTextColor(getResources()));
        }
    }

    //---- Progress status --------------------------------------------------------------------

    public void setProgress(double value, double valueSec, double maxValue, ValueFormatter formatter) {
        // Values become rounded percentages of maxValue. For example, value 30 with maxValue 120
        // gives round(25.0) = 25.
        int progress = (int) Math.round(value / maxValue * 100);
        int progressSec = (int) Math.round(valueSec / maxValue * 100);
        // A value of zero or less switches the value text to the UPCOMING colour.
        updateStatus(status, value > 0);
        progressBar.setProgress(progress);
        progressBar.setSecondaryProgress(progressSec);
        valueText.setText(formatter.format(value));
        percentText.setText(formatter.format(valueSec));
    }


    /**
     * Caller-supplied conversion from a raw amount to display text, used for both labels.
     */
    public abstract static class ValueFormatter {

        public abstract CharSequence format(double value);
    }

    /**
     * value and valueSec drive the bar; valueText and percentText are only formatted for display.
     * The parameters share names with the fields, which is why the fields are reached through
     * this. and PaymentProgressBar.this.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void animateProgress(final double value, final double valueText, final double valueSec, final double percentText, double maxValue, final ValueFormatter formatter) {
        // Cancelling the previous set stops two animations from driving the same bar at once.
        if(animatorSet != null) {
            animatorSet.cancel();
        }
        updateStatus(this.status, value > 0);
        int progress = (int) Math.round(value / maxValue * 100);
        int progressSec = (int) Math.round(valueSec / maxValue * 100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            animatorSet = new AnimatorSet();
            ObjectAnimator animValue = null;
            // No primary animation runs for a progress of 0 or less. The secondary animation
            // starts at the primary's end value. For example, value 40, valueSec 70 and maxValue
            // 100 give primary 0→40, then secondary 40→70.
            if (progress > 0) {
                animValue = ObjectAnimator.ofInt(progressBar, "progress", 0, progress);
                animValue.setInterpolator(new AccelerateInterpolator());
            }
            ObjectAnimator animSec = null;
            if (progress < 100) {
                animSec = ObjectAnimator.ofInt(progressBar, "secondaryProgress", progress, progressSec);
                animSec.setInterpolator(new DecelerateInterpolator());
            }
            // At least one animator always exists: a progress of 0 or less is also below 100, and
            // a progress of 100 or more gets the primary animator.
            if(animValue != null && animSec != null) {
                animatorSet.play(animValue).before(animSec);
            } else if(animValue != null) {
                animatorSet.play(animValue);
            } else if(animSec != null) {
                animatorSet.play(animSec);
            }
            this.valueText.setText(formatter.format(valueText));
            this.percentText.setText(formatter.format(percentText));
            // The bar is zeroed before start so it does not first show the earlier values.
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
            // setDuration on an AnimatorSet applies to each child, so the sequential pair runs for
            // twice the long animation time.
            animatorSet.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // At start, both texts are written again and the bar is zeroed again, matching
                    // the state set just before start().
                    progressBar.clearAnimation();
                    PaymentProgressBar.this.valueText.setText(formatter.format(valueText));
                    PaymentProgressBar.this.percentText.setText(formatter.format(percentText));
                    progressBar.setProgress(0);
                    progressBar.setSecondaryProgress(0);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animatorSet.start();
        } else {
            // Below Honeycomb the values are applied at once through setProgress.
            setProgress(value, valueSec, maxValue, formatter);
        }
    }

    public static enum PaymentStatus {
        OVERDUE, DUE, UPCOMING;

        public Drawable getProgressDrawable(Resources res) {
            // DUE and OVERDUE have their own drawables; UPCOMING uses the plain payments drawable.
            return this == DUE ? res.getDrawable(R.drawable.progress_bar_payments_due) : this == OVERDUE ? res.getDrawable(R.drawable.progress_bar_payments_overdue) : res.getDrawable(R.drawable.progress_bar_payments);
        }

        public int getPaidColor(Resources res) {
            return res.getColor(R.color.teamstuff_green);
        }

        @SuppressWarnings("deprecation")
        public int getTextColor(Resources res) {
            return this == DUE ? res.getColor(R.color.teamstuff_orange) : this == OVERDUE ? res.getColor(R.color.teamstuff_red) : res.getColor(R.color.required_text);
        }

        public static PaymentStatus fromValue(int value) {
            // Codes map as 0 UPCOMING, 1 DUE, 2 OVERDUE, and any other code gives UPCOMING. The
            // declaration order differs, so ordinal() does not match these codes.
            return value == 0 ? UPCOMING : value == 1 ? DUE : value == 2 ? OVERDUE : UPCOMING;
        }
    }
}

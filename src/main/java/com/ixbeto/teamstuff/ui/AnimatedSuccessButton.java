/*
 * A text view that plays a success animation when showSuccess is called. It swaps in its own copy
 * of the button_success background and drops down slightly. It then shrinks its width to its
 * height while rounding the corners into a circle and fading the stroke from green to white.
 * Finally it scales up a tick glyph drawn in an icon font. All steps run in one AnimatorSet whose
 * start and end are reported to an optional SuccessAnimationListener. The button is disabled while
 * it animates and enabled again when the tick finishes.
 */
package com.ixbeto.teamstuff.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.util.ViewHelpers;

public class AnimatedSuccessButton extends TRTextView {

	/**
	 * Shared by every instance, so the font asset is read only the first time a button is built.
	 */
	private static Typeface typeface;

	public AnimatedSuccessButton(Context context)
	{
		super(context);
		initTypeface();
	}

	public AnimatedSuccessButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initTypeface();
	}

	public AnimatedSuccessButton(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initTypeface();
	}

	public void showSuccess(SuccessAnimationListener listener) {
		animateSuccess(listener);
	}

	/**
	 * Every constructor calls this, so each instance draws its text in the icon font; the tick set
	 * later depends on it.
	 */
	private void initTypeface() {
		if (AnimatedSuccessButton.typeface == null) {
			AnimatedSuccessButton.typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/icomoon.ttf");
		}
		setTypeface(AnimatedSuccessButton.typeface);
	}

	/**
	 * Reads the measured width and height, so it must run after the view has been laid out. With a
	 * height of 0, both the target corner radius and the target width are 0.
	 */
	private void animateSuccess(final SuccessAnimationListener listener)
	{
		this.setTextColor(this.getResources().getColor(R.color.white));
		this.setEnabled(false);
		Resources resources = this.getResources();

		// mutate() gives this view its own drawable state, so the stroke and corner changes below
		// don't leak into other users of button_success.
		Drawable background = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
				resources.getDrawable(R.drawable.button_success, null).mutate() :
				resources.getDrawable(R.drawable.button_success).mutate();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			this.setBackground(background);
		} else {
			//noinspection deprecation
			this.setBackgroundDrawable(background);
		}

		// The cast requires button_success to inflate to a GradientDrawable; any other drawable
		// type throws ClassCastException here.
		final GradientDrawable background2 = (GradientDrawable) this.getBackground();

		int cr = this.getResources().getDimensionPixelSize(R.dimen.default_rounding);

		// Half the height is the radius that turns the final square into a circle, e.g. a height
		// of 96 px gives a radius of 48.
		int tot = this.getMeasuredHeight() / 2;

		// Moves the view down by list_extra_padding; this is the first phase.
		ObjectAnimator yBounceAnimator = ObjectAnimator.ofFloat(this, "translationY",
				0f, resources.getDimensionPixelSize(R.dimen.list_extra_padding));

		ValueAnimator colorAnimator2;
		// ofArgb exists only from Lollipop. Older versions use ofInt with an ArgbEvaluator, so the
		// colours blend channel by channel rather than as raw integers.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			colorAnimator2 = ValueAnimator.ofArgb(resources.getColor(R.color.teamstuff_green), resources.getColor(R.color.white));
			colorAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator animation) {
					background2.setStroke(ViewHelpers.dpToPx(2), ((Integer) animation.getAnimatedValue()).intValue());
				}
			});
		} else {
			colorAnimator2 = ValueAnimator.ofInt(resources.getColor(R.color.teamstuff_green), resources.getColor(R.color.white));
			colorAnimator2.setEvaluator(new ArgbEvaluator());
			colorAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator animation) {
					background2.setStroke(ViewHelpers.dpToPx(2), ((Integer) animation.getAnimatedValue()).intValue());
				}
			});
		}

		ValueAnimator cornerAnimator = ValueAnimator.ofInt(cr, tot);
		cornerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				background2.setCornerRadius(((Integer) animation.getAnimatedValue()).intValue());
			}
		});

		// Width runs from the measured width to the measured height, e.g. 600x96 px ends as a
		// 96x96 square.
		ValueAnimator widthAnimator2 = ValueAnimator.ofInt(this.getMeasuredWidth(), this.getMeasuredHeight());
		widthAnimator2.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation)
			{
				// Pinning the layout height to its measured value keeps the height fixed while the
				// width shrinks. The label is cleared so text doesn't squeeze into the narrowing
				// button.
				int finalHeight = AnimatedSuccessButton.this.getMeasuredHeight();
				ViewGroup.LayoutParams mParams = AnimatedSuccessButton.this.getLayoutParams();
				mParams.height = finalHeight;
				AnimatedSuccessButton.this.setLayoutParams(mParams);
				AnimatedSuccessButton.this.setText("");
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}
		});

		widthAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation)
			{
				int val = ((Integer) animation.getAnimatedValue()).intValue();
				ViewGroup.LayoutParams layoutParams = AnimatedSuccessButton.this.getLayoutParams();
				layoutParams.width = val;
				AnimatedSuccessButton.this.setLayoutParams(layoutParams);
			}
		});

		// Scales to 1.8 times the current size; AnticipateOvershoot pulls back slightly first and
		// then overshoots before settling.
		PropertyValuesHolder propertyValuesHolderX2 = PropertyValuesHolder.ofFloat("scaleX", 1.8f);
		PropertyValuesHolder propertyValuesHolderY2 = PropertyValuesHolder.ofFloat("scaleY", 1.8f);
		ObjectAnimator checkAnimator = ObjectAnimator.ofPropertyValuesHolder(this, propertyValuesHolderX2, propertyValuesHolderY2);
		checkAnimator.setInterpolator(new AnticipateOvershootInterpolator());

		checkAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation)
			{
				AnimatedSuccessButton.this.setText(R.string.ic_tick);
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				// The button is enabled only after the tick has finished; it was disabled at the
				// start of animateSuccess.
				AnimatedSuccessButton.this.setEnabled(true);
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}
		});

		AnimatorSet animatorSet = new AnimatorSet();
		// The listener may be null. Cancel and repeat also report onEnd, so callers treat onEnd as
		// "animation over" rather than "completed".
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				if (listener != null) {
					listener.onStart();
				}
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				if (listener != null) {
					listener.onEnd();
				}
			}

			@Override
			public void onAnimationCancel(Animator animator) {
				if (listener != null) {
					listener.onEnd();
				}
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
				if (listener != null) {
					listener.onEnd();
				}
			}
		});
		// Sequence: the bounce first; then corner, width and stroke colour together; then the tick
		// once the corner phase ends.
		animatorSet.play(yBounceAnimator);
		animatorSet.play(cornerAnimator).with(widthAnimator2).with(colorAnimator2).after(yBounceAnimator);
		animatorSet.play(checkAnimator).after(cornerAnimator);
		// AnimatorSet applies this duration to every child, so each of the three phases lasts
		// config_longAnimTime and the whole run takes about three times that.
		animatorSet.setDuration(resources.getInteger(android.R.integer.config_longAnimTime));
		animatorSet.start();
	}

	/**
	 * Callbacks for showSuccess: onStart fires when the set begins, and onEnd fires when it ends,
	 * is cancelled or repeats.
	 */
	public interface SuccessAnimationListener {
		void onStart();

		void onEnd();
	}
}

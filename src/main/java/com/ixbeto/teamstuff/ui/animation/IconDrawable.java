/*
 * Renders one string resource in the icon font from assets, sized by a dimension resource and
 * coloured by a ColorStateList that follows the drawable state. The constructor sets up the paint
 * and then runs updateState. updateState measures the glyph, pads the rectangle to at least the
 * text size, and stores it as both the drawable bounds and the intrinsic size. draw shifts the
 * text so that rectangle's top-left corner lands at the canvas origin, and flips it for
 * right-to-left layouts when mirroring applies. Drawable alpha is folded into the paint colour.
 */
package com.ixbeto.teamstuff.ui.animation;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;

import java.lang.reflect.Method;

public class IconDrawable extends Drawable {
	private Rect bounds;
	private String text;
	private float textSize;
	private float insetAmount;
	private TextPaint paint;
	private boolean autoMirrored;
	private boolean legacyFlag;
	private boolean boundsChanged;
	private ColorStateList colorStates;
	private int alpha = 255;
	private static final String simpleName = IconDrawable.class.getSimpleName();
	private static Typeface iconTypeface = null;

	public IconDrawable(Context context, int textId, int colorId, int textSizeId) {
		text = context.getString(textId);
		Resources res = context.getResources();
		colorStates = res.getColorStateList(colorId);
		textSize = res.getDimension(textSizeId);
		// Any value of zero or less leaves the measured bounds without an inset in updateState.
		insetAmount = -1;

		paint = new TextPaint();
		bounds = new Rect();
		paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/icomoon.ttf"));
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT);
		// Both flags are true, so construction measures the glyph, sets the bounds and
		// invalidates.
		updateState(true, true);
	}

	private void updateState(boolean updateBounds, boolean force) {
		boolean colorChanged = applyColor(getState());
		boolean sizeChanged = Float.compare(paint.getTextSize(), textSize) != 0;
		if (sizeChanged) {
			paint.setTextSize(textSize);
		}
		if (sizeChanged || updateBounds) {
			// Cleared before setBounds so that onBoundsChange, which Drawable calls only when the
			// rectangle differs, records whether the measured bounds actually moved.
			boundsChanged = false;
			paint.getTextBounds(text, 0, text.length(), bounds);
			// The cast truncates, so 23.7 px of text size pads to 23.
			autosizeBounds(bounds, (int)textSize);
			if (insetAmount > 0) {
				bounds.inset(bounds.width() - (int)insetAmount, bounds.height() - (int)insetAmount);
			}
			setBounds(bounds);
		}
		if (colorChanged || force || boundsChanged) {
			invalidateSelf();
		}
	}

	/**
	 * Grows the rectangle to at least rectSize on each axis, centred, with any odd pixel going
	 * right or down. For example, width 17 and size 24 gives a delta of 3, so left moves out by 3
	 * and right by 4. An axis that is already large enough is left alone.
	 */
	private static void autosizeBounds(Rect rectFrom, int rectSize) {
		int delta = 0;
		int width = rectFrom.width();
		if (rectSize > width) {
			delta = (rectSize - width) / 2;
			rectFrom.left -= delta;
			rectFrom.right += (rectSize - width) - delta;
		}

		int height = rectFrom.height();
		if (rectSize > height) {
			delta = (rectSize - height) / 2;
			rectFrom.top -= delta;
			rectFrom.bottom += rectSize - height - delta;
		}
	}

	private boolean applyColor(int[] sates) {
		boolean result = false;
		int curColor = paint.getColor();
		int newColor = colorStates.getColorForState(sates, colorStates.getDefaultColor());
		// Scales the state colour's own alpha by the drawable alpha and keeps the RGB: an opaque
		// colour at alpha 128 gives 255*128/255 = 128.
		newColor = (newColor & 0x00FFFFFF) | ((((newColor >>> 24) * alpha) / 255) << 24);
		if (curColor != newColor) {
			paint.setColor(newColor);
			result = true;
		}

		return result;
	}

	@Override
	public boolean isStateful() {
		return colorStates.isStateful();
	}

	@Override
	protected boolean onStateChange(int[] state) {
		// Returning the result tells the framework to redraw only when the paint colour really
		// changed.
		return applyColor(state);
	}

	@Override
	public boolean isAutoMirrored() {
		return autoMirrored;
	}

	@Override
	public void setAutoMirrored(boolean mirrored) {
		autoMirrored = mirrored;
	}

	@Deprecated
	public boolean isLegacyFlag() {
		return legacyFlag;
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		// Applied through the colour so it combines with the state colour's alpha; the drawable is
		// redrawn even if the colour did not change.
		applyColor(getState());
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Always translucent, since only the glyph pixels are painted.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		// Only records the change; updateState reads the flag to decide on invalidation.
		boundsChanged = true;
	}

	@Override
	public int getIntrinsicWidth() {
		// The intrinsic size is the measured and padded glyph rectangle.
		return bounds.width();
	}

	@Override
	public int getIntrinsicHeight() {
		return bounds.height();
	}

	protected boolean shouldMirror() {
		// Below API 19 only legacyFlag decides. From API 19 on, mirroring needs auto-mirroring
		// enabled and layout direction 1, which is right-to-left.
		if (Build.VERSION.SDK_INT < 19) {
			return isLegacyFlag();
		}
		else {
			return isAutoMirrored() && LayoutDirectionHelper.getLayoutDirection(this) == 1;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		boolean mirror = shouldMirror();
		if (mirror) {
			canvas.save();
			// Translating by the width and then scaling x by -1 reflects the glyph within the same
			// box.
			canvas.translate(bounds.right - bounds.left, 0);
			canvas.scale(-1, 1);
		}
		// Negating left and top puts the measured box at the origin; top is negative above the
		// baseline, so -top becomes the baseline y.
		canvas.drawText(text, -bounds.left, -bounds.top, paint);
		if (mirror) {
			canvas.restore();
		}
	}

	@TargetApi(19)
	static class LayoutDirectionHelper {
		static Method getLayoutDirectionMethod;

		static {
			try {
				getLayoutDirectionMethod = Drawable.class.getDeclaredMethod("getLayoutDirection");
			}
			catch (Throwable t) {
			}
		}

		static int getLayoutDirection(Drawable drawable) {
			int dir = 0;
			Method getDirection = getLayoutDirectionMethod;
			if (getDirection != null) {
				try {
					Object result = getDirection.invoke(drawable);
					dir = result instanceof Integer ? (Integer)result : dir;
				}
				catch (Throwable t) {
				}
			}
			return dir;
		}
	}
}

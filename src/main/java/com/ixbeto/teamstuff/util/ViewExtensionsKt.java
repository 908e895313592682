package com.ixbeto.teamstuff.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ViewExtensionsKt {
    /**
     * Run the given runnable as soon as the view is laid out.
     */
    public static final void runOnLayout(final View $receiver, final Function0<Unit> runnable) {
        // The listener removes itself after the first callback, so the runnable runs only once.
        $receiver.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                runnable.invoke();
                // removeOnGlobalLayoutListener exists from API 16, so older versions use the
                // earlier method name.
                if (Build.VERSION.SDK_INT < 16) {
                    $receiver.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    $receiver.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    public static final int dpToPx(int $receiver) {
        Resources system = Resources.getSystem();
        // The result is truncated toward zero, like ViewHelpers.dpToPx.
        return (int) ($receiver * system.getDisplayMetrics().density);
    }

    public static final float dpToPxFloat(float $receiver) {
        Resources system = Resources.getSystem();
        return system.getDisplayMetrics().density * $receiver;
    }

    public static final void setGrayscale(ImageView $receiver, boolean on) {
        ColorMatrixColorFilter filter = null;
        if (on) {
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 yields grayscale. When on is false, a null filter clears any previous
            // filter.
            matrix.setSaturation(0f);
            filter = new ColorMatrixColorFilter(matrix);
        }
        $receiver.setColorFilter(filter);
    }

    public static final void setTextSizeRes(TextView $receiver, int resId) {
        // getDimension already returns scaled pixels, so the PX unit keeps the size from being
        // scaled a second time.
        $receiver.setTextSize(TypedValue.COMPLEX_UNIT_PX, $receiver.getResources().getDimension(resId));
    }

    public static final boolean isVisible(View $receiver) {
        return $receiver.getVisibility() == View.VISIBLE;
    }

    public static final void setVisibleOrInvisible(View $receiver, boolean isVisible) {
        if (isVisible) {
            $receiver.setVisibility(View.VISIBLE);
        } else {
            $receiver.setVisibility(View.INVISIBLE);
        }
    }

    public static final boolean isVisibleOrInvisible(View $receiver) {
        // True for every state except GONE.
        return $receiver.getVisibility() == View.VISIBLE || $receiver.getVisibility() == View.INVISIBLE;
    }

    public static final void setVisibleOrGone(View $receiver, boolean isVisible) {
        if (isVisible) {
            $receiver.setVisibility(View.VISIBLE);
        } else {
            $receiver.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike ViewHelpers.setEnabledRecursive, this also sets the receiver itself.
     */
    public static final void setEnabledRecursive(ViewGroup $receiver, boolean isEnabled) {
        $receiver.setEnabled(isEnabled);
        int childCount = $receiver.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = $receiver.getChildAt(i);
            child.setEnabled(isEnabled);
            if (child instanceof ViewGroup) {
                setEnabledRecursive((ViewGroup) child, isEnabled);
            }
        }
    }

    // default-argument variant: bit 0x10 of mask makes bottom 0
    public static void applyConstraintSet$default(ConstraintLayout $receiver, int id, int start, int end, int top, int bottom, int mask, Object marker) {
        applyConstraintSet($receiver, id, start, end, top, (mask & 0x10) != 0 ? 0 : bottom);
    }

    public static final void applyConstraintSet(ConstraintLayout $receiver, int id, int start, int end, int top, int bottom) {
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning keeps the layout's current constraints, so only the one connection below
        // changes.
        constraintSet.clone($receiver);
        // The arguments go to connect as (startID, startSide, endID, endSide, margin).
        constraintSet.connect(id, start, end, top, bottom);
        constraintSet.applyTo($receiver);
    }

    // default-argument variant: bit 2 of mask uses a no-op onFinish, bit 4 a delay of 0
    public static void fadeOut$default(View $receiver, int visibility, Function1 onFinish, long delay, int mask, Object marker) {
        fadeOut($receiver, visibility, (mask & 2) != 0 ? NoOpViewFadeOutAction.INSTANCE : onFinish, (mask & 4) != 0 ? 0L : delay);
    }

    public static final void fadeOut(View $receiver, final int visibility, final Function1<? super View, Unit> onFinish, long delay) {
        // Mask 4 supplies a no-op onStart. onFinish and delay are passed through.
        animateAlpha$default($receiver, false, visibility, null, onFinish, delay, 4, null);
    }

    // default-argument variant: bit 2 of mask uses a no-op onFinish
    public static void fadeIn$default(View $receiver, int visibility, Function1 onFinish, int mask, Object marker) {
        fadeIn($receiver, visibility, (mask & 2) != 0 ? NoOpViewFadeInAction.INSTANCE : onFinish);
    }

    public static final void fadeIn(View $receiver, final int visibility, final Function1<? super View, Unit> onFinish) {
        // Mask 20 is 4 | 0x10: a no-op onStart and a delay of 0.
        animateAlpha$default($receiver, true, visibility, null, onFinish, 0L, 20, null);
    }

    public static final void setPaddingTop(View $receiver, int topPadding) {
        $receiver.setPadding($receiver.getPaddingLeft(), topPadding, $receiver.getPaddingRight(), $receiver.getPaddingBottom());
    }

    public static final void setPaddingBottom(View $receiver, int bottomPadding) {
        $receiver.setPadding($receiver.getPaddingLeft(), $receiver.getPaddingTop(), $receiver.getPaddingRight(), bottomPadding);
    }

    public static final float boolToAlpha(boolean value) {
        return value ? 1.0f : 0.0f;
    }

    public static final View inflateView(ViewGroup $receiver, int resId, boolean addToRoot) {
        View view = LayoutInflater.from($receiver != null ? $receiver.getContext() : null).inflate(resId, $receiver, addToRoot);
        return view;
    }

    // default-argument variant: bits 4, 8 and 0x10 of mask use a no-op onStart, a no-op onFinish and a delay of 0
    public static void animateAlpha$default(View $receiver, boolean fadeIn, int visibility, Function1 onStart, Function1 onFinish, long delay, int mask, Object marker) {
        animateAlpha($receiver, fadeIn, visibility, (mask & 4) != 0 ? NoOpViewStartAction.INSTANCE : onStart,
                (mask & 8) != 0 ? NoOpViewEndAction.INSTANCE : onFinish, (mask & 0x10) != 0 ? 0L : delay);
    }

    public static final void animateAlpha(final View $receiver, final boolean fadeIn, final int visibility, final Function1<? super View, Unit> onStart, final Function1<? super View, Unit> onFinish, long delay) {
        // API 12 and later use ViewPropertyAnimator. Its start delay is applied only from API 14,
        // so on 12–13 the delay is ignored.
        if (Build.VERSION.SDK_INT >= 12) {
            ViewPropertyAnimator animator = $receiver.animate();
            if (Build.VERSION.SDK_INT >= 14) {
                animator.setStartDelay(delay);
            }
            animator = animator.alpha(boolToAlpha(fadeIn));
            // withStartAction and withEndAction exist from API 16. Earlier versions use an
            // animator listener with the same two steps.
            if (Build.VERSION.SDK_INT < 16) {
                animator.setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The view is made VISIBLE when the animation starts, so a fade-in of an
                        // invisible view can be seen.
                        setVisibleOrInvisible($receiver, true);
                        onStart.invoke($receiver);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The requested visibility is applied only after the fade ends, for
                        // example GONE after a fade-out.
                        $receiver.setVisibility(visibility);
                        onFinish.invoke($receiver);
                    }
                });
            } else {
                animator.withStartAction(new Runnable() {
                    @Override
                    public final void run() {
                        setVisibleOrInvisible($receiver, true);
                        onStart.invoke($receiver);
                    }
                }).withEndAction(new Runnable() {
                    @Override
                    public final void run() {
                        $receiver.setVisibility(visibility);
                        onFinish.invoke($receiver);
                    }
                });
            }
        } else if (Build.VERSION.SDK_INT >= 11) {
            // ObjectAnimator gets an explicit start alpha, so it always runs from 0 to 1 or from 1
            // to 0. Here the delay is not used.
            ObjectAnimator animator = ObjectAnimator.ofFloat($receiver, "alpha", boolToAlpha(!fadeIn), boolToAlpha(fadeIn));
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setVisibleOrInvisible($receiver, true);
                    onStart.invoke($receiver);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    $receiver.setVisibility(visibility);
                    onFinish.invoke($receiver);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        } else {
            // Below API 11 nothing animates and alpha is untouched. Both callbacks run
            // synchronously around the visibility change.
            onStart.invoke($receiver);
            $receiver.setVisibility(visibility);
            onFinish.invoke($receiver);
        }
    }
}

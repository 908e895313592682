/*
 * Kotlin extensions for common view tasks: one-shot layout callbacks, dp conversion, visibility
 * toggles, recursive enabling, constraint edits and fades. animateAlpha does the fade work for
 * fadeIn and fadeOut and chooses by API level between ViewPropertyAnimator, ObjectAnimator and an
 * instant change. Every path makes the view visible when it starts and applies the requested
 * visibility only when it ends. animateVisibility and setVisibilityAnimated are simpler one-way
 * fades on the view's own animator. The file-level suppression covers the casts of the no-op
 * default actions to (View) -> Unit.
 */
@file:JvmName("ViewExtensionsKt")
@file:Suppress("UNCHECKED_CAST")

package com.ixbeto.teamstuff.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.res.Resources
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.os.Build
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

/**
 * Run the given runnable as soon as the view is laid out.
 */
fun View.runOnLayout(runnable: () -> Unit) {
    // The listener removes itself after the first callback, so the runnable runs only once.
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            runnable()
            viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    })
}

// The result is truncated toward zero, like ViewHelpers.dpToPx.
fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * No truncation here: 3f at density 2.625 gives 7.875f.
 */
fun Float.dpToPxFloat(): Float = Resources.getSystem().displayMetrics.density * this

fun ImageView.setGrayscale(on: Boolean) {
    // Saturation 0 yields grayscale. When on is false, a null filter clears any previous filter.
    colorFilter = if (on) ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) }) else null
}

fun TextView.setTextSizeRes(resId: Int) {
    // getDimension already returns scaled pixels, so the PX unit keeps the size from being scaled
    // a second time.
    setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(resId))
}

/**
 * Setting true shows the view, false makes it GONE.
 */
var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) = setVisibleOrGone(value)

/**
 * INVISIBLE keeps the view's space in the layout, unlike GONE.
 */
fun View.setVisibleOrInvisible(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
}

// True for every state except GONE.
val View.isVisibleOrInvisible: Boolean
    get() = visibility == View.VISIBLE || visibility == View.INVISIBLE

/**
 * Backs the isVisible setter, so that setter only ever yields VISIBLE or GONE.
 */
fun View.setVisibleOrGone(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.GONE
}

/**
 * Unlike ViewHelpers.setEnabledRecursive, this also sets the receiver itself.
 */
fun ViewGroup.setEnabledRecursive(isEnabled: Boolean) {
    // The receiver and each direct child are set here; a child group is set again by its own
    // recursive call, which then reaches that group's children.
    this.isEnabled = isEnabled
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        child.isEnabled = isEnabled
        if (child is ViewGroup) {
            child.setEnabledRecursive(isEnabled)
        }
    }
}

fun ConstraintLayout.applyConstraintSet(id: Int, start: Int, end: Int, top: Int, bottom: Int = 0) {
    val constraintSet = ConstraintSet()
    // Cloning keeps the layout's current constraints, so only the one connection below changes.
    constraintSet.clone(this)
    // The arguments go to connect as (startID, startSide, endID, endSide, margin).
    constraintSet.connect(id, start, end, top, bottom)
    // applyTo copies the set, new connection included, back onto the layout's children.
    constraintSet.applyTo(this)
}

fun View.fadeOut(visibility: Int, onFinish: (View) -> Unit = NoOpViewFadeOutAction.INSTANCE as (View) -> Unit, delay: Long = 0L) {
    // The default onStart is a no-op. onFinish and delay are passed through.
    animateAlpha(false, visibility, onFinish = onFinish, delay = delay)
}

fun View.fadeIn(visibility: Int, onFinish: (View) -> Unit = NoOpViewFadeInAction.INSTANCE as (View) -> Unit) {
    // A no-op onStart and a delay of 0.
    animateAlpha(true, visibility, onFinish = onFinish)
}

fun View.setPaddingTop(topPadding: Int) {
    setPadding(paddingLeft, topPadding, paddingRight, paddingBottom)
}

fun View.setPaddingBottom(bottomPadding: Int) {
    setPadding(paddingLeft, paddingTop, paddingRight, bottomPadding)
}

fun boolToAlpha(value: Boolean): Float = if (value) 1.0f else 0.0f

/**
 * When addToRoot is true, the returned view is the group itself, not the inflated layout; when it
 * is false, the group only supplies layout params.
 */
fun ViewGroup?.inflateView(resId: Int, addToRoot: Boolean): View =
    LayoutInflater.from(this?.context).inflate(resId, this, addToRoot)

/**
 * No duration is set, so every path uses its animator's default length; the target alpha is 1 for
 * a fade-in and 0 for a fade-out.
 */
fun View.animateAlpha(fadeIn: Boolean, visibility: Int,
                      onStart: (View) -> Unit = NoOpViewStartAction.INSTANCE as (View) -> Unit,
                      onFinish: (View) -> Unit = NoOpViewEndAction.INSTANCE as (View) -> Unit,
                      delay: Long = 0L) {
    val view = this
    // API 12 and later use ViewPropertyAnimator. Its start delay is applied only from API 14, so on
    // 12–13 the delay is ignored.
    if (Build.VERSION.SDK_INT >= 12) {
        // animate() returns the view's single ViewPropertyAnimator, so this call retargets any
        // alpha fade already running on it.
        var animator = animate()
        if (Build.VERSION.SDK_INT >= 14) {
            animator.startDelay = delay
        }
        // Only the end value is given, so the fade starts from the current alpha.
        animator = animator.alpha(boolToAlpha(fadeIn))
        // withStartAction and withEndAction exist from API 16. Earlier versions use an animator
        // listener with the same two steps.
        if (Build.VERSION.SDK_INT < 16) {
            animator.setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    // The view is made VISIBLE when the animation starts, so a fade-in of an
                    // invisible view can be seen.
                    view.setVisibleOrInvisible(true)
                    onStart(view)
                }

                override fun onAnimationEnd(animation: Animator) {
                    // The requested visibility is applied only after the fade ends, for example
                    // GONE after a fade-out.
                    view.visibility = visibility
                    onFinish(view)
                }
            })
        } else {
            // These actions apply only to this animation, and the end action is skipped when the
            // animation is cancelled.
            animator.withStartAction {
                view.setVisibleOrInvisible(true)
                onStart(view)
            }.withEndAction {
                view.visibility = visibility
                onFinish(view)
            }
        }
    } else if (Build.VERSION.SDK_INT >= 11) {
        // ObjectAnimator gets an explicit start alpha, so it always runs from 0 to 1 or from 1 to
        // 0. Here the delay is not used.
        val animator = ObjectAnimator.ofFloat(view, "alpha", boolToAlpha(!fadeIn), boolToAlpha(fadeIn))
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                view.setVisibleOrInvisible(true)
                onStart(view)
            }

            override fun onAnimationEnd(animation: Animator) {
                view.visibility = visibility
                onFinish(view)
            }
        })
        animator.start()
    } else {
        // Below API 11 nothing animates and alpha is untouched. Both callbacks run synchronously
        // around the visibility change.
        onStart(view)
        view.visibility = visibility
        onFinish(view)
    }
}

/**
 * Fades the view in (alpha 0 to 1 over the short animation time) and leaves it at visibility.
 */
fun View.animateVisibility(visibility: Int) {
    // Alpha drops to 0 first, so the fade always starts fully transparent, even on a visible view.
    alpha = 0f
    // animate() starts on its own at the next frame, so no start call is needed.
    animate().setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
        .withStartAction { this.visibility = View.VISIBLE }
        .alpha(1f)
        .withEndAction { this.visibility = visibility }
}

/**
 * Fades the view out over the short animation time, then sets visibility (INVISIBLE or GONE).
 */
fun View.setVisibilityAnimated(visibility: Int) {
    // The view is left at alpha 0; animateVisibility resets alpha before its next fade-in.
    animate().setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
        .alpha(0f)
        .withEndAction { this.visibility = visibility }
}

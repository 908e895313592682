/*
 * Draws white, round-capped marks inside an inset box and morphs them between three dots in a row,
 * one horizontal bar, and an X. onBoundsChange computes the inset box and resets both outer
 * segments to zero-length points at the left and right edges of its centre row. draw renders each
 * outer segment as a small circle when its endpoints coincide and as a stroked line otherwise. The
 * animate methods run AnimatorSets whose ValueAnimators write directly into the shared firstLine
 * and secondLine arrays and call invalidateSelf on each frame, so every redraw reads the latest
 * coordinates. animateToSides runs first in the combined calls and starts expand or collapse from
 * its end listener.
 */
package com.ixbeto.teamstuff.ui.animation

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator

/**
 * strokeWidth sets both the paint's stroke width and the dot radius (strokeWidth/3). duration is
 * applied to every animator set, so each phase of a chained animation takes that long.
 */
class EdgeLinesDrawable(
    private val strokeWidth: Float = 10f,
    private val duration: Long = 200) : Drawable() {
    // indices into the [x0, y0, x1, y1] arrays used by drawLines
    val xStartIndex = 0
    val xEndIndex = 2
    val yStartIndex = 1
    val yEndIndex = 3
    /**
     * The drawing box is inset from the drawable's real bounds, and it is the only source of
     * animation targets. Example: bounds 0,0,80,80 give an inset of 10, so this box spans 10..70
     * with centre 40.
     */
    private val bounds = RectF()
    /**
     * When false, draw also paints a dot at the box centre, between the two outer marks.
     */
    private var middleDotHidden = false
    private val color = Color.WHITE
    /**
     * STROKE with ROUND caps gives the segments rounded ends. The colour is read from the color
     * field above through the outer-class label, because inside apply the bare name would refer to
     * the Paint's own property.
     */
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        .apply {
            style = Paint.Style.STROKE
            color = this@EdgeLinesDrawable.color
            strokeWidth = this@EdgeLinesDrawable.strokeWidth
            strokeCap = Paint.Cap.ROUND
        }
    /**
     * Holds one segment as x0, y0, x1, y1, matching what drawLines expects for a single line. The
     * animators in this class write these values in place.
     */
    val firstLine = floatArrayOf(0F,0F,0F,0F)
    /**
     * Only the start point is read when drawing, as the centre of the middle dot.
     */
    private val middlePoints = floatArrayOf(0F,0F,0F,0F)
    val secondLine = floatArrayOf(0F,0F,0F,0F)
    /**
     * Rebuilds the box and returns both outer segments to the collapsed three-dot layout. Any
     * shape reached through animation is therefore lost when the bounds change. A null rect yields
     * an all-zero box.
     */
    override fun onBoundsChange(rect: Rect?) {
        super.onBoundsChange(rect)

        // The inset is an eighth of the width and is applied to all four sides, including top and
        // bottom. Integer division truncates it: a width of 75 gives 9.
        val bound = (rect?.width() ?: 0)/8
        bounds.left = (rect?.left?.toFloat() ?: 0f) + bound
        bounds.right = (rect?.right?.toFloat() ?: 0f) - bound
        bounds.top = (rect?.top?.toFloat() ?: 0f) + bound
        bounds.bottom = (rect?.bottom?.toFloat() ?: 0f) - bound
        // Both endpoints are set to the same point, so draw shows this segment as a dot at (left,
        // centreY), for example (10, 40).
        firstLine[xStartIndex] = bounds.left
        firstLine[xEndIndex] = bounds.left

        firstLine[yStartIndex] = bounds.centerY()
        firstLine[yEndIndex] = bounds.centerY()

        // The middle dot sits at the box centre, for example (40, 40).
        middlePoints[xStartIndex] = bounds.centerX()
        middlePoints[xEndIndex] = bounds.centerX()

        middlePoints[yStartIndex] = bounds.centerY()
        middlePoints[yEndIndex] = bounds.centerY()

        // The right-hand dot is likewise zero length, at (right, centreY), for example (70, 40).
        secondLine[xStartIndex] = bounds.right
        secondLine[xEndIndex] = bounds.right

        secondLine[yStartIndex] = bounds.centerY()
        secondLine[yEndIndex] = bounds.centerY()
        invalidateSelf()
    }

    /**
     * Each mark is drawn between its own save and restore calls. Every canvas call is null-safe,
     * so a null canvas draws nothing.
     */
    override fun draw(canvas: Canvas?) {
        canvas?.save()
        // The test uses exact float equality, so a segment becomes a dot only when an animation
        // lands exactly on its target. Mid-animation frames are drawn as short lines.
        if(firstLine[xStartIndex] == firstLine[xEndIndex] && firstLine[yStartIndex] == firstLine[yEndIndex]) {
            // point
            canvas?.drawCircle(firstLine[xStartIndex],firstLine[yStartIndex], strokeWidth/3, paint)
        } else {
            // line
            canvas?.drawLines(firstLine,paint)
        }
        canvas?.restore()
        // The middle dot does not depend on the line arrays, so it is drawn on top of whatever
        // shape the outer segments currently form.
        if(!middleDotHidden) {
            canvas?.save()
            canvas?.drawCircle(middlePoints[xStartIndex],middlePoints[yStartIndex], strokeWidth/3, paint)
            canvas?.restore()
        }
        canvas?.save()
        if(secondLine[xStartIndex] == secondLine[xEndIndex] && secondLine[yStartIndex] == secondLine[yEndIndex]) {
            // point
            canvas?.drawCircle(secondLine[xStartIndex],secondLine[yStartIndex], strokeWidth/3, paint)
        } else {
            // line
            canvas?.drawLines(secondLine,paint)
        }
        canvas?.restore()
    }

    /**
     * Both outer segments first straighten into the horizontal bar, and once that set ends they
     * spread into the X.
     */
    fun animateSidesThenExpand() {
        animateToSides { animateExpand()}
    }

    /**
     * Both outer segments first straighten into the bar, then shrink back into dots at the left
     * and right edges.
     */
    fun animateSidesThenCollapse() {
        animateToSides { animateCollapse()}
    }

    /**
     * Each ValueAnimator starts from the coordinate held at call time, so collapse can begin from
     * any shape, including one mid-animation. firstLine ends at (left, centreY) and secondLine at
     * (right, centreY), which restores the layout set by onBoundsChange.
     */
    fun animateCollapse() {
        // Below API 11 no animators are used; the else branch jumps straight to the final
        // coordinates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            val set = AnimatorSet()
            set.setDuration(duration)
            // With decelerate easing the final fraction is exactly 1, so the last frame hits the
            // targets and draw switches back to dots.
            set.setInterpolator(DecelerateInterpolator())
            set.playTogether(
                ValueAnimator.ofFloat(firstLine[yStartIndex], bounds.centerY()).apply {
                    addUpdateListener {
                        firstLine[yStartIndex] = it.animatedValue as Float
                        invalidateSelf()
                    }
                },
                ValueAnimator.ofFloat(firstLine[yEndIndex], bounds.centerY()).apply {
                    addUpdateListener {
                        firstLine[yEndIndex] = it.animatedValue as Float
                        invalidateSelf()
                    }
                },

                ValueAnimator.ofFloat(firstLine[xStartIndex], bounds.left).apply {
                    addUpdateListener {
                        firstLine[xStartIndex] = it.animatedValue as Float
                        invalidateSelf()
                    }
                },
                ValueAnimator.ofFloat(firstLine[xEndIndex], bounds.left).apply {
                    addUpdateListener {
                        firstLine[xEndIndex] = it.animatedValue as Float
                        invalidateSelf()
                    }
                },

                ValueAnimator.ofFloat(secondLine[yStartIndex], bounds.centerY()).apply {
                    addUpdateListener {
                        secondLine[yStartIndex] = it.animatedValue as Float
                        invalidateSelf()
                    }
                },
                ValueAnimator.ofFloat(secondLine[yEndIndex], bounds.centerY()).apply {
                    addUpdateListener {
                        secondLine[yEndIndex] = it.animatedValue as Float
                        invalidateSelf()
                    }
                },

                ValueAnimator.ofFloat(secondLine[xStartIndex], bounds.right).apply {
                    addUpdateListener {
                        secondLine[xStartIndex] = it.animatedValue as Float
                        invalidateSelf()
                    }
                },
                ValueAnimator.ofFloat(secondLine[xEndIndex], bounds.right).apply {
                    addUpdateListener {
                        secondLine[xEndIndex] = it.animatedValue as Float
                        invalidateSelf()
                    }
                }

            )
            // All eight animators share the set's duration and interpolator and run in parallel.
            // Each one calls invalidateSelf on every update.
            set.start()
        } else {
            firstLine[yStartIndex] = bounds.centerY()
            firstLine[yEndIndex] = bounds.centerY()

            firstLine[xStartIndex] = bounds.left
            firstLine[xEndIndex] = bounds.left

            secondLine[yStartIndex] = bounds.centerY()
            secondLine[yEndIndex] = bounds.centerY()

            secondLine[xStartIndex] = bounds.right
            secondLine[xEndIndex] = bounds.right

            invalidateSelf()
        }
    }

    /**
     * firstLine moves to the top-left to bottom-right diagonal and secondLine to the bottom-left
     * to top-right diagonal, forming an X. With a box of 10..70 these are (10,10)-(70,70) and
     * (10,70)-(70,10).
     */
    fun animateExpand() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            val set = AnimatorSet()
            set.setDuration(duration)
            // OvershootInterpolator carries the values past their targets before settling, so the
            // X briefly extends beyond the inset box toward the real bounds.
            set.setInterpolator(OvershootInterpolator())
            set.playTogether(
                ValueAnimator.ofFloat(firstLine[yStartIndex], bounds.top).apply {
                    addUpdateListener {
                        firstLine[yStartIndex] = it.animatedValue as Float
                        invalidateSelf()
                    }
                },
                ValueAnimator.ofFloat(firstLine[yEndIndex], bounds.bottom).apply {
                    addUpdateListener {
                        firstLine[yEndIndex] = it.animatedValue as Float
                        invalidateSelf()
                    }
                },

                ValueAnimator.ofFloat(firstLine[xStartIndex], bounds.left).apply {
                    addUpdateListener {
                        firstLine[xStartIndex] = it.animatedValue as Float
                        invalidateSelf()
                    }
                },
                ValueAnimator.ofFloat(firstLine[xEndIndex], bounds.right).apply {
                    addUpdateListener {
                        firstLine[xEndIndex] = it.animatedValue as Float
                        invalidateSelf()
                    }
                },

                ValueAnimator.ofFloat(secondLine[yStartIndex], bounds.bottom).apply {
                    addUpdateListener {
                        secondLine[yStartIndex] = it.animatedValue as Float
                        invalidateSelf()
                    }
                },
                ValueAnimator.ofFloat(secondLine[yEndIndex], bounds.top).apply {
                    addUpdateListener {
                        secondLine[yEndIndex] = it.animatedValue as Float
                        invalidateSelf()
                    }
                },

                ValueAnimator.ofFloat(secondLine[xStartIndex], bounds.left).apply {
                    addUpdateListener {
                        secondLine[xStartIndex] = it.animatedValue as Float
                        invalidateSelf()
                    }
                },
                ValueAnimator.ofFloat(secondLine[xEndIndex], bounds.right).apply {
                    addUpdateListener {
                        secondLine[xEndIndex] = it.animatedValue as Float
                        invalidateSelf()
                    }
                }

            )
            set.start()
        } else {
            // This is the same X as the animated branch, applied in one step without overshoot.
            firstLine[yStartIndex] = bounds.top
            firstLine[yEndIndex] = bounds.bottom

            firstLine[xStartIndex] = bounds.left
            firstLine[xEndIndex] = bounds.right

            secondLine[yStartIndex] = bounds.bottom
            secondLine[yEndIndex] = bounds.top

            secondLine[xStartIndex] = bounds.left
            secondLine[xEndIndex] = bounds.right

            invalidateSelf()
        }

    }

    /**
     * Both segments run from (left, centreY) to (right, centreY), so they overlap as a single
     * horizontal bar. postAnim runs after this completes, or immediately when there is no
     * animation support.
     */
    fun animateToSides(postAnim: () -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            val set = AnimatorSet()
            // Accelerate easing here, followed by decelerate or overshoot in the next phase, makes
            // the chained motion speed up into the bar and then ease out of it.
            set.setInterpolator(AccelerateInterpolator())
            set.setDuration(duration)
            set.playTogether(
                ValueAnimator.ofFloat(firstLine[xStartIndex], bounds.left).apply {
                    addUpdateListener {
                        firstLine[xStartIndex] = it.animatedValue as Float
                        invalidateSelf()
                    }
                },
                ValueAnimator.ofFloat(firstLine[xEndIndex], bounds.right).apply {
                    addUpdateListener {
                        firstLine[xEndIndex] = it.animatedValue as Float
                        invalidateSelf()
                    }
                },
                ValueAnimator.ofFloat(firstLine[yStartIndex], bounds.centerY()).apply {
                    addUpdateListener {
                        firstLine[yStartIndex] = it.animatedValue as Float
                        invalidateSelf()
                    }
                },
                ValueAnimator.ofFloat(firstLine[yEndIndex], bounds.centerY()).apply {
                    addUpdateListener {
                        firstLine[yEndIndex] = it.animatedValue as Float
                        invalidateSelf()
                    }
                },

                ValueAnimator.ofFloat(secondLine[xStartIndex], bounds.left).apply {
                    addUpdateListener {
                        secondLine[xStartIndex] = it.animatedValue as Float
                        invalidateSelf()
                    }
                },
                ValueAnimator.ofFloat(secondLine[xEndIndex], bounds.right).apply {
                    addUpdateListener {
                        secondLine[xEndIndex] = it.animatedValue as Float
                        invalidateSelf()
                    }
                },
                ValueAnimator.ofFloat(secondLine[yStartIndex], bounds.centerY()).apply {
                    addUpdateListener {
                        secondLine[yStartIndex] = it.animatedValue as Float
                        invalidateSelf()
                    }
                },
                ValueAnimator.ofFloat(secondLine[yEndIndex], bounds.centerY()).apply {
                    addUpdateListener {
                        secondLine[yEndIndex] = it.animatedValue as Float
                        invalidateSelf()
                    }
                }

            )
            // Only the end callback is used; the start, repeat and cancel callbacks are left
            // empty.
            set.addListener(object : Animator.AnimatorListener{
                override fun onAnimationRepeat(animator: Animator) {}
                override fun onAnimationCancel(animator: Animator) {}

                override fun onAnimationStart(animator: Animator) {}

                // Animator also reports end after a cancel, so the follow-up phase starts even
                // when this set is cancelled.
                override fun onAnimationEnd(animator: Animator) {
                    postAnim()
                }

            })
            set.start()
        } else {
            // With no animation, the follow-up runs without the bar step, so the shape goes
            // straight to its final state.
            postAnim()
        }
    }


    /**
     * The paint's alpha and colour filter are not changed here, so the marks keep the colour set
     * when the paint was created.
     */
    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun getOpacity(): Int {
        return PixelFormat.OPAQUE
    }
}

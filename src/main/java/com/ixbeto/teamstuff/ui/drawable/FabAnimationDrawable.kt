package com.ixbeto.teamstuff.ui.drawable

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * The FAB menu toggle icon: a plus that turns into a cross when the menu opens. Expanding first
 * spreads the sides (the plus grows to full size), then turns 45 degrees; collapsing runs the
 * same steps back.
 */
class FabAnimationDrawable(private val strokeWidth: Int, private val duration: Int) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = this@FabAnimationDrawable.strokeWidth.toFloat()
    }
    /** 0: plus, 1: cross */
    private var progress = 0f
    private var animator: ValueAnimator? = null

    fun animateSidesThenExpand() = animateTo(1f)

    fun animateSidesThenCollapse() = animateTo(0f)

    private fun animateTo(target: Float) {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(progress, target).apply {
            duration = this@FabAnimationDrawable.duration.toLong()
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidateSelf()
            }
            start()
        }
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        val cx = b.exactCenterX()
        val cy = b.exactCenterY()
        // The sides reach full length in the first half, the turn happens in the second.
        val half = Math.min(b.width(), b.height()) / 4f * (0.6f + 0.4f * Math.min(1f, progress * 2))
        canvas.save()
        canvas.rotate(45f * Math.max(0f, progress * 2 - 1), cx, cy)
        canvas.drawLine(cx - half, cy, cx + half, cy, paint)
        canvas.drawLine(cx, cy - half, cx, cy + half, paint)
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}

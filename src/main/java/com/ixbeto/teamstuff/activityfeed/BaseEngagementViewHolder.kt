/*
 * Holds the state shared by engagement (NPS rating) rows. That state is the result being edited,
 * the engagement it answers, the listener, and a bar-to-score factor in progress that subclasses
 * fill in during bind. Subclasses send requests through dispatchRequest, which passes them to
 * EngagementListener together with the holder. The companion holds the scoring helpers: face
 * choice for a rounded score, a colour blended across 2.5-wide bands, seek bar tinting and the
 * meetsScore threshold. It also holds the step and index constants that subclasses use for
 * flippers and switchers.
 */
package com.ixbeto.teamstuff.activityfeed

import android.animation.ArgbEvaluator
import android.content.res.Resources
import android.graphics.PorterDuff
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.SeekBar
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.model.EngagementResult
import com.ixbeto.teamstuff.service.request.EngagementResultRequest
import com.ixbeto.teamstuff.service.response.teamstuff.ActivityEventsResponse
import com.ixbeto.teamstuff.ui.image.CircleImageView

/**
 * ViewHolder cycle:
 * <p/>
 * <ol>
 * <li>Item binding:
 * `BaseEngagementViewHolder.bind(EngagementResult, ActivityEventsResponse.Engagement, EngagementListener)`</li>
 * <li>Request is dispatched:
 * `BaseEngagementViewHolder.dispatchRequest(EngagementResultRequest)`</li>
 * <li>Item update callback:
 * `BaseEngagementViewHolder.EngagementListener.onEngagementRequest(BaseEngagementViewHolder, EngagementResultRequest)`</li>
 * </ol>
 */
abstract class BaseEngagementViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The holder comes with each request so the caller can update that row.
     */
    interface EngagementListener {
        fun onEngagementRequest(holder: BaseEngagementViewHolder, request: EngagementResultRequest)
        /**
         * In the shown subclass this fires on each rating change before submit, while
         * onEngagementRequest carries only the submitted request.
         */
        fun onResultChanged(result: EngagementResult)
    }

    // Engagement result (model)
    var result: EngagementResult? = null

    // Engagement (model)
    var engagement: ActivityEventsResponse.Engagement? = null
    var listener: EngagementListener? = null
    /**
     * This factor turns a raw bar position into a 0 to 10 score. It stays 0 until a subclass sets
     * it in bind, so any score derived before then is 0.
     */
    var progress: Float = 0f

    abstract fun bind(result: EngagementResult?, engagement: ActivityEventsResponse.Engagement?,
                      listener: EngagementListener?)

    /**
     * Pops the success icon in from 60% scale and 40% alpha with an overshoot; the animation
     * starts on its own without start(). If the icon is missing, nothing happens.
     */
    fun animateSuccessIcon() {
        val icon = itemView.findViewById<CircleImageView>(R.id.successIcon)
        icon?.scaleX = 0.6f
        itemView.findViewById<CircleImageView>(R.id.successIcon)?.scaleY = 0.6f
        itemView.findViewById<CircleImageView>(R.id.successIcon)?.alpha = 0.4f
        itemView.findViewById<CircleImageView>(R.id.successIcon)?.animate()?.scaleX(1f)?.scaleY(1f)?.alpha(
                1f)?.setInterpolator(
                OvershootInterpolator()
        )?.setDuration(
                itemView.resources.getInteger(android.R.integer.config_longAnimTime).toLong()
        )
    }

    fun dispatchRequest(request: EngagementResultRequest) {
        // With no listener set, the request is dropped.
        listener?.onEngagementRequest(this, request)
    }

    companion object {
        /**
         * Maps a 0 to 10 index to a face; anything outside that range falls back to the top face.
         */
        fun getFaceDrawableRes(index: Int): Int {
            // For example, 6 gives face_nps_5, 7 gives face_nps_7_5 and 3 gives face_nps_2_5.
            return when (index) {
                9, 10 -> R.drawable.face_nps_10
                7, 8 -> R.drawable.face_nps_7_5
                4, 5, 6 -> R.drawable.face_nps_5
                2, 3 -> R.drawable.face_nps_2_5
                0, 1 -> R.drawable.face_nps_0
                else -> R.drawable.face_nps_10
            }
        }

        fun interpolateColor(score: Float, resources: Resources): Int {
            // Position within the current 2.5-wide band: score 6.25 gives 1.25 / 2.5 = 0.5,
            // halfway from flush_orange to earls_green.
            val fraction = score % npsStep / npsStep

            // The band picks the two colours to blend. For example, score 9 falls in the 7.5 to 10
            // band at fraction 1.5 / 2.5 = 0.6, so it sits closer to sushi than to earls_green.
            val (color1, color2) = when {
                score >= 0f && score < 2.5f -> R.color.cardinal to R.color.cinnabar
                score >= 2.5f && score < 5f -> R.color.cinnabar to R.color.flush_orange
                score >= 5f && score < 7.5f -> R.color.flush_orange to R.color.earls_green
                score >= 7.5f && score < 10f -> R.color.earls_green to R.color.sushi
                // At 10 the fraction is 0 and both ends are the same, giving plain sushi. Scores
                // outside 0 to 10 get dodger_blue whatever the fraction.
                score == 10f -> R.color.sushi to R.color.sushi
                else -> R.color.dodger_blue to R.color.dodger_blue
            }

            // ArgbEvaluator blends each channel linearly: fraction 0 gives color1 and fraction 1
            // gives color2.
            return ArgbEvaluator().evaluate(fraction,
                    resources.getColor(color1), resources.getColor(color2)) as Int
        }

        /**
         * Several of these serve as child indices, not scores. The subclass shows flipper child 0
         * through minNpsScore, 1 through minStep and 2 through secondStep, and switcher child 0 or
         * 1 through zeroValue and oneValue.
         */
        val minNpsScore = 0
        val maxNpsScore = 10f
        val npsStep = 2.5f
        val shortDelayMillis = 3000L
        val longDelayMillis = 8000L
        val minStep = 1
        val secondStep = 2
        val zeroValue = 0
        val oneValue = 1
        /**
         * This is the threshold meetsScore compares the scaled score against: 8 or more passes.
         */
        val maxFaceIndex = 8

        fun tintSeekBar(seekBar: SeekBar?, color: Int) {
            // SeekBar.getThumb exists only from API 16, so the thumb is tinted only there; the
            // progress drawable is tinted on every version.
            if (Build.VERSION.SDK_INT >= 16) {
                seekBar?.thumb?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            }

            seekBar?.progressDrawable?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }

        /**
         * The score argument is the bar factor, so npsScore times it is the row's 0 to 10 rating.
         */
        fun meetsScore(result: EngagementResult?, score: Float): Boolean {
            // A null result counts as 0 and fails; npsScore 2 with score 4 gives 8, which passes.
            return (result?.let { it.npsScore * score } ?: 0f) >= maxFaceIndex
        }
    }
}

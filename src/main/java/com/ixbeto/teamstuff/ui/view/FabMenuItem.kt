/*
 * A card that holds at most two children, a reveal panel at index 0 and a drawer button at index
 * 1, and shows or hides the panel. Once the second child arrives, addView runs setupViews, which
 * applies the label text, icon and tint and picks the panel's first visibility from fabExpanded.
 * show and hide either switch the panel's visibility at once or, depending on enableAnimateLabel
 * and enableAnimateReveal, slide and fade the label and play a circular reveal centred on the
 * drawer. The reveal listener raises elevation when the panel starts growing and drops it to zero
 * when it starts shrinking.
 */
package com.ixbeto.teamstuff.ui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.TargetApi
import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.support.v4.view.ViewCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.CardView
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator

import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.ui.FontIconView
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.util.dpToPxFloat
import com.ixbeto.teamstuff.util.inflateView

class FabMenuItem(context: Context, var textResourceId: Int, var iconResourceId: Int, var tintColor: ColorStateList) : CardView(context) {
    private var revealView: View? = null

    var fabExpanded: Boolean = false

    var enableAnimateLabel: Boolean = true

    var enableAnimateReveal: Boolean = true

    init {
        // The card is drawn flat and transparent with a 20dp corner radius, so the zero elevation
        // is where animateElevationUp starts from.
        setCardBackgroundColor(context.resources.getColor(R.color.transparent))
        radius = 20f.dpToPxFloat()
        ViewCompat.setElevation(this, 0F)
        inflateView(R.layout.view_fab_menu_item, true)
    }

    protected fun setupViews() {
        revealView = getChildAt(REVEAL_INDEX)
        // Edit mode forces the panel visible so the layout preview shows it.
        revealView?.visibility = if (fabExpanded || isInEditMode) View.VISIBLE else View.GONE
        // Resource ids of zero or below are skipped, leaving whatever text and icon the layout
        // already has.
        if (textResourceId > 0) findViewById<TRTextView>(R.id.fabText).setFormattedText(textResourceId)
        if (iconResourceId > 0) findViewById<FontIconView>(R.id.fabIcon).setText(iconResourceId)
        ViewCompat.setBackgroundTintList(findViewById<AppCompatImageView>(R.id.fabBackground), tintColor)
        ViewCompat.setBackgroundTintList(findViewById<FontIconView>(R.id.fabIcon), tintColor)
    }

    /**
     * Gives the distance from view's left edge to target's horizontal centre, e.g. target spanning
     * 100 to 200 and view left at 40 gives 150 - 40 = 110.
     */
    private fun getCenterOffset(target: View, view: View): Int {
        return (target.left + target.right) / 2 - view.left
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        // A third child throws, so setupViews runs exactly once, when the second child is added.
        if (childCount >= 2) {
            throw IllegalStateException("Can't add more than 2 views to a RevealLayoutView")
        }
        super.addView(child, index, params)
        if (childCount == 2) setupViews()
    }

    fun hide(animated: Boolean) {
        if (animated) {
            if (enableAnimateLabel) animateLabel(false)
            if (enableAnimateReveal) animateReveal(false)
            else setRevealVisibility(false)
        } else {
            setRevealVisibility(false)
        }
        fabExpanded = true
    }

    fun show(animated: Boolean) {
        if (animated) {
            if (enableAnimateLabel) animateLabel(true)
            if (enableAnimateReveal) animateReveal(true)
            else setRevealVisibility(true)
        } else {
            setRevealVisibility(true)
        }
        fabExpanded = false
    }

    fun animateElevationUp() {
        if (Build.VERSION.SDK_INT >= 12) {
            // Animates from 0 to 6dp over the platform's medium animation time, while older
            // versions set the final value at once.
            val elevation = ValueAnimator.ofFloat(0F, 6f.dpToPxFloat()).setDuration(resources.getInteger(android.R.integer.config_mediumAnimTime).toLong())
            elevation.interpolator = AccelerateInterpolator()
            elevation.addUpdateListener { animation -> ViewCompat.setElevation(this, animation.animatedValue as Float) }
            elevation.start()
        } else {
            ViewCompat.setElevation(this, 6F)
        }
    }

    fun onRevealHidden() {

    }

    fun resetElevation() {
        ViewCompat.setElevation(this, 0F)
    }

    fun onRevealShown() {

    }

    private fun setRevealVisibility(show: Boolean) {
        val reveal = getChildAt(REVEAL_INDEX)
        reveal.visibility = if (show) View.GONE else View.VISIBLE
        if (!show) onRevealHidden() else onRevealShown()
    }

    /**
     * The parameter named hide is true on hide and false on show.
     */
    private fun animateReveal(hide: Boolean) {
        val drawer = getChildAt(DRAWER_INDEX)
        val reveal = getChildAt(REVEAL_INDEX)
        if (!hide) {
            // When showing, the panel is made INVISIBLE rather than GONE and a layout is
            // requested, so it has measured bounds by the time the posted block runs.
            reveal.visibility = View.INVISIBLE
            requestLayout()
        }

        // Posting defers the reveal until after layout, so the drawer's left, right, top and
        // bottom are final.
        post {
            val cx = (drawer.left + drawer.right) / 2
            val cy = (drawer.top + drawer.bottom) / 2
            if (Build.VERSION.SDK_INT >= 21) {
                // For example, cx 300, cy 40 and a 360 by 80 panel give max(660, 120) = 660, while
                // a 56 by 56 drawer gives a start radius of 28.
                val finalRadius = Math.max(cx + reveal.width, cy + reveal.height)
                val startRadius = Math.max(drawer.width, drawer.height) / 2
                // Shrinks from the full size towards the drawer when hiding, grows from it otherwise
                val circle = ViewAnimationUtils.createCircularReveal(reveal, cx, cy, (if (hide) finalRadius else startRadius).toFloat(), (if (hide) startRadius else finalRadius).toFloat()).setDuration(
                        resources.getInteger(android.R.integer.config_mediumAnimTime).toLong())
                circle.addListener(object : Animator.AnimatorListener {
                    @TargetApi(11)
                    override fun onAnimationStart(animation: Animator) {
                        // The panel must be visible for the clip to be seen, including while it
                        // shrinks on hide.
                        reveal.visibility = View.VISIBLE
                        if (hide) resetElevation()
                        else animateElevationUp()
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        reveal.visibility = if (hide) View.GONE else View.VISIBLE
                        if (!hide) onRevealHidden()
                        else onRevealShown()
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                })
                circle.start()
            } else {
                // Below API 21 there is no circular reveal, so visibility is switched directly.
                setRevealVisibility(hide)
            }
        }
    }

    private fun animateLabel(hide: Boolean) {
        val drawer = getChildAt(DRAWER_INDEX)
        val reveal = getChildAt(REVEAL_INDEX)
        // Below API 13 the label is left where it is.
        if (Build.VERSION.SDK_INT >= 13) {
            val label = findViewById<TRTextView>(R.id.fabText)
            // On show the label starts shifted to the panel's centre and transparent, then slides
            // back to zero and fades in; on hide it starts in place and opaque, then slides toward
            // the drawer's centre and fades out.
            label.translationX = (if (hide) 0 else getCenterOffset(reveal, label)).toFloat()
            label.alpha = if (hide) 1f else 0f
            label.animate().alpha(if (hide) 0f else 1f).translationX((if (hide) getCenterOffset(drawer, label) else 0).toFloat()).duration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
        }
    }

    /**
     * An item takes clicks only while enabled; hidden items are disabled so they can't be tapped.
     */
    fun setItemEnabled(enabled: Boolean) {
        isEnabled = enabled
        isClickable = enabled
        // The drawer child is disabled along with the card.
        getChildAt(DRAWER_INDEX)?.isEnabled = enabled
    }

    /**
     * Called once the show animation has ended: the item is fully visible and takes clicks.
     */
    fun setItemShown(shown: Boolean) {
        // Alpha is set without animation, and clicks follow the same flag through setItemEnabled.
        alpha = if (shown) 1f else 0f
        setItemEnabled(shown)
    }

    companion object {
        // Child positions: the revealed content first, the drawer button second
        private const val REVEAL_INDEX = 0
        private const val DRAWER_INDEX = 1
    }
}

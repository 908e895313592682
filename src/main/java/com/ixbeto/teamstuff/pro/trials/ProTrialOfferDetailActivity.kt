/*
 * Shows the screen that confirms an activated pro trial. It reads a ProTrialOffer from the
 * launching intent, fills in the trial-length subtitle and promo texts, and then plays a staged
 * animation once the layout is ready. createIntent stores the offer under the same key that the
 * lazy property reads, so the offer is only found when the screen is started with that extra.
 * startAnimations builds one animator per view property and chains them in an AnimatorSet: loading
 * arc, confirmation, welcome message, then the info panel.
 */
package com.ixbeto.teamstuff.pro.trials

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator

import com.ixbeto.teamstuff.MainActivity
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TeamstuffMenuActivity
import com.ixbeto.teamstuff.model.data.ProTrialOffer
import com.ixbeto.teamstuff.pro.PromoTextStyler
import com.ixbeto.teamstuff.util.ActivityNavigator
import com.ixbeto.teamstuff.util.runOnLayout
import com.ixbeto.teamstuff.util.doOnStart
import com.ixbeto.teamstuff.util.setVisibleOrGone
import kotlinx.android.synthetic.main.activity_pro_offer_detail.*

class ProTrialOfferDetailActivity : TeamstuffMenuActivity() {

    // Resolved on first use, which is the subtitle line in onCreate. The !! throws if the intent
    // lacks the extra, for example when the activity is launched without createIntent.
    val proTrialOffer: ProTrialOffer by lazy { intent.getParcelableExtra<ProTrialOffer>(getProOfferExtraKey())!! }


    companion object {

        /**
         * Shared by createIntent when writing the offer and by proTrialOffer when reading it back,
         * so writer and reader can't drift apart.
         */
        private var proOfferExtraKey = "EXTRA_PRO_OFFER"

        fun getProOfferExtraKey(): String {
            return proOfferExtraKey
        }

        fun createIntent(context: Context, proTrialOffer: ProTrialOffer): Intent {
            val intent = Intent(context, ProTrialOfferDetailActivity::class.java)
            intent.putExtra(getProOfferExtraKey(), proTrialOffer)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        menuAvailable = false
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pro_offer_detail)

        // Set the trial length
        proTrialActivatedSubtitle.setFormattedText(R.string.pro_trial_activated_subtitle, proTrialOffer.trialLengthInDays)

        PromoTextStyler.instance.applyPromoText(
                doMoreText,
                seeMoreText,
                shareMoreText)
    }

    override fun onStart() {
        super.onStart()

        // The panel offset below reads proTrialInfoPanel.y, which only has a laid-out value after
        // layout. onStart runs again each time the activity returns to the foreground, so the
        // sequence is requested again each time.
        main_content.runOnLayout { startAnimations() }
    }

    fun startAnimations() {


        /* States */

        // 1. Loading
        @Suppress("DEPRECATION")
        val arcProgressAlphaUp = ObjectAnimator.ofFloat(arcProgress, "alpha", 0f, 1f).apply {

            duration = this@ProTrialOfferDetailActivity.resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()

            // Forces the hidden state when this animator actually begins.
            doOnStart {
                arcProgress.alpha = 0f
            }
        }

        // Drives the arc from 0 to its max over 4000 ms, accelerating, and copies each frame's
        // value into arcProgress.progress.
        val arcProgressValue = ValueAnimator.ofInt(0, arcProgress.max).apply {

            duration = 4000

            interpolator = AccelerateInterpolator()

            addUpdateListener {
                arcProgress.progress = it.animatedValue as Int
            }

            doOnStart {
                arcProgress.progress = 0
            }
        }

        val arcProgressTextGroupScaleXUp = ObjectAnimator.ofFloat(arcProgressTextGroup, "scaleX", .6f, 1f).apply {
            // The pop runs 1200–1700 ms into the 4000 ms fill, overshooting past 1 before
            // settling.
            startDelay = 1200
            duration = 500
            interpolator = OvershootInterpolator()

            doOnStart {
                arcProgressTextGroup.scaleX = .6f
            }
        }

        val arcProgressTextGroupScaleYUp = ObjectAnimator.ofFloat(arcProgressTextGroup, "scaleY", .6f, 1f).apply {
            startDelay = 1200
            duration = 500
            interpolator = OvershootInterpolator()

            doOnStart {
                arcProgressTextGroup.scaleY = .6f
            }
        }

        @Suppress("DEPRECATION") val arcProgressTextGroupAlphaUp = ObjectAnimator.ofFloat(arcProgressTextGroup, "alpha", .6f, 1f).apply {
            startDelay = 1200
            duration= 500
            doOnStart {
                arcProgressTextGroup.alpha = .6f
            }
        }

        // 2. Confirmed
        val proTrialTitleAlphaDown = ObjectAnimator.ofFloat(proTrialTitle, "alpha", 1f, 0f).apply {
            // No duration is set, so these fade-outs use the animator default. They begin 1000 ms
            // after the arc fill ends.
            startDelay = 1000
        }
        val arcAlphaDown = ObjectAnimator.ofFloat(arcProgress, "alpha", 1f, 0f).apply {
            startDelay = 1000
        }
        val arcProgressTextGroupAlphaDown = ObjectAnimator.ofFloat(arcProgressTextGroup, "alpha", 1f, 0f).apply {
            startDelay = 1000
        }
        // 3. Confirmation messages
        @Suppress("DEPRECATION") val confirmationTextAlphaUp = ObjectAnimator.ofFloat(
                proTrialActivatedConfirmationGroup,
                "alpha",
                0f,
                1f).apply {
            duration = 1000
            // Starts 400 ms after the fade-outs begin, so the confirmation text mostly appears
            // once the arc and title are gone.
            startDelay = 1400
        }
        val confirmationTextTranslateUp = ObjectAnimator.ofFloat(
                proTrialActivatedConfirmationGroup,
                "translationY",
                50f,
                0f).apply {
            duration = 1000
            startDelay = 1400
            doOnStart {
                proTrialActivatedConfirmationGroup.translationY = 50f
            }
        }
        // 4. Welcome message
        @Suppress("DEPRECATION") val welcomeMessageFadeUpAnimator = ObjectAnimator.ofFloat(
                proTrialActivatedWelcomeTextGroup,
                "alpha",
                0f,
                1f).apply {
            duration = 1000
            // Counted from the end of proTrialTitleAlphaDown, so with its 1000 ms delay plus the
            // default duration the welcome text lands after the confirmation.
            startDelay = 1800
        }

        val welcomeMessageTranslateUpAnimator = ObjectAnimator.ofFloat(
                proTrialActivatedWelcomeTextGroup,
                "translationY",
                50f,
                0f).apply {
            duration = 1000
            startDelay = 1800
            doOnStart {
                proTrialActivatedWelcomeTextGroup.translationY = 50f
            }
        }
        // 5. Bottom info panel
        @Suppress("DEPRECATION") val proTrialInfoPanelAlpha = ObjectAnimator.ofFloat(
                proTrialInfoPanel,
                "alpha",
                0f,
                1f).apply {
            duration = 500
            startDelay =  1000
        }

        val proTrialInfoPanelTranslateY = ObjectAnimator.ofFloat(
                proTrialInfoPanel,
                "translationY",
                resources.displayMetrics.heightPixels.toFloat() - proTrialInfoPanel.y, 0f).apply {
            duration = 500
            startDelay = 1000
            interpolator = DecelerateInterpolator()
            doOnStart {
                // The panel is shown only when its slide begins, after the welcome fade has ended.
                proTrialInfoPanel.setVisibleOrGone(true)
                // Recomputed at start so the panel sits off screen before the first frame.
                proTrialInfoPanel.translationY = resources.displayMetrics.heightPixels.toFloat() - proTrialInfoPanel.y
            }
        }


        // Leaves for MainActivity through ActivityNavigator; the click view v is unused.
        continueBtn.setOnClickListener { v ->
            ActivityNavigator.navigateTo(this as Activity, MainActivity::class.java)
        }

        // Combine all of the animations into a transition
        AnimatorSet().apply {
            // The arc fade-in plays first; each later play(...).after(...) waits for the named
            // animator to end, and with(...) members start together.
            play(arcProgressAlphaUp)
            play(arcProgressValue).with(arcProgressTextGroupScaleXUp).with(arcProgressTextGroupScaleYUp).with(arcProgressTextGroupAlphaUp).after(arcProgressAlphaUp)
            // Chained after the 4000 ms fill, which outlasts the 1700 ms text pop, so the whole
            // loading stage is done.
            play(proTrialTitleAlphaDown).with(arcAlphaDown).with(arcProgressTextGroupAlphaDown).with(confirmationTextAlphaUp).with(confirmationTextTranslateUp).after(arcProgressValue)
            play(welcomeMessageFadeUpAnimator).with(welcomeMessageTranslateUpAnimator).after(proTrialTitleAlphaDown)
            play(proTrialInfoPanelAlpha).with(proTrialInfoPanelTranslateY).after(welcomeMessageFadeUpAnimator)
            start()
        }
    }
}

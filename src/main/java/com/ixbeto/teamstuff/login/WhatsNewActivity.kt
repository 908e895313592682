/*
 * Loads the update messages, shows them in a paged carousel with page indicators, and drives one
 * "got it" button through it. onCreate binds the button before setupCarousel, so the button's
 * starting look (neutral text, clear background when there are several pages) is in place before
 * the page listener can change it. Each tap moves one page forward; on the last page it calls
 * updateAppVersion on the preferences and navigates away. The page listener calls
 * animateGotItButton only when the last-page state flips, fading the button between its neutral
 * look and its filled look.
 */
package com.ixbeto.teamstuff.login

import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Build
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.ViewPagerIndicator
import com.ixbeto.teamstuff.ui.adapter.TipPagerAdapter
import com.ixbeto.teamstuff.util.ActivityNavigator
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.LoginHelper
import com.ixbeto.teamstuff.util.Preferences
import com.ixbeto.teamstuff.animation.pager.transformer.TipPageTransformer
import java.util.Date

/**
 * Shows the update messages in a paged carousel
 */
class WhatsNewActivity : AppCompatActivity() {

    val userPreferences by lazy { Preferences.getInstance(this) }
    lateinit var updateMessages: ArrayList<TipPagerAdapter.TipItem>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_whats_new)

        updateMessages = LoginHelper.fetchUpdateMessages(this)
        bindGotItButton(updateMessages)
        setupCarousel(updateMessages)

    }

    override fun onResume() {
        super.onResume()
        // The quick tips date is set on every resume, not only the first time the screen is shown.
        Preferences.getInstance(this).quickTipsDate = Date()
        AnalyticsTracker.trackScreen("What's New", this)
    }

    private fun finishActivity() {
        ActivityNavigator.navigate(this)
    }

    private fun animateGotItButton(atLastPage: Boolean) {
        // The colours and alphas swap with the direction. For atLastPage true, the text fades from
        // button_neutral_text to white and the background alpha goes 0 to 255. For false, both run
        // the other way.
        val activeTextColor = resources.getColor(if (atLastPage) R.color.white else R.color.button_neutral_text)
        val inactiveTextColor = resources.getColor(if (atLastPage) R.color.button_neutral_text else R.color.white)
        val activeBoxBackgroundAlpha = if (atLastPage) 0 else 255
        val inactiveBoxBackgroundAlpha = if (atLastPage) 255 else 0

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            val fadeColors: ValueAnimator
            val fadeBoxColors: ObjectAnimator

            //Animate the text color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // ofArgb needs API 21. Older versions use ofInt with an ArgbEvaluator so the
                // colour blends channel by channel, not as one raw integer.
                fadeColors = ValueAnimator.ofArgb(inactiveTextColor, activeTextColor)
                fadeColors.addUpdateListener { animation -> findViewById<TRTextView>(R.id.gotItBtn).setTextColor(animation.animatedValue as Int) }
            } else {
                fadeColors = ValueAnimator.ofInt(inactiveTextColor, activeTextColor)
                fadeColors.setEvaluator(ArgbEvaluator())
                fadeColors.addUpdateListener { animation -> findViewById<TRTextView>(R.id.gotItBtn).setTextColor(animation.animatedValue as Int) }
            }

            fadeBoxColors = ObjectAnimator.ofInt(findViewById<TRTextView>(R.id.gotItBtn).background,
                    "alpha",
                    activeBoxBackgroundAlpha,
                    inactiveBoxBackgroundAlpha)

            val animationSetTextAndBox = AnimatorSet()
            animationSetTextAndBox.play(fadeColors).with(fadeBoxColors)
            animationSetTextAndBox.start()
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // Without animators, the button jumps straight to the end state the animation would
            // reach.
            findViewById<TRTextView>(R.id.gotItBtn).setTextColor(activeTextColor)
            findViewById<TRTextView>(R.id.gotItBtn).background.setAlpha(inactiveBoxBackgroundAlpha)
        }
    }

    private fun bindGotItButton(tipItems: List<TipPagerAdapter.TipItem>) {
        //If there is more than one page, make the button transparent at the start
        if (tipItems.size > 1) {
            // With a single page the layout's own button look is kept, since that page is already
            // the last one.
            findViewById<TRTextView>(R.id.gotItBtn).setTextColor(resources.getColor(R.color.button_neutral_text))
            findViewById<TRTextView>(R.id.gotItBtn).background.setAlpha(0)
        }

        findViewById<TRTextView>(R.id.gotItBtn).setOnClickListener {
            //Close the screen if we're on the last page, otherwise move to the next item
            if (findViewById<ViewPager>(R.id.carousel).currentItem ==
                    findViewById<ViewPager>(R.id.carousel).adapter!!.count - 1) {
                // For example, with 3 messages the last page is reached when currentItem is 2,
                // which equals count 3 minus 1.
                userPreferences.updateAppVersion()
                finishActivity()
            } else {
                findViewById<ViewPager>(R.id.carousel).currentItem =
                        findViewById<ViewPager>(R.id.carousel).currentItem + 1
            }
        }
    }

    private fun setupCarousel(updateMessages: ArrayList<TipPagerAdapter.TipItem>) {
        // A single message needs no page dots.
        if (updateMessages.size == 1) {
            findViewById<ViewPagerIndicator>(R.id.pageIndicators).visibility = View.GONE
        }

        //set the adapter
        if (findViewById<ViewPager>(R.id.carousel).adapter == null) {
            // An adapter already on the pager is left in place, not replaced.
            findViewById<ViewPager>(R.id.carousel).adapter = TipPagerAdapter(supportFragmentManager,
                    updateMessages,
                    R.layout.image_page_fragment)
        }

        //animate pager
        findViewById<ViewPager>(R.id.carousel).setPageTransformer(true, TipPageTransformer())
        // Keeps up to two pages on each side of the current one alive, so the transformer can
        // animate neighbours without rebuilding them.
        findViewById<ViewPager>(R.id.carousel).offscreenPageLimit = 2

        //update the button when it's at the last page
        if (updateMessages.size > 1) {
            findViewById<ViewPager>(R.id.carousel).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                // Starts false because the pager opens on page 0, and this listener is only added
                // when there is more than one page.
                private var isLastPage: Boolean = false

                override fun onPageSelected(position: Int) {
                    //Keep track of whether this is the last page so the button only animates when that changes
                    val toLastPage = position == findViewById<ViewPager>(R.id.carousel).adapter!!.count - 1

                    if (isLastPage != toLastPage) {
                        isLastPage = toLastPage
                        animateGotItButton(toLastPage)
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            })
        }

        //bind indicators
        findViewById<ViewPagerIndicator>(R.id.pageIndicators).setViewPager(findViewById<ViewPager>(R.id.carousel))
    }
}

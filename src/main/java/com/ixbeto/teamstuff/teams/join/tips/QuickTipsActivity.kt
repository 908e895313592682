/*
 * Shows a swipeable carousel of three tip pages, with a button that either moves to the next page
 * or closes the screen. onCreate builds the pager, wires the button and page indicator, and sets a
 * translated title. Each onResume stores the current time in Preferences. When the pager has more
 * than one page, the button starts with neutral text and a transparent background. A page-change
 * listener animates it to white text on an opaque background only when the selection moves onto or
 * off the last page.
 */
package com.ixbeto.teamstuff.teams.join.tips

import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Build
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.animation.pager.transformer.TipPageTransformer
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.ViewPagerIndicator
import com.ixbeto.teamstuff.ui.adapter.TipPagerAdapter
import com.ixbeto.teamstuff.util.Preferences
import java.util.Date

class QuickTipsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_tips)

        setupCarousel()
        setupGotItButton()
        setupPageIndicator()

        title = TranslationManager.getInstance(this).getString(R.string.quick_tips_title)
    }

    override fun onResume() {
        super.onResume()

        val preferences = Preferences.getInstance(this)
        // Records the time on every return to the foreground, not only when the activity is first
        // created.
        preferences.setQuickTipsDate(Date())
    }

    /**
     * Each item pairs an image with title and text string resources; the initial capacity of 3
     * matches the items added.
     */
    private fun createTipItems(): ArrayList<TipPagerAdapter.TipItem> {
        val items = ArrayList<TipPagerAdapter.TipItem>(3)

        items.add(TipPagerAdapter.TipItem(R.drawable.img_tour_1, R.string.quick_tips_title_1, textRes = R.string.quick_tips_text_1))
        items.add(TipPagerAdapter.TipItem(R.drawable.img_tour_2, R.string.quick_tips_title_2, textRes = R.string.quick_tips_text_2))
        items.add(TipPagerAdapter.TipItem(R.drawable.img_tour_3, R.string.quick_tips_title_3, textRes = R.string.quick_tips_text_3))

        return items
    }

    private fun setupCarousel() {
        val viewPager = findViewById<ViewPager>(R.id.carousel)

        val fragmentManager = supportFragmentManager
        val items = createTipItems()
        val pagerAdapter = TipPagerAdapter(fragmentManager, items, R.layout.quick_tips_page_fragment)

        viewPager.adapter = pagerAdapter

        // Passing true asks ViewPager to draw pages in reverse order while TipPageTransformer is
        // applied.
        findViewById<ViewPager>(R.id.carousel).setPageTransformer(true, TipPageTransformer())
        // With three pages and a limit of 2, every page stays created: from page 0, pages 1 and 2
        // are both kept.
        findViewById<ViewPager>(R.id.carousel).offscreenPageLimit = 2

        // A single-page carousel skips the neutral styling and the listener, so the button keeps
        // its layout appearance.
        if (findViewById<ViewPager>(R.id.carousel).adapter!!.count > 1) {
            findViewById<TRTextView>(R.id.gotItBtn).setTextColor(resources.getColor(R.color.button_neutral_text))
            val background = findViewById<TRTextView>(R.id.gotItBtn).background
            // Hiding the background at alpha 0 matches the fromAlpha that animateGotItButton uses
            // when heading to the last page.
            background.alpha = 0

            findViewById<ViewPager>(R.id.carousel).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

                // Tracks whether the last page is selected so the animation runs only on a change.
                // With count 3, going from page 0 to 1 leaves it false and skips the animation,
                // while going from 1 to 2 flips it to true.
                private var lastPageSelected = false

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) {
                    val lastPage = findViewById<ViewPager>(R.id.carousel).adapter!!.count - 1 == position
                    if (this.lastPageSelected != lastPage) {
                        this.lastPageSelected = lastPage
                        animateGotItButton(lastPage)
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })
        }
    }

    private fun setupPageIndicator() {
        val pageIndicator = findViewById<ViewPagerIndicator>(R.id.pageIndicators)
        pageIndicator.setViewPager(findViewById<ViewPager>(R.id.carousel))
    }

    private fun setupGotItButton() {
        findViewById<TRTextView>(R.id.gotItBtn).setOnClickListener {
            // Finishes when the current item equals the pager's child view count minus one.
            // Otherwise it advances one page, which fires onPageSelected above.
            if (findViewById<ViewPager>(R.id.carousel).currentItem == findViewById<ViewPager>(R.id.carousel).childCount - 1) {
                finish()
                // This is called right after finish so that the fade and slide apply to this
                // screen's exit.
                overridePendingTransition(R.anim.fade_in, R.anim.slide_out_to_bottom)
            } else {
                findViewById<ViewPager>(R.id.carousel).currentItem = findViewById<ViewPager>(R.id.carousel).currentItem + 1
            }
        }
    }

    private fun animateGotItButton(lastPage: Boolean) {
        // Start and end values swap with direction: toward the last page, text goes from neutral
        // to white and background alpha from 0 to 255; leaving the last page reverses both.
        val destTextCol = resources.getColor(if (lastPage) R.color.white else R.color.button_neutral_text)
        val startTextCol = resources.getColor(if (lastPage) R.color.button_neutral_text else R.color.white)
        val fromAlpha = if (lastPage) 0 else 255
        val toAlpha = if (lastPage) 255 else 0

        if(Build.VERSION.SDK_INT >= 11) {
            val gotItBtnAnimator: ValueAnimator
            if (Build.VERSION.SDK_INT >= 21) {
                // On API 21 and later, ofArgb blends each color channel separately.
                gotItBtnAnimator = ValueAnimator.ofArgb(startTextCol, destTextCol)
                gotItBtnAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        findViewById<TRTextView>(R.id.gotItBtn).setTextColor(animation.animatedValue as Int)
                    }
                })
            } else {
                //noinspection Range
                gotItBtnAnimator = ValueAnimator.ofInt(startTextCol, destTextCol)
                // Plain ofInt would step through the packed integer and show unrelated colors
                // midway, so ArgbEvaluator supplies per-channel blending.
                gotItBtnAnimator.setEvaluator(ArgbEvaluator())
                gotItBtnAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        findViewById<TRTextView>(R.id.gotItBtn).setTextColor(animation.animatedValue as Int)
                    }
                })
            }

            // Animates the background drawable's alpha through its setAlpha setter, by property
            // name.
            val backgroundAlphaAnimator = ObjectAnimator.ofInt(findViewById<TRTextView>(R.id.gotItBtn).background, "alpha", fromAlpha, toAlpha)

            val set = AnimatorSet()
            // Both animators start together and use the set's default duration.
            set.play(gotItBtnAnimator).with(backgroundAlphaAnimator)

            set.start()
        } else if (Build.VERSION.SDK_INT < 11) {
            // Before API 11, the final color and alpha are applied at once without animation.
            findViewById<TRTextView>(R.id.gotItBtn).setTextColor(destTextCol)
            findViewById<TRTextView>(R.id.gotItBtn).background.alpha = toAlpha
        }
    }
}

/*
 * Fades each page by its offset from centre (alpha 0.5 at position 0.5) and shifts it back a
 * quarter of its width so it trails the swipe; pages at or beyond one page away become invisible.
 */
package com.ixbeto.teamstuff.animation.pager.transformer

import android.support.v4.view.ViewPager
import android.view.View

/**
 * Fades the tip pages as they slide, and moves the page content a little slower than the page.
 */
class TipPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        if (position <= -1f || position >= 1f) {
            page.alpha = 0f
        } else {
            page.alpha = 1f - Math.abs(position)
            page.translationX = -position * page.width / 4f
        }
    }
}

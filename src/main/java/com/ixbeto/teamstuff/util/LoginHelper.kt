/*
 * Builds a fresh list of two what's-new pages on each call, in display order, with each page
 * naming its picture, title and body only by resource id.
 */
package com.ixbeto.teamstuff.util

import android.content.Context
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.ui.adapter.TipPagerAdapter

object LoginHelper {

    /**
     * The pages WhatsNewActivity shows after an update: this version's news, from the app's
     * (translatable) strings.
     */
    @JvmStatic
    fun fetchUpdateMessages(context: Context): ArrayList<TipPagerAdapter.TipItem> = arrayListOf(
        TipPagerAdapter.TipItem(R.drawable.whats_new_schedule, R.string.whats_new_schedule_title, textRes = R.string.whats_new_schedule_text),
        TipPagerAdapter.TipItem(R.drawable.whats_new_pro, R.string.whats_new_pro_title, textRes = R.string.whats_new_pro_text)
    )
}

/*
 * After each layout of a game row, sets its separator's layout height to the content view's
 * current height.
 */
package com.ixbeto.teamstuff.clubs.games

import android.view.View

internal class SeparatorHeightListener(private val holder: ClubGamesAdapter.GameViewHolder) : View.OnLayoutChangeListener {
    override fun onLayoutChange(view: View?, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
        holder.separator.layoutParams.height = holder.content.height
    }
}

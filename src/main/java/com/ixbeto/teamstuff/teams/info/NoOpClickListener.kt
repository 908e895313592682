/*
 * Shared dialog click listener whose onClick ignores every click, for buttons needing no action.
 */
package com.ixbeto.teamstuff.teams.info

import android.content.DialogInterface

internal object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}

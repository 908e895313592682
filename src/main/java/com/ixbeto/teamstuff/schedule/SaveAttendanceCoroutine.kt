/*
 * Saves one roster entry and reports the outcome in a Snackbar on the root layout. The update runs
 * through UpdateRosterEntryCoroutine on Dispatchers.Default, and this call suspends on await until
 * it finishes.
 */
package com.ixbeto.teamstuff.schedule

import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.model.RosterEntry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal class SaveAttendanceCoroutine(val activity: ScheduleActivity, val entry: RosterEntry) {

    suspend operator fun invoke(parent: CoroutineScope) {
        try {
            // The Snackbar calls that follow run after await returns, in the caller's context
            // rather than on Dispatchers.Default.
            val result = parent.async(Dispatchers.Default) {
                UpdateRosterEntryCoroutine(this@SaveAttendanceCoroutine).invoke(this)
            }.await()
            // A response that is not ok is turned into an exception, so it ends in the same
            // failure message as an error thrown during the call.
            if (!result.isOk()) throw Exception()
            Snackbar.make(activity.findViewById<CoordinatorLayout>(R.id.root), activity.lang.getString(R.string.attendance_saved), Snackbar.LENGTH_SHORT).show()
        } catch (se: Exception) {
            Snackbar.make(activity.findViewById<CoordinatorLayout>(R.id.root), activity.lang.getString(R.string.save_failed), Snackbar.LENGTH_SHORT).show()
        }
    }
}

// Written out: the view accessors kotlin-android-extensions generated for layout/item_schedule_sheet_past.
package kotlinx.android.synthetic.main.item_schedule_sheet_past.view

import android.view.View
import android.widget.TextView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.ui.TRTextView

/**
 * scoreGroup, scoreEditBtn, eventWinBanner and eventCancelled are typed View, so only View's API
 * is available on them without a cast.
 */
val View.scoreGroup: View get() = findViewById(R.id.scoreGroup)
val View.scoreEditBtn: View get() = findViewById(R.id.scoreEditBtn)
val View.scoreLabel: TextView get() = findViewById(R.id.scoreLabel)
val View.eventWinBanner: View get() = findViewById(R.id.eventWinBanner)
val View.eventTeamName: TextView get() = findViewById(R.id.eventTeamName)
val View.eventTeamOpposition: TRTextView get() = findViewById(R.id.eventTeamOpposition)
/**
 * activity_club_event has an Activity accessor for R.id.eventCancelled. This one searches only the
 * receiver row.
 */
val View.eventCancelled: View get() = findViewById(R.id.eventCancelled)
val View.timeAndLocation: TextView get() = findViewById(R.id.timeAndLocation)

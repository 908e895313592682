// Written out: the view accessors kotlin-android-extensions generated for layout/item_schedule_sheet_upcoming.
package kotlinx.android.synthetic.main.item_schedule_sheet_upcoming.view

import android.view.View
import android.widget.TextView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.view.EventHomeAwayIndicator

val View.navigationIcon: View get() = findViewById(R.id.navigationIcon)
/**
 * activity_club_event's Activity accessor also reads R.id.eventTime as a TextView. This View
 * version searches only the receiver and its descendants.
 */
val View.eventTime: TextView get() = findViewById(R.id.eventTime)
val View.eventDuration: TextView get() = findViewById(R.id.eventDuration)
val View.eventMeetTime: TRTextView get() = findViewById(R.id.eventMeetTime)
val View.upcomingEventTeamName: TextView get() = findViewById(R.id.upcomingEventTeamName)
val View.upcomingEventTeamOpposition: TRTextView get() = findViewById(R.id.upcomingEventTeamOpposition)
/**
 * The cancelled marker here uses R.id.upcomingEventCancelled, distinct from the past row's
 * R.id.eventCancelled, just as the team name and opposition carry the upcomingEvent prefix.
 */
val View.upcomingEventCancelled: View get() = findViewById(R.id.upcomingEventCancelled)
/**
 * The read throws ClassCastException unless the view under the id is an EventHomeAwayIndicator or
 * a subclass.
 */
val View.homeAwayIndicator: EventHomeAwayIndicator get() = findViewById(R.id.homeAwayIndicator)
val View.dutiesIcon: View get() = findViewById(R.id.dutiesIcon)
val View.eventLocationName: TextView get() = findViewById(R.id.eventLocationName)
val View.eventLocationAddress: TextView get() = findViewById(R.id.eventLocationAddress)

// Written out: the view accessors kotlin-android-extensions generated for layout/activity_club_event.
package kotlinx.android.synthetic.main.activity_club_event

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.ui.TRTextView

/**
 * Several other layouts' accessors also read R.id.recycler as a RecyclerView. The lookup goes by
 * id alone, so any of them returns whichever view with that id the current activity holds.
 */
val Activity.recycler: RecyclerView get() = findViewById(R.id.recycler)
/**
 * Typed as plain SwipeRefreshLayout, so the cast also succeeds for any subclass found under this
 * id.
 */
val Activity.ptrLayout: SwipeRefreshLayout get() = findViewById(R.id.ptrLayout)
val Activity.eventName: TextView get() = findViewById(R.id.eventName)
val Activity.eventDescription: TextView get() = findViewById(R.id.eventDescription)
val Activity.expandView: TRTextView get() = findViewById(R.id.expandView)
/**
 * eventCancelled and timeBanner are typed as plain View, so only View methods, such as visibility
 * changes, are available without a cast.
 */
val Activity.eventCancelled: View get() = findViewById(R.id.eventCancelled)
val Activity.timeBanner: View get() = findViewById(R.id.timeBanner)
val Activity.dateLarge: TextView get() = findViewById(R.id.dateLarge)
val Activity.dateSmall: TextView get() = findViewById(R.id.dateSmall)
val Activity.eventTime: TextView get() = findViewById(R.id.eventTime)
val Activity.eventTimeZoneBackground: View get() = findViewById(R.id.eventTimeZoneBackground)
val Activity.eventTimeZone: TextView get() = findViewById(R.id.eventTimeZone)

// Written out: the view accessors kotlin-android-extensions generated for layout/activity_schedule.
package kotlinx.android.synthetic.main.activity_schedule

import android.app.Activity
import android.support.design.widget.FloatingActionButton
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.schedule.CalendarView
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.view.ContextualNavbar
import com.ixbeto.teamstuff.ui.view.FabMenuCoordinator
import com.ixbeto.teamstuff.ui.view.ProStatusSwitcher

/**
 * toolbar, fader, fab and fabCoordinator read the same ids with the same types as the
 * activity_photos accessors, so either import works for them.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
/**
 * The read throws ClassCastException unless the view under R.id.appbar is a ContextualNavbar or a
 * subclass.
 */
val Activity.appbar: ContextualNavbar get() = findViewById(R.id.appbar)
val Activity.appbarTitle: TRTextView get() = findViewById(R.id.appbarTitle)
val Activity.proSwitcher: ProStatusSwitcher get() = findViewById(R.id.proSwitcher)
val Activity.calendarView: CalendarView get() = findViewById(R.id.calendarView)
/**
 * This layout's SwipeRefreshLayout is read under R.id.refreshIndicator, not R.id.ptrLayout as in
 * activity_club_event, so those ptrLayout accessors do not refer to it.
 */
val Activity.refreshIndicator: SwipeRefreshLayout get() = findViewById(R.id.refreshIndicator)
val Activity.scheduleList: RecyclerView get() = findViewById(R.id.scheduleList)
/**
 * bottomSheet is typed as plain View, so any sheet-specific behaviour has to be obtained
 * separately.
 */
val Activity.bottomSheet: View get() = findViewById(R.id.bottomSheet)
val Activity.fader: View get() = findViewById(R.id.fader)
val Activity.fabCoordinator: FabMenuCoordinator get() = findViewById(R.id.fabCoordinator)
val Activity.fab: FloatingActionButton get() = findViewById(R.id.fab)

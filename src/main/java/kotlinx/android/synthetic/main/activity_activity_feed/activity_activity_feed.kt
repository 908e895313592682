// Written out: the view accessors kotlin-android-extensions generated for layout/activity_activity_feed.
package kotlinx.android.synthetic.main.activity_activity_feed

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.widget.FrameLayout
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.ui.MultiSwipeRefreshLayout

/**
 * Each accessor runs findViewById again on every read and keeps no reference, so hold the result
 * in a local when you use it repeatedly. The lookup matches by id anywhere in the activity's
 * current content view, not just in this layout.
 */
val Activity.toolbar: Toolbar get() = findViewById<Toolbar>(R.id.toolbar)
val Activity.search: SearchView get() = findViewById<SearchView>(R.id.search)
val Activity.recycler: RecyclerView get() = findViewById<RecyclerView>(R.id.recycler)
/**
 * The activity_club_event accessors type this same id as SwipeRefreshLayout. This accessor throws
 * ClassCastException unless the view it finds is a MultiSwipeRefreshLayout.
 */
val Activity.ptrLayout: MultiSwipeRefreshLayout get() = findViewById<MultiSwipeRefreshLayout>(R.id.ptrLayout)
val Activity.todaySummaryInnerContainer: FrameLayout get() = findViewById<FrameLayout>(R.id.todaySummaryInnerContainer)
val Activity.todaySummaryOuterContainer: FrameLayout get() = findViewById<FrameLayout>(R.id.todaySummaryOuterContainer)

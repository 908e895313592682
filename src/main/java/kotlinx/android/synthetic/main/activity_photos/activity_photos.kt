// Written out: the view accessors kotlin-android-extensions generated for layout/activity_photos.
package kotlinx.android.synthetic.main.activity_photos

import android.app.Activity
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.View
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.ui.MultiSwipeRefreshLayout
import com.ixbeto.teamstuff.ui.view.FabMenuCoordinator

/**
 * toolbar, fabCoordinator, fab, fader, search and recycler share their ids and types with
 * accessors in other packages, such as activity_schedule's toolbar and fab, so either package's
 * version reads the same view. The choice of package matters only where the types differ, as with
 * ptrLayout.
 */
val Activity.toolbar: Toolbar get() = findViewById<Toolbar>(R.id.toolbar)
val Activity.fabCoordinator: FabMenuCoordinator get() = findViewById<FabMenuCoordinator>(R.id.fabCoordinator)
val Activity.fab: FloatingActionButton get() = findViewById<FloatingActionButton>(R.id.fab)
val Activity.fader: View get() = findViewById<View>(R.id.fader)
val Activity.search: SearchView get() = findViewById<SearchView>(R.id.search)
val Activity.recycler: RecyclerView get() = findViewById<RecyclerView>(R.id.recycler)
val Activity.ptrLayout: MultiSwipeRefreshLayout get() = findViewById<MultiSwipeRefreshLayout>(R.id.ptrLayout)

// Written out: the view accessors kotlin-android-extensions generated for layout/activity_pick_location.
package kotlinx.android.synthetic.main.activity_pick_location

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import com.ixbeto.teamstuff.R

/**
 * This is the support-library SearchView. A read throws ClassCastException if the view under this
 * id is the platform android.widget.SearchView.
 */
val Activity.locationSearchView: SearchView get() = findViewById(R.id.locationSearchView)
val Activity.locationRecycler: RecyclerView get() = findViewById(R.id.locationRecycler)

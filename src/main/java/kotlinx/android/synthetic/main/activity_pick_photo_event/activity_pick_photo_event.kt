// Written out: the view accessors kotlin-android-extensions generated for layout/activity_pick_photo_event.
package kotlinx.android.synthetic.main.activity_pick_photo_event

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.ui.TRTextView

val Activity.recycler: RecyclerView get() = findViewById<RecyclerView>(R.id.recycler)
val Activity.search: SearchView get() = findViewById<SearchView>(R.id.search)
/**
 * The cast fails unless the view under R.id.emptyText is a TRTextView or a subclass. recycler and
 * search read the same ids and types as the activity_photos accessors.
 */
val Activity.emptyText: TRTextView get() = findViewById<TRTextView>(R.id.emptyText)

// Written out: the view accessors kotlin-android-extensions generated for layout/fragment_team_info.
package kotlinx.android.synthetic.main.fragment_team_info.view

import android.support.v7.widget.RecyclerView
import android.view.View
import com.ixbeto.teamstuff.R

/**
 * Searches only inside the view it is called on, so from a fragment's root it cannot reach views
 * outside that root.
 */
val View.recycler: RecyclerView get() = findViewById(R.id.recycler)

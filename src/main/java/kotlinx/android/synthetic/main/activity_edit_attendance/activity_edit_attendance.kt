// Written out: the view accessors kotlin-android-extensions generated for layout/activity_edit_attendance.
package kotlinx.android.synthetic.main.activity_edit_attendance

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.ui.TRTextView

/**
 * The accessors come in four sets: coming, unconfirmed, not coming and rostered off. Each set has
 * a ViewGroup, a RecyclerView and a count TextView. The unconfirmed set's list id is
 * unknownBucket, not unconfirmedBucket.
 */
val Activity.comingGroup: ViewGroup get() = findViewById(R.id.comingGroup)
val Activity.unconfirmedGroup: ViewGroup get() = findViewById(R.id.unconfirmedGroup)
val Activity.notComingGroup: ViewGroup get() = findViewById(R.id.notComingGroup)
val Activity.rosteredOffGroup: ViewGroup get() = findViewById(R.id.rosteredOffGroup)
val Activity.comingBucket: RecyclerView get() = findViewById(R.id.comingBucket)
val Activity.unknownBucket: RecyclerView get() = findViewById(R.id.unknownBucket)
val Activity.notComingBucket: RecyclerView get() = findViewById(R.id.notComingBucket)
val Activity.rosteredOffBucket: RecyclerView get() = findViewById(R.id.rosteredOffBucket)
/**
 * The count views are typed TextView, so the cast accepts a TextView or any subclass, while
 * hintText requires a TRTextView.
 */
val Activity.comingCount: TextView get() = findViewById(R.id.comingCount)
val Activity.unconfirmedCount: TextView get() = findViewById(R.id.unconfirmedCount)
val Activity.notComingCount: TextView get() = findViewById(R.id.notComingCount)
val Activity.rosteredOffCount: TextView get() = findViewById(R.id.rosteredOffCount)
val Activity.hintText: TRTextView get() = findViewById(R.id.hintText)

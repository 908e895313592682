// Written out: the view accessors kotlin-android-extensions generated for layout/activity_upload_photo.
package kotlinx.android.synthetic.main.activity_upload_photo

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.ui.CircleItemPicker
import com.ixbeto.teamstuff.ui.TRTextView

val Activity.uploadingTitle: TRTextView get() = findViewById<TRTextView>(R.id.uploadingTitle)
val Activity.itemsUploaded: TRTextView get() = findViewById<TRTextView>(R.id.itemsUploaded)
val Activity.uploadingText: TRTextView get() = findViewById<TRTextView>(R.id.uploadingText)
/**
 * With the star projection, nothing typed by the picker's item parameter can be passed in, and
 * values read out come back only as its upper bound. activity_delete_schedule_events reads the
 * same id as CircleItemPicker<Team>, and erasure means neither cast checks the item type.
 */
val Activity.teamPicker: CircleItemPicker<*> get() = findViewById<CircleItemPicker<*>>(R.id.teamPicker)
val Activity.subheader: TRTextView get() = findViewById<TRTextView>(R.id.subheader)
val Activity.eventAddGroup: LinearLayout get() = findViewById<LinearLayout>(R.id.eventAddGroup)
val Activity.descriptionAddGroup: LinearLayout get() = findViewById<LinearLayout>(R.id.descriptionAddGroup)
/**
 * item_photos_end_of_list also has an accessor for R.id.proBadgeContainer. That one extends View,
 * not Activity, so it searches only inside the view it is called on, while this one searches the
 * whole activity.
 */
val Activity.proBadgeContainer: LinearLayout get() = findViewById<LinearLayout>(R.id.proBadgeContainer)
val Activity.uploadFinishedLink: TRTextView get() = findViewById<TRTextView>(R.id.uploadFinishedLink)
/**
 * photosRecycler uses its own id rather than the shared R.id.recycler.
 */
val Activity.photosRecycler: RecyclerView get() = findViewById<RecyclerView>(R.id.photosRecycler)
val Activity.photoCount: TextView get() = findViewById<TextView>(R.id.photoCount)
val Activity.photoSize: TextView get() = findViewById<TextView>(R.id.photoSize)
val Activity.eventAddTitle: TextView get() = findViewById<TextView>(R.id.eventAddTitle)
val Activity.eventAddDescription: TextView get() = findViewById<TextView>(R.id.eventAddDescription)
val Activity.descriptionAddTitle: TextView get() = findViewById<TextView>(R.id.descriptionAddTitle)
val Activity.descriptionAddDescription: TextView get() = findViewById<TextView>(R.id.descriptionAddDescription)
/**
 * scrollView shares its id and type with activity_team_profile's accessor.
 */
val Activity.scrollView: ScrollView get() = findViewById<ScrollView>(R.id.scrollView)

// Written out: the view accessors kotlin-android-extensions generated for layout/activity_delete_schedule_events.
package kotlinx.android.synthetic.main.activity_delete_schedule_events

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.model.Team
import com.ixbeto.teamstuff.ui.CircleItemPicker
import com.ixbeto.teamstuff.ui.TRTextView

val Activity.titleText: TRTextView get() = findViewById(R.id.titleText)
val Activity.startDateInput: TextView get() = findViewById(R.id.startDateInput)
val Activity.endDateInput: TextView get() = findViewById(R.id.endDateInput)
/**
 * Because of type erasure, the cast checks only CircleItemPicker. The Team argument is not
 * verified at runtime, so a picker holding other items fails later, at the point where a Team is
 * read. The activity_upload_photo accessors read the same id as CircleItemPicker<*>.
 */
val Activity.teamPicker: CircleItemPicker<Team> get() = findViewById(R.id.teamPicker)
val Activity.loadedEventsTray: View get() = findViewById(R.id.loadedEventsTray)
val Activity.eventsToBeDeletedConfirmation: TRTextView get() = findViewById(R.id.eventsToBeDeletedConfirmation)
val Activity.eventsToBeDeletedDates: TextView get() = findViewById(R.id.eventsToBeDeletedDates)

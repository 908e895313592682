// Written out: the view accessors kotlin-android-extensions generated for layout/item_edit_attendance_view.
package kotlinx.android.synthetic.main.item_edit_attendance_view.view

import android.view.View
import android.widget.TextView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.ui.image.ProfilePhotoView

/**
 * Call these on a row's root view. The search covers that view and its descendants only, so each
 * bound row gets its own profilePhoto, memberName and outOfAction.
 */
val View.profilePhoto: ProfilePhotoView get() = findViewById(R.id.profilePhoto)
val View.memberName: TextView get() = findViewById(R.id.memberName)
val View.outOfAction: View get() = findViewById(R.id.outOfAction)

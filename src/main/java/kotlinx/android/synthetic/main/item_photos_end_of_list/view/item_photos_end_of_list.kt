// Written out: the view accessors kotlin-android-extensions generated for layout/item_photos_end_of_list.
package kotlinx.android.synthetic.main.item_photos_end_of_list.view

import android.view.View
import android.widget.LinearLayout
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.ui.TRTextView

/**
 * Unlike activity_upload_photo's accessor for the same id, which searches the whole activity, this
 * one searches only the view it is called on and its descendants.
 */
val View.proBadgeContainer: LinearLayout get() = findViewById<LinearLayout>(R.id.proBadgeContainer)
val View.uploadLimitText: TRTextView get() = findViewById<TRTextView>(R.id.uploadLimitText)

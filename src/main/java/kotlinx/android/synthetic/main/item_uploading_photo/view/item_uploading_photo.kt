// Written out: the view accessors kotlin-android-extensions generated for layout/item_uploading_photo.
package kotlinx.android.synthetic.main.item_uploading_photo.view

import android.view.View
import android.widget.ProgressBar
import com.facebook.drawee.view.SimpleDraweeView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.ui.FontIconView
import com.ixbeto.teamstuff.ui.TRTextView

/**
 * Same id and type as item_photo_thumb's image accessor. Each searches only the row it is called
 * on.
 */
val View.image: SimpleDraweeView get() = findViewById<SimpleDraweeView>(R.id.image)
/**
 * errorText and errorIcon are separate lookups, so showing or hiding both repeats findViewById
 * twice in the receiver.
 */
val View.errorText: TRTextView get() = findViewById<TRTextView>(R.id.errorText)
val View.errorIcon: FontIconView get() = findViewById<FontIconView>(R.id.errorIcon)
val View.progress: ProgressBar get() = findViewById<ProgressBar>(R.id.progress)

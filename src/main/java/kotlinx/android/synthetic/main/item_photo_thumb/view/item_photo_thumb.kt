// Written out: the view accessors kotlin-android-extensions generated for layout/item_photo_thumb.
package kotlinx.android.synthetic.main.item_photo_thumb.view

import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.ui.FontIconView

/**
 * item_uploading_photo's accessor also reads R.id.image as a SimpleDraweeView. Both extend View
 * and search only the receiver's subtree, so whichever is imported returns the image of the row it
 * is called on.
 */
val View.image: SimpleDraweeView get() = findViewById<SimpleDraweeView>(R.id.image)
val View.itemPhotoThumbIconOverlay: FontIconView get() = findViewById<FontIconView>(R.id.itemPhotoThumbIconOverlay)
val View.selectionIndicator: FontIconView get() = findViewById<FontIconView>(R.id.selectionIndicator)
val View.textOverlay: TextView get() = findViewById<TextView>(R.id.textOverlay)

// Written out: the view accessors kotlin-android-extensions generated for layout/activity_photo_detail.
package kotlinx.android.synthetic.main.activity_photo_detail

import android.app.Activity
import android.widget.FrameLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.ui.TREditText

/**
 * Both inputs are typed TREditText. A read throws ClassCastException if the view under the id is
 * some other EditText.
 */
val Activity.titleInput: TREditText get() = findViewById<TREditText>(R.id.titleInput)
val Activity.descriptionInput: TREditText get() = findViewById<TREditText>(R.id.descriptionInput)
val Activity.draweeContainer: FrameLayout get() = findViewById<FrameLayout>(R.id.draweeContainer)
/**
 * Each read repeats the lookup, so code that configures the SimpleDraweeView in several steps
 * should keep one reference to it.
 */
val Activity.drawee: SimpleDraweeView get() = findViewById<SimpleDraweeView>(R.id.drawee)

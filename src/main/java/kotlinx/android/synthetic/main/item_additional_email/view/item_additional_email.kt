// Written out: the view accessors kotlin-android-extensions generated for layout/item_additional_email.
package kotlinx.android.synthetic.main.item_additional_email.view

import android.view.View
import android.widget.TextView
import android.widget.ViewSwitcher
import com.ixbeto.teamstuff.R

/**
 * All four reads end in !!, so calling them on a view that lacks these ids throws
 * NullPointerException. icon_switcher keeps the underscore of its id.
 */
val View.name: TextView get() = findViewById<TextView>(R.id.name)!!
val View.number: TextView get() = findViewById<TextView>(R.id.number)!!
val View.status: TextView get() = findViewById<TextView>(R.id.status)!!
val View.icon_switcher: ViewSwitcher get() = findViewById<ViewSwitcher>(R.id.icon_switcher)!!

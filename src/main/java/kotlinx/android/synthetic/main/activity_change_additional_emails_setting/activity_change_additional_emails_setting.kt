// Written out: the view accessors kotlin-android-extensions generated for layout/activity_change_additional_emails_setting.
package kotlinx.android.synthetic.main.activity_change_additional_emails_setting

import android.app.Activity
import android.widget.ListView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.ui.TRTextView

/**
 * The !! makes a read throw NullPointerException, instead of returning null, when R.id.emailList
 * is absent from the activity's current content view. The same holds for the two accessors below.
 */
val Activity.emailList: ListView get() = findViewById<ListView>(R.id.emailList)!!
val Activity.add: TRTextView get() = findViewById<TRTextView>(R.id.add)!!
val Activity.additionalEmailChange: TRTextView get() = findViewById<TRTextView>(R.id.additionalEmailChange)!!

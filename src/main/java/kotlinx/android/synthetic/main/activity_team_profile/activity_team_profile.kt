// Written out: the view accessors kotlin-android-extensions generated for layout/activity_team_profile.
package kotlinx.android.synthetic.main.activity_team_profile

import android.app.Activity
import android.support.v7.widget.GridLayout
import android.widget.FrameLayout
import android.widget.ScrollView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.ui.AnimatedSuccessButton
import com.ixbeto.teamstuff.ui.TRTextView

/**
 * The cast fails unless the view under R.id.nextBtn is an AnimatedSuccessButton or a subclass.
 */
val Activity.nextBtn: AnimatedSuccessButton get() = findViewById(R.id.nextBtn)
val Activity.gridLayout: GridLayout get() = findViewById(R.id.gridLayout)
val Activity.confirmationText: TRTextView get() = findViewById(R.id.confirmationText)
val Activity.fragmentContainer: FrameLayout get() = findViewById(R.id.fragmentContainer)
/**
 * The activity_upload_photo accessors read the same id as a ScrollView. Both look up by id alone
 * in the current activity.
 */
val Activity.scrollView: ScrollView get() = findViewById(R.id.scrollView)

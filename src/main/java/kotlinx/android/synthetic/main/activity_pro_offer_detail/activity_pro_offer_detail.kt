// Written out: the view accessors kotlin-android-extensions generated for layout/activity_pro_offer_detail.
package kotlinx.android.synthetic.main.activity_pro_offer_detail

import android.app.Activity
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.view.ProgressArc

/**
 * Every accessor here ends in !!, so a read throws NullPointerException when its id is missing
 * from the activity's current content view. main_content keeps the underscore because each
 * accessor is named exactly after its id.
 */
val Activity.main_content: FrameLayout get() = findViewById<FrameLayout>(R.id.main_content)!!
val Activity.proTrialTitle: TRTextView get() = findViewById<TRTextView>(R.id.proTrialTitle)!!
val Activity.arcProgress: ProgressArc get() = findViewById<ProgressArc>(R.id.arcProgress)!!
val Activity.arcProgressTextGroup: LinearLayout get() = findViewById<LinearLayout>(R.id.arcProgressTextGroup)!!
val Activity.proTrialActivatedConfirmationGroup: LinearLayout get() = findViewById<LinearLayout>(R.id.proTrialActivatedConfirmationGroup)!!
val Activity.proTrialActivatedSubtitle: TRTextView get() = findViewById<TRTextView>(R.id.proTrialActivatedSubtitle)!!
val Activity.proTrialActivatedWelcomeTextGroup: LinearLayout get() = findViewById<LinearLayout>(R.id.proTrialActivatedWelcomeTextGroup)!!
/**
 * doMoreText, seeMoreText and shareMoreText are three independent lookups. Code that styles all
 * three in turn walks the view hierarchy three times per pass.
 */
val Activity.doMoreText: TRTextView get() = findViewById<TRTextView>(R.id.doMoreText)!!
val Activity.seeMoreText: TRTextView get() = findViewById<TRTextView>(R.id.seeMoreText)!!
val Activity.shareMoreText: TRTextView get() = findViewById<TRTextView>(R.id.shareMoreText)!!
val Activity.proTrialInfoPanel: LinearLayout get() = findViewById<LinearLayout>(R.id.proTrialInfoPanel)!!
/**
 * continueBtn is typed TRTextView, not Button, so its click listener is set through the View API
 * it inherits.
 */
val Activity.continueBtn: TRTextView get() = findViewById<TRTextView>(R.id.continueBtn)!!

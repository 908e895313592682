// Written out: the view accessors kotlin-android-extensions generated for layout/item_schedule_sheet_header.
package kotlinx.android.synthetic.main.item_schedule_sheet_header.view

import android.view.View
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.ui.TRTextView

/**
 * Both labels are TRTextViews found inside the receiver. Each read repeats the search, so keep a
 * reference when one is set more than once per bind.
 */
val View.numEventsLabel: TRTextView get() = findViewById(R.id.numEventsLabel)
val View.showAll: TRTextView get() = findViewById(R.id.showAll)

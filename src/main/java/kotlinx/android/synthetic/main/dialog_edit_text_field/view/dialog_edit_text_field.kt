// Written out: the view accessors kotlin-android-extensions generated for layout/dialog_edit_text_field.
package kotlinx.android.synthetic.main.dialog_edit_text_field.view

import android.view.View
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.ui.TREditText

/**
 * Extends View, so the search covers only the receiver and its descendants. The !! throws
 * NullPointerException when the id is absent there.
 */
val View.inputField: TREditText get() = findViewById<TREditText>(R.id.inputField)!!

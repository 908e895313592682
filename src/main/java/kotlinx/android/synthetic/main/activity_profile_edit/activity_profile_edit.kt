// Written out: the view accessors kotlin-android-extensions generated for layout/activity_profile_edit.
package kotlinx.android.synthetic.main.activity_profile_edit

import android.app.Activity
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.ui.TREditText
import com.ixbeto.teamstuff.ui.TRTextView

/**
 * Apart from the two TRTextView labels, every accessor here is a TREditText. Each read repeats
 * findViewById, so a save routine that reads all ten inputs once performs ten hierarchy searches.
 */
val Activity.aboutSectionHeader: TRTextView get() = findViewById<TRTextView>(R.id.aboutSectionHeader)
val Activity.dobInput: TREditText get() = findViewById<TREditText>(R.id.dobInput)
val Activity.dobSubLabel: TRTextView get() = findViewById<TRTextView>(R.id.dobSubLabel)
val Activity.nameInput: TREditText get() = findViewById<TREditText>(R.id.nameInput)
val Activity.fullNameInput: TREditText get() = findViewById<TREditText>(R.id.fullNameInput)
/**
 * The email input is named emailField, not emailInput, because the accessor follows its id
 * R.id.emailField exactly.
 */
val Activity.emailField: TREditText get() = findViewById<TREditText>(R.id.emailField)
val Activity.phoneInput: TREditText get() = findViewById<TREditText>(R.id.phoneInput)
val Activity.otherContactNameInput: TREditText get() = findViewById<TREditText>(R.id.otherContactNameInput)
val Activity.otherContactPhoneInput: TREditText get() = findViewById<TREditText>(R.id.otherContactPhoneInput)
val Activity.doctorInput: TREditText get() = findViewById<TREditText>(R.id.doctorInput)
val Activity.doctorPhoneInput: TREditText get() = findViewById<TREditText>(R.id.doctorPhoneInput)
/**
 * The medical field is an ordinary TREditText lookup like the others; nothing here limits or
 * checks what it holds.
 */
val Activity.medicalInfoInput: TREditText get() = findViewById<TREditText>(R.id.medicalInfoInput)

// Written out: the view accessors kotlin-android-extensions generated for layout/activity_team_profile_edit.
package kotlinx.android.synthetic.main.activity_team_profile_edit

import android.app.Activity
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.ui.TREditText
import com.ixbeto.teamstuff.ui.TRTextView

/**
 * memberNameLabel is a TRTextView, while the four fields below are TREditText. Each read searches
 * the activity's current content view again, so hold a reference when you read a field's text and
 * then set it.
 */
val Activity.memberNameLabel: TRTextView get() = findViewById(R.id.memberNameLabel)
val Activity.teamPlayerNameInput: TREditText get() = findViewById(R.id.teamPlayerNameInput)
val Activity.playerNumberInput: TREditText get() = findViewById(R.id.playerNumberInput)
val Activity.positionInput: TREditText get() = findViewById(R.id.positionInput)
val Activity.playerNoteInput: TREditText get() = findViewById(R.id.playerNoteInput)

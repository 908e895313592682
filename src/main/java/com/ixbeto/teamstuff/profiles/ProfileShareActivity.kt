/*
 * Lets the user send an invitation that either shares a member profile or transfers it to another
 * e-mail address, with the mode chosen by a boolean intent extra. Callers build the launch intent
 * with the companion builders. onCreate fills the form texts from ProfileStrings and lang, and any
 * edit to the e-mail field shows the complete menu item. Choosing that item runs
 * startSaveCoroutine, which validates the address, calls MemberProfileService off the main thread
 * and, on success, switches the ViewSwitcher to a confirmation page whose buttons finish with
 * RESULT_OK. The contacts icon starts a permission request, onRequestPermissionsResult opens the
 * e-mail picker, and onActivityResult copies the picked address into the field.
 */
package com.ixbeto.teamstuff.profiles

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.ActionBar
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ScrollView
import android.widget.ViewSwitcher
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.model.Member
import com.ixbeto.teamstuff.service.request.MemberShareProfileRequest
import com.ixbeto.teamstuff.service.resources.MemberProfileService
import com.ixbeto.teamstuff.ui.AnimatedSuccessButton
import com.ixbeto.teamstuff.ui.FontIconView
import com.ixbeto.teamstuff.ui.TREditText
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.ToastHelper
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog
import com.ixbeto.teamstuff.ui.listener.DebouncedTextWatcher
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.ContactPicker
import com.ixbeto.teamstuff.util.KeyboardUtils
import com.ixbeto.teamstuff.util.PermissionHelper
import com.ixbeto.teamstuff.util.Preferences
import com.ixbeto.teamstuff.util.TextHelper
import com.ixbeto.teamstuff.util.launchCoroutine
import com.ixbeto.teamstuff.util.runThenTrue
import com.ixbeto.teamstuff.util.sendHitInContext
import com.ixbeto.teamstuff.util.ViewHelpers
import com.ixbeto.teamstuff.util.setVisibleOrGone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class ProfileShareActivity : AppCompatActivity() {
    /**
     * Controls whether onPrepareOptionsMenu shows the complete item. It starts false, so the item
     * stays hidden until the field is edited. Change it only through setCompleteEnabled so the
     * menu is rebuilt.
     */
    private var completeEnabled: Boolean = false

    private val profileInfo by lazy { intent.getParcelableExtra<Member>(profileDataExtraKey) }
    /**
     * The signed-in e-mail is used when the extra is missing or null. buildIntent never sets this
     * extra, so it always takes the fallback.
     */
    private val ownerEmail by lazy { intent.getStringExtra(emailExtraKey) ?: Preferences.getInstance(this).credentials.email }
    /**
     * A missing extra defaults to true, which is share mode. False means transfer, and the save
     * request sends the negated value.
     */
    private val shareProfileOnly by lazy { intent.getBooleanExtra(shareModeExtraKey, true) }
    private val lang by lazy { TranslationManager.getInstance(this) }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val actionBar = supportActionBar
        menuInflater.inflate(R.menu.share_action_menu, menu)
        // Showing home as up makes the home button deliver android.R.id.home, which
        // onOptionsItemSelected handles by finishing.
        actionBar!!.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME or ActionBar.DISPLAY_HOME_AS_UP or ActionBar.DISPLAY_SHOW_TITLE)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // This runs again after every invalidateOptionsMenu call, so each change to
        // completeEnabled becomes visible here.
        menu?.findItem(R.id.action_complete)?.isVisible = completeEnabled
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> runThenTrue { finish() }
            R.id.action_complete -> runThenTrue { startSaveCoroutine() }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_profile)
        title = ProfileStrings.INSTANCE.getAddOrTransferText(shareProfileOnly, lang)
        populateViews()
    }

    private fun populateViews() {
        findViewById<TRTextView>(R.id.shareProfileHeader).text = lang.getString(ProfileStrings.INSTANCE.getTitleResource(shareProfileOnly), profileInfo.nameOrNickname)

        findViewById<TRTextView>(R.id.shareProfileSubheader).text = ProfileStrings.INSTANCE.getSubtitleText(shareProfileOnly, lang)
        findViewById<TRTextView>(R.id.emailLabel).text = ProfileStrings.INSTANCE.getEmailLabel(shareProfileOnly, lang)

        // Transfer mode reads ownerEmail, which buildIntentWithEmail puts in the intent (else the signed-in e-mail).
        if (!shareProfileOnly) {
            findViewById<TRTextView>(R.id.transferFromProfileEmail).setVisibleOrGone(true)
            findViewById<TRTextView>(R.id.transferFromProfileEmail).text = SpannableString(lang.getString(R.string.transfer_from_email, ownerEmail)).apply { setSpan(RelativeSizeSpan(.8f), this.length - ownerEmail.length, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        }

        findViewById<TREditText>(R.id.shareProfileEmailInput).apply {
            // The watcher is stored in tag so that a repeated populateViews call does not attach a
            // second listener.
            if (tag == null) {
                tag = object : DebouncedTextWatcher() {
                    override fun afterTextChanged(s: Editable) {
                        // Any text change enables the complete item. The address is only checked
                        // when saving, not on each keystroke.
                        onFormUpdated(null)
                        super.afterTextChanged(s)
                    }

                    override fun onTextDebounced(s: String) {}
                }.also { addTextChangedListener(it) }
            }
        }

        // The flow continues in onRequestPermissionsResult and then in onActivityResult.
        findViewById<FontIconView>(R.id.lookupContactsIcon).setOnClickListener { ContactPicker.INSTANCE.requestContactsPermission(this@ProfileShareActivity) }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen("Profile Share", this)
    }

    /**
     * A null message falls back to the generic invalid-address text. The text is set even when the
     * error is hidden. The field background switches between the error and normal drawables, and
     * the helper keeps the field's padding.
     */
    private fun showEmailError(showError: Boolean, message: String? = null) {
        findViewById<TRTextView>(R.id.shareProfileEmailError).setVisibleOrGone(showError)
        findViewById<TRTextView>(R.id.shareProfileEmailError).text = message ?: lang.getString(R.string.email_invalid_please)
        ViewHelpers.setBackgroundKeepPadding(findViewById<TREditText>(R.id.shareProfileEmailInput), if (showError) R.drawable.bg_white_rounded_error else R.drawable.edit_text_selector)
    }

    private fun showConfirmation(email: String) {
        // Moves from the form page to the confirmation page. It is reached only after a successful
        // save.
        findViewById<ViewSwitcher>(R.id.viewSwitcherContainer).showNext()

        findViewById<TRTextView>(R.id.shareProfileConfirmHeader).text = lang.getString(R.string.profile_confirm_title)
        findViewById<TRTextView>(R.id.shareProfileConfirmSubheader).text = lang.getString(ProfileStrings.INSTANCE.getConfirmSubtitleResource(shareProfileOnly), profileInfo.nameOrNickname)
        findViewById<TRTextView>(R.id.shareProfileConfirmEmail).text = email

        findViewById<AnimatedSuccessButton>(R.id.successIcon).showSuccess(object : AnimatedSuccessButton.SuccessAnimationListener {
            override fun onStart() {
                KeyboardUtils.hideKeyboard(this@ProfileShareActivity, findViewById<ScrollView>(R.id.scrollView))
                findViewById<ScrollView>(R.id.scrollView).scrollTo(0, 0)
            }

            override fun onEnd() {}
        })

        // Both the success icon and the go-to-profile link use this one handler, which logs a view
        // event and closes with RESULT_OK.
        val openProfile: (View) -> Unit = { _ ->
            AnalyticsTracker.newEventBuilder().setCategory("Profile").setAction("Profile Viewed").sendHitInContext(this@ProfileShareActivity)

            setResult(Activity.RESULT_OK)
            finish()
        }

        findViewById<AnimatedSuccessButton>(R.id.successIcon).setOnClickListener(openProfile)
        findViewById<TRTextView>(R.id.goToProfile).setOnClickListener(openProfile)
    }

    private fun startSaveCoroutine() = launchCoroutine {
        if (!validateEmail()) return@launchCoroutine

        // Hides the complete item while saving so the request cannot be sent twice. No failure
        // path turns it back on, so the user must edit the field again to retry.
        setCompleteEnabled(false)

        val progressDialog = AsyncProgressDialog(this@ProfileShareActivity).apply {
            setMessage(lang.getString(R.string.saving))
            show()
        }

        val email = findViewById<TREditText>(R.id.shareProfileEmailInput).text.toString()
        // The second argument is true only in transfer mode.
        val request = MemberShareProfileRequest(findViewById<TREditText>(R.id.shareProfileEmailInput).text.toString(), !shareProfileOnly)

        try {
            // The service call runs on Dispatchers.Default and is awaited, so the UI updates below
            // run only after it returns.
            val response = async(Dispatchers.Default) { MemberProfileService.createMemberProfileInvitation(this@ProfileShareActivity, profileInfo.id, request) }.await()

            if (response.isOkWithResult()) {
                showConfirmation(email)
                AnalyticsTracker.newEventBuilder().setCategory("Profile").setAction("Profile Shared").sendHitInContext(this@ProfileShareActivity)

            } else {
                ToastHelper.showShortToast(this@ProfileShareActivity, R.string.generic_error_message)
            }

        } catch (e: Exception) {
            // An exception from the call or from showConfirmation shows the same toast as a
            // response that is not ok.
            ToastHelper.showShortToast(this@ProfileShareActivity, R.string.generic_error_message)
        } finally {
            // Runs on success, failure and exception, so the dialog never stays open.
            progressDialog.dismiss()
        }
    }

    private fun setCompleteEnabled(enabled: Boolean) {
        completeEnabled = enabled
        invalidateOptionsMenu()
    }

    /**
     * The own-address check comes first so its specific message wins. For example, typing the
     * localized word for "me" fails there with your_email_invalid, even though it would also fail
     * the address-format check.
     */
    fun validateEmail(): Boolean {
        if (isOwnEmail(findViewById<TREditText>(R.id.shareProfileEmailInput).text.toString())) {
            showEmailError(true, lang.getString(R.string.your_email_invalid))
            return false
        }
        if (!TextHelper.isEmailAddress(findViewById<TREditText>(R.id.shareProfileEmailInput).text.toString())) {
            showEmailError(true)
            return false
        }
        showEmailError(false)
        return true
    }

    // The signed-in user's own address or the localized word for "me" both count as the user's own e-mail.
    private fun isOwnEmail(email: String?): Boolean {
        // The comparison with the stored credentials is exact and case-sensitive. Only the "me"
        // comparison below ignores case.
        return if (email != null && TextUtils.equals(email, Preferences.getInstance(this).credentials.email)) {
            true
        } else {
            TextUtils.equals(email!!.lowercase(), lang.getString(R.string.me).lowercase())
        }
    }

    /**
     * v is not read. Every call enables the complete item.
     */
    fun onFormUpdated(v: View?) {
        setCompleteEnabled(true)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Other request codes are ignored here.
        if (requestCode == 102) {
            if (PermissionHelper.anyGranted(grantResults)) {
                // anyGranted only needs one grant, so READ_CONTACTS is checked by itself before
                // opening the picker.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    ContactPicker.INSTANCE.openEmailPicker(this)
                }
            } else {
                ToastHelper.showShortToast(this, R.string.permission_not_granted)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled pick or any other request code is passed to the superclass.
        if (requestCode == contactsRequestCode && resultCode == RESULT_OK) {
            val contact = ContactPicker.INSTANCE.readPickedContact(this, data)
            findViewById<TREditText>(R.id.shareProfileEmailInput).setText(contact.email)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Both builders set the member and the mode. Only buildIntentWithEmail sets the owner e-mail
     * that transfer mode displays.
     */
    companion object IntentBuilder {
        private val contactsRequestCode = 1888

        val emailExtraKey = "EXTRA_PROFILE_EMAIL"
        val shareModeExtraKey = "EXTRA_SHARE_MODE"
        val profileDataExtraKey = "EXTRA_PROFILE_DATA"

        fun buildIntent(context: Context, member: Member, isShareProfileOnly: Boolean): Intent {
            val intent = Intent(context, ProfileShareActivity::class.java)
            intent.putExtra(profileDataExtraKey, member)
            intent.putExtra(shareModeExtraKey, isShareProfileOnly)
            return intent
        }

        fun buildIntentWithEmail(context: Context, member: Member, email: String?, isShareProfileOnly: Boolean): Intent {
            val intent = Intent(context, ProfileShareActivity::class.java)
            intent.putExtra(profileDataExtraKey, member)
            intent.putExtra(shareModeExtraKey, isShareProfileOnly)
            // A null email still leads ownerEmail to fall back to the signed-in address.
            intent.putExtra(emailExtraKey, email)
            return intent
        }
    }
}

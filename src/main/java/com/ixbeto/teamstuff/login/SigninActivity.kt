/*
 * Drives the sign-in screen. signIn, the terms-then-signUp path and requestPasswordReset each
 * check the fields, show the shared progress dialog, and dismiss it in their callback before they
 * show an error or move on. A successful sign-in and a successful sign-up both go through
 * completeLogin, which stores the session and credentials, registers any kept push token and opens
 * NewMemberActivity or MainActivity. All errors appear in one text view, which showError hides
 * when the message is null or empty. The terms are fetched off the main thread in a coroutine, and
 * their dialog calls signUp with the accepted version.
 */
package com.ixbeto.teamstuff.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.ixbeto.teamstuff.MainActivity
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.service.SessionManager
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback
import com.ixbeto.teamstuff.service.helper.TeamstuffService
import com.ixbeto.teamstuff.service.request.SignUpRequest
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.service.response.teamstuff.LoginResponse
import com.ixbeto.teamstuff.service.response.teamstuff.TeamstuffResponse
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog
import com.ixbeto.teamstuff.util.ActivityNavigator
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.Preferences
import com.ixbeto.teamstuff.util.sendHitInContext
import com.ixbeto.teamstuff.util.setVisibleOrGone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Sign-in with e-mail and password, sign-up (after accepting the current terms) and the
 * password-reset request. A signed-in member goes on through MainActivity; a new member (just
 * signed up, or without a nickname yet) goes to NewMemberActivity first.
 */
class SigninActivity : AppCompatActivity() {

    companion object {
        /** Boolean extra: the sign-in screen was opened because the server refused the session. */
        const val EXTRA_INVALID_LOGIN = "EXTRA_INVALID_LOGIN"

        /**
         * The intent carries no extras, so getBooleanExtra falls back to false and the
         * invalid-login note stays hidden.
         */
        fun newIntent(context: Context): Intent = Intent(context, SigninActivity::class.java)
    }

    private val lang by lazy { TranslationManager.getInstance(this) }
    private val progressDialog by lazy { AsyncProgressDialog(this) }
    /**
     * These custom getters look the view up on every access instead of holding a reference, so
     * they work only after setContentView in onCreate.
     */
    private val emailInput get() = findViewById<EditText>(R.id.signinEmailInput)
    private val passwordInput get() = findViewById<EditText>(R.id.signinPasswordInput)
    private val errorText get() = findViewById<TextView>(R.id.signinErrorText)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signin)
        // The e-mail survives a sign-out (Preferences.clearUserData keeps it).
        if (savedInstanceState == null) {
            // This is skipped on recreation, so the text the user had typed and the EditText
            // restored is not overwritten.
            emailInput.setText(Preferences.getInstance(this).getCredentials().email)
        }
        // The note shows only when the opener set EXTRA_INVALID_LOGIN to true; a missing extra
        // counts as false.
        findViewById<TextView>(R.id.invalidLoginNote).setVisibleOrGone(intent.getBooleanExtra(EXTRA_INVALID_LOGIN, false))
        findViewById<Button>(R.id.signinButton).setOnClickListener { signIn() }
        findViewById<Button>(R.id.signupButton).setOnClickListener { showTermsThenSignUp() }
        findViewById<Button>(R.id.forgotPasswordButton).setOnClickListener { requestPasswordReset() }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen("Sign In", this)
    }

    /**
     * The e-mail is trimmed, so an entry of only spaces counts as empty. The password is taken
     * exactly as typed.
     */
    private fun email() = emailInput.text.toString().trim()

    private fun password() = passwordInput.text.toString()

    private fun showError(message: String?) {
        errorText.text = message
        // A null or empty message hides the view, so showError(null) clears an earlier error.
        errorText.setVisibleOrGone(!message.isNullOrEmpty())
    }

    /** Both fields are needed to sign in or sign up. */
    private fun hasEmailAndPassword(): Boolean {
        // This shows the missing-fields message when either field is empty and clears any earlier
        // error when both are filled, so each attempt starts clean.
        val complete = email().isNotEmpty() && password().isNotEmpty()
        showError(if (complete) null else lang.getString(R.string.signin_missing_fields))
        return complete
    }

    fun signIn() {
        if (!hasEmailAndPassword()) return
        // The password is read once, before the request, so the stored credentials hold what was
        // sent even if the field changes while the request runs.
        val password = password()
        progressDialog.show()
        SessionManager.getInstance(this).login(this, email(), password, object : TeamstuffCallback<LoginResponse>(false) {
            override fun onSuccess(response: ServiceResponse<LoginResponse>) {
                progressDialog.dismiss()
                val result = response.result
                // A successful call can still carry no usable session: a missing result, a result
                // with errors, or a missing apiKey all count as a failed login.
                if (result == null || result.hasErrors() || result.apiKey == null) {
                    showError(lang.getString(R.string.login_failed))
                } else {
                    AnalyticsTracker.newEventBuilder().setCategory("Login").setAction("Sign In").sendHitInContext(this@SigninActivity)
                    // A member is new when the server reports them as not registered or their
                    // nickname is null or blank. For example, a registered member with a blank
                    // nickname still goes to NewMemberActivity.
                    completeLogin(result, password, !result.registered || result.nickname.isNullOrBlank())
                }
            }

            override fun onFailure(response: ServiceResponse<LoginResponse>) {
                progressDialog.dismiss()
                val error = response.error
                // A failure with no error object reads as busy. Otherwise, invalid credentials and
                // connection problems get their own messages before the generic one.
                showError(lang.getString(when {
                    error == null -> R.string.login_busy
                    error.invalidLogin -> R.string.login_invalid
                    error.connectionError -> R.string.login_connection_error
                    else -> R.string.login_failed
                }))
            }
        })
    }

    /**
     * Stores the session as SessionManager.refreshToken does, registers the kept push token and
     * goes on: new members to NewMemberActivity, the others through MainActivity, in a fresh task.
     */
    fun completeLogin(result: LoginResponse, password: String, newMember: Boolean) {
        SessionManager.setRequestingAuth(false)
        SessionManager.getInstance(this).setApiKey(result.apiKey)
        // The subscription end is stored as epoch milliseconds, or 0 when there is no subscription
        // or no end date.
        Preferences.getInstance(this).saveCredentials(result.getEmail(),
                password,
                result.apiKey,
                result.id,
                result.childIds,
                result.nickname,
                result.profilePhotoSmallUrl,
                result.calendarToken,
                result.proSubscription?.endAt?.time ?: 0L,
                result.tg)
        // The push token belongs to the install and may have come before this sign-in.
        Preferences.getInstance(this).gcmToken?.let { TeamstuffService.registerGcmId(applicationContext, it, object : TeamstuffCallback<Void>() {}) }
        val next = if (newMember) NewMemberActivity::class.java else MainActivity::class.java
        ActivityNavigator.navigateTo(this, Intent(this, next), false, true)
    }

    /** The current terms are shown first; accepting them signs up with their version. */
    fun showTermsThenSignUp() {
        // The fields are checked before the terms are fetched, so a missing e-mail or password
        // never brings up the terms.
        if (!hasEmailAndPassword()) return
        progressDialog.show()
        // A GlobalScope coroutine is not tied to the activity, so the checks after the fetch keep
        // it from touching a destroyed or finishing activity.
        GlobalScope.launch(Dispatchers.Main) {
            // The blocking fetch runs on the IO dispatcher, and the coroutine resumes on the main
            // thread with its result.
            val terms = withContext(Dispatchers.IO) { TeamstuffService.getTermsAndConditions(this@SigninActivity) }
            // A destroyed activity returns here, before its dialog is even dismissed.
            if (isDestroyed) return@launch
            progressDialog.dismiss()
            // A finishing activity still has its dialog dismissed, but it gets no error text and
            // no terms dialog.
            if (isFinishing) return@launch
            if (!terms.isOkWithResult) {
                showError(lang.getString(R.string.terms_unavailable))
                return@launch
            }
            AlertDialog.Builder(this@SigninActivity)
                    .setTitle(lang.getString(R.string.terms_and_conditions))
                    .setMessage(Html.fromHtml(terms.result.html ?: ""))
                    .setPositiveButton(lang.getString(R.string.terms_accept)) { _, _ -> signUp(terms.result.version) }
                    .setNegativeButton(lang.getString(R.string.cancel), null)
                    .show()
        }
    }

    /**
     * This sends the e-mail and password as they are typed at this moment; the fields were checked
     * before the terms were shown, but they are not checked again here.
     */
    fun signUp(acceptedTermsVersion: Int) {
        val password = password()
        progressDialog.show()
        // No nickname yet: NewMemberActivity asks for it next.
        TeamstuffService.signUp(this, SignUpRequest(email(), null, password, acceptedTermsVersion), object : TeamstuffCallback<LoginResponse>(false) {
            override fun onResponse(response: ServiceResponse<LoginResponse>) {
                progressDialog.dismiss()
                val result = response.result
                // The cases are tried in order: a usable session first, then the taken-address and
                // invalid-address flags in the result, then a connection error, and finally the
                // generic sign-up message. A successful sign-up always counts as a new member.
                when {
                    result != null && !result.hasErrors() && result.apiKey != null -> {
                        AnalyticsTracker.newEventBuilder().setCategory("Login").setAction("Sign Up").sendHitInContext(this@SigninActivity)
                        completeLogin(result, password, true)
                    }
                    result?.isEmailAddressTaken == true -> showError(lang.getString(R.string.signup_email_taken))
                    result?.isEmailAddressInvalid == true -> showError(lang.getString(R.string.signup_email_invalid))
                    response.error?.connectionError == true -> showError(lang.getString(R.string.login_connection_error))
                    else -> showError(lang.getString(R.string.signup_failed))
                }
            }
        })
    }

    fun requestPasswordReset() {
        // Only the e-mail is needed here; the password is ignored and hasEmailAndPassword is not
        // used.
        if (email().isEmpty()) {
            showError(lang.getString(R.string.password_reset_needs_email))
            return
        }
        progressDialog.show()
        TeamstuffService.requestPasswordReset(this, email(), object : TeamstuffCallback<TeamstuffResponse>(false) {
            override fun onResponse(response: ServiceResponse<TeamstuffResponse>) {
                progressDialog.dismiss()
                // Success needs no error and no errors in the result, so a null result with no
                // error still counts as sent.
                if (response.error == null && response.result?.hasErrors() != true) {
                    showError(null)
                    AlertDialog.Builder(this@SigninActivity)
                            .setMessage(lang.getString(R.string.password_reset_sent, email()))
                            .setPositiveButton(lang.getString(R.string.ok), null)
                            .show()
                } else {
                    showError(lang.getString(R.string.password_reset_failed))
                }
            }
        })
    }
}

/*
 * Lets the signed-in member change their password. onCreate reads the stored password and member
 * id from Preferences and closes the screen if either is missing. All three inputs share one
 * debounced watcher that refreshes the success icon and the enabled state of the complete action.
 * isFormValid checks the form locally; on submit, MemberService.updateMemberPassword is called,
 * and on success the new password is stored and the screen closes. A 422 status is reported as a
 * wrong old password.
 */
package com.ixbeto.teamstuff.settings.user;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TeamstuffMenuActivity;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.resources.MemberService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.ui.TREditText;
import com.ixbeto.teamstuff.ui.ToastHelper;
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog;
import com.ixbeto.teamstuff.ui.listener.DebouncedTextWatcher;
import com.ixbeto.teamstuff.util.Preferences;
import com.ixbeto.teamstuff.util.ViewHelpers;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ChangePasswordSettingActivity extends TeamstuffMenuActivity {
    public static final Companion Companion = new Companion(null);
    private static final String TAG = "ChangePasswordSettingActivity";
    /**
     * Copy of the stored password; the typed old password is compared with it locally before any
     * request is sent.
     */
    private String currentPassword;
    /**
     * Id of the member whose password is updated, taken from the stored credentials.
     */
    private String memberId;
    private HashMap viewCache;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        menuAvailable = false;
        super.onCreate(savedInstanceState);
        Preferences preferences = Preferences.getInstance(this);
        Intrinsics.checkExpressionValueIsNotNull(preferences, "Preferences.getPreferences(this)");
        this.currentPassword = preferences.getCredentials().password;
        preferences = Preferences.getInstance(this);
        Intrinsics.checkExpressionValueIsNotNull(preferences, "Preferences.getPreferences(this)");
        this.memberId = preferences.getCredentials().id;
        // Both values are needed for validation and for the request, so the screen closes before
        // any layout is set.
        if (this.currentPassword == null || this.memberId == null) {
            finish();
            return;
        }
        this.progressDialog = new AsyncProgressDialog(this);
        setContentView(R.layout.activity_change_password_setting);
        setupPasswordWatchers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Intrinsics.checkParameterIsNotNull(menu, "menu");
        getMenuInflater().inflate(R.menu.form_action_menu, menu);
        setTitle(this.lang.getString(R.string.change_password, new Object[0]));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return true;
        }
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Intrinsics.checkParameterIsNotNull(menu, "menu");
        MenuItem findItem = menu.findItem(R.id.action_complete);
        Intrinsics.checkExpressionValueIsNotNull(findItem, "menu.findItem(R.id.action_complete)");
        // The complete action is enabled only for a valid form; the watcher calls
        // supportInvalidateOptionsMenu so that this check runs again.
        findItem.setEnabled(isFormValid());
        return true;
    }

    /**
     * The form is valid when the new password has at least 6 characters, the old password matches
     * the stored one and the confirmation equals the new password. Example: with the old password
     * correct, new "abc123" and confirmation "abc123" gives true, while new "abc12" fails the
     * length check.
     */
    private final boolean isFormValid() {
        if (((TREditText) findCachedView(R.id.passwordNewInput)).length() >= 6) {
            TREditText passwordInput = (TREditText) findCachedView(R.id.passwordInput);
            Intrinsics.checkExpressionValueIsNotNull(passwordInput, "passwordInput");
            // TextUtils.equals treats two nulls as equal and one null as unequal, so it does not
            // throw.
            if (TextUtils.equals(passwordInput.getText().toString(), this.currentPassword)) {
                TREditText newPasswordInput = (TREditText) findCachedView(R.id.passwordNewInput);
                Intrinsics.checkExpressionValueIsNotNull(newPasswordInput, "passwordNewInput");
                String newPassword = newPasswordInput.getText().toString();
                TREditText confirmPasswordInput = (TREditText) findCachedView(R.id.passwordConfInput);
                Intrinsics.checkExpressionValueIsNotNull(confirmPasswordInput, "passwordConfInput");
                return TextUtils.equals(newPassword, confirmPasswordInput.getText().toString());
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        if (item.getItemId() != R.id.action_complete) {
            return super.onOptionsItemSelected(item);
        }
        if (!isFormValid()) {
            // Reports the first failed rule in order: length, then old password, then mismatch.
            // For example, a 5-character new password shows password_length even if the old
            // password is also wrong.
            ToastHelper.showShortToast(this, ((TREditText) findCachedView(R.id.passwordNewInput)).length() < 6 ? R.string.password_length : !TextUtils.equals(((TREditText) findCachedView(R.id.passwordInput)).getText().toString(), this.currentPassword) ? R.string.old_password_incorrect : R.string.password_not_match, new Object[0]);
        } else {
            this.progressDialog.setMessage(this.lang.getString(R.string.changing_password, new Object[0]));
            this.progressDialog.show();
            // Captured as a final local so the callback can store exactly the password that was
            // sent.
            final String newPassword = ((TREditText) findCachedView(R.id.passwordNewInput)).getText().toString();
            MemberService.updateMemberPassword(this, this.memberId, ((TREditText) findCachedView(R.id.passwordInput)).getText().toString(), newPassword, new TeamstuffCallback<Void>(false, 422) {
                @Override
                public void onSuccess(ServiceResponse<Void> response) {
                    Intrinsics.checkParameterIsNotNull(response, "response");
                    // The stored password is updated only after the server accepts the change, so
                    // later checks compare against the new value.
                    ChangePasswordSettingActivity.this.prefs.setPassword(newPassword);
                    ChangePasswordSettingActivity.this.finish();
                }

                @Override
                public void onFailure(ServiceResponse<Void> response) {
                    Intrinsics.checkParameterIsNotNull(response, "response");
                    // 422 means the server rejected the old password; any other failure status
                    // shows the generic message.
                    switch (response.statusCode) {
                        case 422:
                            ToastHelper.showShortToast(ChangePasswordSettingActivity.this, R.string.old_password_incorrect, new Object[0]);
                            return;
                        default:
                            ToastHelper.showShortToast(ChangePasswordSettingActivity.this, R.string.password_update_failed, new Object[0]);
                            return;
                    }
                }

                @Override
                public void onResponse(ServiceResponse<Void> response) {
                    Intrinsics.checkParameterIsNotNull(response, "response");
                    // Dismisses the dialog after the base handling, whatever the status, so it
                    // closes after both success and failure.
                    super.onResponse(response);
                    ChangePasswordSettingActivity.this.progressDialog.dismiss();
                }
            });
        }
        // Reached after a submit or a validation toast as well, so super also sees the complete
        // action.
        return super.onOptionsItemSelected(item);
    }

    private final void setupPasswordWatchers() {
        // One debounced watcher serves all three inputs, so a change in any field re-evaluates the
        // whole form.
        DebouncedTextWatcher textWatcher = new DebouncedTextWatcher() {
            @Override
            public void onTextDebounced(String text) {
                ImageView successIcon = (ImageView) ChangePasswordSettingActivity.this.findCachedView(R.id.successIcon);
                Intrinsics.checkExpressionValueIsNotNull(successIcon, "successIcon");
                successIcon.setVisibility(ChangePasswordSettingActivity.this.isFormValid() ? View.VISIBLE : View.GONE);
                // Leads to onPrepareOptionsMenu, which enables or disables the complete action to
                // match.
                ChangePasswordSettingActivity.this.supportInvalidateOptionsMenu();
            }
        };
        ViewHelpers.replaceTextWatcher((TREditText) findCachedView(R.id.passwordInput), textWatcher);
        ViewHelpers.replaceTextWatcher((TREditText) findCachedView(R.id.passwordConfInput), textWatcher);
        ViewHelpers.replaceTextWatcher((TREditText) findCachedView(R.id.passwordNewInput), textWatcher);
    }

    /**
     * Looks up views once per id. A null lookup is stored, but because a null hit falls through,
     * findViewById runs again on the next call.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(i, findViewById);
        return findViewById;
    }
}

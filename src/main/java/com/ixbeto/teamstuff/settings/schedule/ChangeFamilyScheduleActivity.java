/*
 * Edits the family schedule page's title. The current title comes from the saved-state bundle or
 * the intent extras and is shown in the text field. The complete action sends the edited text to
 * MemberService.setFamilyLabel for the signed-in member while a progress dialog is shown. On
 * success it clears the member-settings cache and closes; on failure it shows a toast and stays
 * open. The dialog is dismissed once any response arrives.
 */
package com.ixbeto.teamstuff.settings.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TeamstuffMenuActivity;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.service.HttpCacheService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.resources.MemberService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.ui.TREditText;
import com.ixbeto.teamstuff.ui.ToastHelper;
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog;
import com.ixbeto.teamstuff.util.Preferences;

import java.util.HashMap;

public final class ChangeFamilyScheduleActivity extends TeamstuffMenuActivity {

    /**
     * Exposes the extra key for callers that start this screen with a page name.
     */
    public static final Companion Companion = new Companion(null);
    private HashMap viewCache;

    private static final String TAG = "ChangeFamilyScheduleActivity";
    private static String scheduleExtraKey = "EXTRA_SCHEDULE_PAGE_NAME";
    private String pageName;

    @Override
    public void onCreate(Bundle bundle) {
        String string;
        menuAvailable = false;
        super.onCreate(bundle);
        // A restored state bundle is used when present; only when there is none are the intent
        // extras read.
        if (bundle == null) {
            Intent intent = getIntent();
            bundle = intent.getExtras();
        }
        // A missing bundle or a missing key gives an empty title rather than null.
        if (bundle == null || (string = bundle.getString(scheduleExtraKey)) == null) {
            string = "";
        }
        this.pageName = string;
        if (this.pageName == null) {
            finish();
            return;
        }
        // Created before any save can run, because savePageTitle shows it directly.
        progressDialog = new AsyncProgressDialog(this);
        setContentView(R.layout.activity_change_family_schedule);
        // Must come after setContentView, since the title field is found in the inflated layout.
        showPageName();
    }

    private final void showPageName() {
        ((TREditText) _$_findCachedViewById(R.id.pageTitleText)).setText(this.pageName);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar supportActionBar = getSupportActionBar();
        getMenuInflater().inflate(R.menu.form_action_menu, menu);
        // The screen title is set here, when the menu is built, rather than in onCreate.
        setTitle(lang.getString(R.string.family_schedule_page, new Object[0]));
        if (supportActionBar != null) {
            supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_complete) {
            TREditText pageTitleText = (TREditText) _$_findCachedViewById(R.id.pageTitleText);
            // The save runs asynchronously; the item is still passed to the base class below, so
            // for every item the return value comes from super.
            savePageTitle(pageTitleText.getText().toString());
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private final void savePageTitle(String pageTitle) {
        this.progressDialog.setMessage(lang.getString(R.string.saving_family_label, new Object[0]));
        this.progressDialog.show();
        Context context = this;
        Preferences prefs = this.prefs;
        // The member to update is the id in the stored credentials; the callback runs when the
        // request completes.
        MemberService.setFamilyLabel(context, prefs.getCredentials().id, pageTitle, new TeamstuffCallback<Member>(false, 422) {
            @Override
            public void onSuccess(ServiceResponse<Member> response) {
                // Removes cached member-settings responses so they are not served from cache after
                // the change.
                HttpCacheService.clearByTag(ChangeFamilyScheduleActivity.this, HttpCacheService.CACHE_TAG_MEMBER_SETTINGS);
                ChangeFamilyScheduleActivity.this.finish();
            }

            @Override
            public void onFailure(ServiceResponse<Member> response) {
                // The screen stays open on failure, so the same text can be saved again.
                ToastHelper.showShortToast(ChangeFamilyScheduleActivity.this, R.string.save_failed, new Object[0]);
            }

            @Override
            public void onResponse(ServiceResponse<Member> response) {
                // After the base handling, the dialog is dismissed for every response, whether it
                // succeeded or failed.
                super.onResponse(response);
                ChangeFamilyScheduleActivity.this.progressDialog.dismiss();
            }
        });
    }

    /**
     * Looks up a view by id once and remembers it; a stored null counts as a miss, so the next
     * call searches again.
     */
    public View _$_findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getScheduleExtraKey() {
            return ChangeFamilyScheduleActivity.scheduleExtraKey;
        }
    }
}

/*
 * Lists the available translation packs by name, lets the user pick one and applies it. onCreate
 * starts loader 18 and registers the progress dialog and this activity with loaderCallbackHandler
 * for that id; onLoadFinished hands the loader result to that handler. A result arriving in
 * onLoadComplete is sorted and bound to a LanguageAdapter, with the current language preselected.
 * Tapping a row only moves the adapter's selection. The complete action runs selectTranslation,
 * which downloads the pack and stores the choice on the member in parallel, then applyTranslation
 * opens SettingsActivity and closes this screen.
 */
package com.ixbeto.teamstuff.settings.user;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TeamstuffMenuActivity;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.event.LoadingStateManager;
import com.ixbeto.teamstuff.event.TranslationsLoader;
import com.ixbeto.teamstuff.model.Translation;
import com.ixbeto.teamstuff.service.helper.ParallelJobTask;
import com.ixbeto.teamstuff.service.resources.MemberService;
import com.ixbeto.teamstuff.service.resources.TranslationService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.settings.SettingsActivity;
import com.ixbeto.teamstuff.ui.LinearListView;
import com.ixbeto.teamstuff.ui.ToastHelper;
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog;
import com.ixbeto.teamstuff.util.ActivityNavigator;
import com.ixbeto.teamstuff.util.Preferences;

import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChangeLanguageSettingActivity extends TeamstuffMenuActivity implements
        LoaderManager.LoaderCallbacks, Loader.OnLoadCompleteListener {

    /**
     * Stays null until the language list has loaded; onOptionsItemSelected checks for that before
     * reading a selection.
     */
    private LanguageAdapter adapter;
    /**
     * Created lazily by findCachedView; maps a view id to the view found for it.
     */
    private HashMap viewCache;

    /**
     * Holds the sorted translations and the index of the chosen row. Taps change only this
     * in-memory index, and nothing is saved until the complete action reads it.
     */
    public final class LanguageAdapter extends BaseAdapter {
        private final List<Translation> languageList;
        /**
         * -1 means no row is selected; hasSelection and getSelectedTranslation depend on this
         * value.
         */
        private int selectedIndex;

        public LanguageAdapter(List<? extends Translation> languageList, int selectedIndex) {
            Intrinsics.checkParameterIsNotNull(languageList, "languageList");
            this.languageList = (List<Translation>) languageList;
            this.selectedIndex = selectedIndex;
        }

        public final void setSelectedIndex(int index) {
            this.selectedIndex = index;
        }

        @Override
        public Object getItem(int i) {
            return getTranslation(i);
        }

        @Override
        public long getItemId(int i) {
            // Rows have no own ids, so the position doubles as the id.
            return i;
        }

        @Override
        public int getCount() {
            return languageList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is passed in and otherwise inflates
            // item_language_checkable without attaching it to parent.
            View view = convertView != null ? convertView : LayoutInflater.from(parent != null ? parent.getContext() : null).inflate(R.layout.item_language_checkable, parent, false);
            view.setSelected(selectedIndex == position);
            // Same background and text colour choice as ButtonStyleHelper, computed inline for the
            // selected and unselected rows.
            view.setBackgroundResource(selectedIndex == position ? R.drawable.button_success : R.drawable.bg_white_rounded);
            ((TextView) view.findViewById(R.id.name)).setTextColor(ContextCompat.getColor(ChangeLanguageSettingActivity.this, selectedIndex == position ? R.color.white : R.color.teamstuff_darkblue));
            TextView nameView = (TextView) view.findViewById(R.id.name);
            Intrinsics.checkExpressionValueIsNotNull(nameView, "view.name");
            Translation translation = getTranslation(position);
            nameView.setText(translation != null ? translation.name : null);
            // The listener captures this row's position; notifyDataSetChanged then redraws every
            // row, so the old selection loses its highlight.
            view.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public final void onClick(View clickedView) {
                    LanguageAdapter.this.setSelectedIndex(position);
                    LanguageAdapter.this.notifyDataSetChanged();
                }
            });
            return view;
        }

        public Translation getTranslation(int position) {
            return languageList.get(position);
        }

        public final boolean hasSelection() {
            return this.selectedIndex != -1;
        }

        /**
         * Call only when hasSelection is true; with selectedIndex -1, get(-1) throws
         * IndexOutOfBoundsException.
         */
        public final Translation getSelectedTranslation() {
            return languageList.get(this.selectedIndex);
        }
    }

    @Override
    public void onLoadComplete(Loader loader, Object result) {
        handleLanguageList(loader, (ServiceResponse) result);
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        forwardLoaderResult(loader, (ServiceResponse) result);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag already holds while the base class sets up.
        menuAvailable = false;
        super.onCreate(savedInstanceState);
        progressDialog = new AsyncProgressDialog(this);

        setContentView(R.layout.activity_change_language);
        // The dialog and this activity are registered for id 18 before initLoader, so a result
        // that is delivered at once still reaches them. The same id is used for addTarget,
        // addListener, initLoader and setLoadingState.
        this.loaderCallbackHandler.addTarget(18, progressDialog);
        LoadingStateManager loadingStateManager = this.loaderCallbackHandler;
        if (loadingStateManager != null) {
            loadingStateManager.addListener(18, this);
        }
        getSupportLoaderManager().initLoader(18, null, this);
        progressDialog.setMessage(lang.getString(R.string.loading, new Object[0]));
        this.loaderCallbackHandler.setLoadingState(18, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Intrinsics.checkParameterIsNotNull(menu, "menu");
        ActionBar actionBar = getSupportActionBar();
        // form_action_menu provides the action_complete item that onOptionsItemSelected reacts to.
        getMenuInflater().inflate(R.menu.form_action_menu, menu);
        setTitle(lang.getString(R.string.language, new Object[0]));
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        // Only the complete action triggers a change; every item, including this one, is still
        // passed to super.
        if (item.getItemId() == R.id.action_complete) {
            LanguageAdapter languageAdapter = this.adapter;
            // Does nothing if the list has not loaded yet or no row is selected, for example when
            // the current language was not in the list.
            if (languageAdapter != null && languageAdapter.hasSelection()) {
                LanguageAdapter languageAdapter2 = this.adapter;
                if (languageAdapter2 == null) {
                    Intrinsics.throwNpe();
                }
                selectTranslation(languageAdapter2.getSelectedTranslation());
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs up to two keyed jobs. registerJobs declares the keys, executeJobs starts the calls with
     * callback(key), and onResponse reads the results by key. For the default pack (id equal to
     * NO_ID), only the member job runs and lang is reset locally instead of downloading anything.
     */
    private final void selectTranslation(final Translation selected) {
        new ParallelJobTask() {
            private final String langTaskKey = "lang_task";
            private final String memberTaskKey = "member";

            @Override
            protected void registerJobs() {
                // Keys registered here must match those that executeJobs hands a callback; the
                // default pack registers only memberTaskKey.
                if (!Intrinsics.areEqual(selected.id, TranslationManager.NO_ID)) {
                    callback(langTaskKey);
                }
                callback(memberTaskKey);
            }

            @Override
            public void executeJobs() {
                // The dialog is shown when the jobs start and dismissed at the end of onResponse.
                progressDialog.setMessage(lang.getString(R.string.loading_translation, new Object[0]));
                progressDialog.show();
                if (!Intrinsics.areEqual(selected.id, TranslationManager.NO_ID)) {
                    TranslationService.getTranslation(ChangeLanguageSettingActivity.this, selected, callback(langTaskKey));
                } else {
                    // The default language has nothing to download, so lang is reset instead and
                    // no lang_task callback is used.
                    lang.reset();
                }
                // the default language is stored as no selected pack
                MemberService.setSelectedTranslationPackId(ChangeLanguageSettingActivity.this, prefs.getCredentials().id, !Intrinsics.areEqual(selected.id, TranslationManager.NO_ID) ? selected.id : null, callback(memberTaskKey));
            }

            @Override
            public void onResponse() {
                if (!Intrinsics.areEqual(selected.id, TranslationManager.NO_ID)) {
                    final ServiceResponse response = getResponse(langTaskKey);
                    // The IOException thrown by the response check or by saveTranslation leads to
                    // the same failure toast as a response that is not OK.
                    try {
                        Intrinsics.checkExpressionValueIsNotNull(response, "translationResponse");
                        if (response.isOkWithResult()) {
                            // The pack is saved before applyTranslation, which navigates away and
                            // finishes this activity.
                            lang.saveTranslation((Translation) response.result);
                            runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    // The message is built as "%s %s.", which joins the translated
                                    // translation_changed text, a space, the pack name and a full
                                    // stop.
                                    ToastHelper.showShortToast(ChangeLanguageSettingActivity.this, String.format("%s %s.", new Object[]{lang.getString(R.string.translation_changed, new Object[0]), ((Translation) response.result).name}));
                                }
                            });
                            ChangeLanguageSettingActivity changeLanguageSettingActivity = ChangeLanguageSettingActivity.this;
                            Object result = response.result;
                            Intrinsics.checkExpressionValueIsNotNull(result, "translationResponse.result");
                            changeLanguageSettingActivity.applyTranslation((Translation) result);
                        } else {
                            ToastHelper.showShortToast(ChangeLanguageSettingActivity.this, R.string.translation_load_failed, new Object[0]);
                        }
                    } catch (IOException e) {
                        ToastHelper.showShortToast(ChangeLanguageSettingActivity.this, R.string.translation_load_failed, new Object[0]);
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            // After lang.reset(), lang.translation is the pack that is now active,
                            // so its name is shown and applied.
                            ToastHelper.showShortToast(ChangeLanguageSettingActivity.this, String.format("%s %s.", new Object[]{lang.getString(R.string.translation_changed, new Object[0]), lang.translation.name}));
                        }
                    });
                    ChangeLanguageSettingActivity changeLanguageSettingActivity = ChangeLanguageSettingActivity.this;
                    Translation translation = lang.translation;
                    Intrinsics.checkExpressionValueIsNotNull(translation, "lang.translation");
                    changeLanguageSettingActivity.applyTranslation(translation);
                }
                // Runs on every branch, including failures, so the dialog never stays open after
                // the jobs end.
                progressDialog.dismiss();
            }
        }.execute();
    }

    /**
     * versionNum must be non-null; otherwise the null check throws IllegalStateException before
     * navigation. A JSONException from put is only printed, and navigation still happens.
     */
    private final void applyTranslation(Translation translation) {
        JSONObject translationInfo = new JSONObject();
        try {
            translationInfo.put("Name", translation.name);
            Long versionNum = translation.versionNum;
            Intrinsics.checkExpressionValueIsNotNull(versionNum, "translation.versionNum");
            translationInfo.put("Version", versionNum.longValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ActivityNavigator.navigateTo(this, SettingsActivity.class, false, true);
        // Finishing removes this screen once SettingsActivity has been opened.
        finish();
    }

    /**
     * Searches for the active language by id, and -1 stays when it is absent, so no row starts
     * selected. Example: for [A, B, C] with the active id equal to B's, next() returns B and
     * previousIndex() gives 1.
     */
    private final void populateLanguageList(List<? extends Translation> languageList) {
        ListIterator<? extends Translation> iterator = languageList.listIterator();
        int indexOf = -1;
        while (true) {
            if (!iterator.hasNext()) {
                break;
            } else if (Intrinsics.areEqual(iterator.next().id, lang.translation.id)) {
                // After next(), previousIndex() is the index of the element just returned.
                indexOf = iterator.previousIndex();
                break;
            }
        }
        this.adapter = new LanguageAdapter(languageList, indexOf);
        LinearListView linearListView = (LinearListView) findCachedView(R.id.listView);
        Intrinsics.checkExpressionValueIsNotNull(linearListView, "listView");
        // A new adapter replaces any earlier one, which also drops the earlier selection.
        linearListView.setAdapter(this.adapter);
    }

    /**
     * On success, the list is sorted by name and shown. On failure, a toast appears and the screen
     * closes. The progress dialog is dismissed in both cases.
     */
    public void handleLanguageList(Loader<ServiceResponse<List<Translation>>> loader, ServiceResponse<List<Translation>> serviceResponse) {
        Intrinsics.checkParameterIsNotNull(serviceResponse, "serviceResponse");
        if (serviceResponse.isOkWithResult()) {
            Object result = serviceResponse.result;
            Intrinsics.checkExpressionValueIsNotNull(result, "serviceResponse.result");
            // sortedWith returns a new sorted list and leaves the loader's result unchanged.
            populateLanguageList(CollectionsKt.sortedWith((Iterable) result, (Comparator) new TranslationNameComparator<Object>()));
        } else {
            ToastHelper.showShortToast(this, R.string.translation_load_failed, new Object[0]);
            finish();
        }
        progressDialog.dismiss();
    }

    @Override
    public Loader<ServiceResponse<List<Translation>>> onCreateLoader(int id, Bundle bundle) {
        return new TranslationsLoader(this);
    }

    public void forwardLoaderResult(Loader<ServiceResponse<List<Translation>>> loader, ServiceResponse<List<Translation>> serviceResponse) {
        Intrinsics.checkParameterIsNotNull(serviceResponse, "serviceResponse");
        this.loaderCallbackHandler.notifyLoadComplete(loader, serviceResponse);
    }

    @Override
    public void onLoaderReset(Loader loader) {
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

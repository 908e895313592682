/*
 * Base class for each settings tab. It creates the translation and preference helpers in onCreate,
 * reloads the settings through a loader on every start, and hands a successful result to the
 * subclass's bind. Subclasses supply the view and bind, and lang and prefs are ready before either
 * runs.
 */
package com.ixbeto.teamstuff.settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.event.SettingsLoader;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.ui.ToastHelper;
import com.ixbeto.teamstuff.util.Preferences;

/**
 * A settings tab. Each start loads the member's settings again, so values changed on the
 * screens a tab opens show when the member comes back.
 */
public abstract class SettingsTabFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<ServiceResponse<SettingsLoader.SettingsResult>> {

    /**
     * All tabs use loader id 0, but each fragment has its own LoaderManager, so the ids do not
     * collide.
     */
    private static final int LOADER_SETTINGS = 0;

    protected TranslationManager lang;
    protected Preferences prefs;

    protected abstract void bind(SettingsLoader.SettingsResult settings);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lang = TranslationManager.getInstance(getActivity());
        prefs = Preferences.getInstance(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // restartLoader discards any earlier result, so a return from another screen always
        // triggers a new load and never redelivers the last one.
        getLoaderManager().restartLoader(LOADER_SETTINGS, null, this);
    }

    @NonNull
    @Override
    public Loader<ServiceResponse<SettingsLoader.SettingsResult>> onCreateLoader(int id, Bundle args) {
        // Loads the settings for the member id held in the stored credentials.
        return new SettingsLoader(getActivity(), prefs.getCredentials().id);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<ServiceResponse<SettingsLoader.SettingsResult>> loader,
            ServiceResponse<SettingsLoader.SettingsResult> response) {
        // Any error toasts, even when a result is present. So a response with both an error and a
        // result toasts and still binds, while one with no result only toasts.
        if (response == null || response.result == null || response.error != null) {
            ToastHelper.showShortToast(getActivity(), R.string.retrieval_error);
        }
        // getView is checked because the load can finish after the view is gone, and every bind
        // reads views.
        if (response != null && response.result != null && getView() != null) {
            bind(response.result);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<ServiceResponse<SettingsLoader.SettingsResult>> loader) {
    }
}

/*
 * Account tab. It has rows that open the password, language, additional email, payment and
 * delete-account screens, plus a row of buttons that choose the first screen after sign-in. bind
 * keeps the loaded member and a copy of the additional emails in fields, and the email row's click
 * handler passes them to its editor. A landing page choice is saved locally and redrawn at once,
 * then sent to the server. If the server call fails, only a toast appears and the local choice
 * stays.
 */
package com.ixbeto.teamstuff.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.event.SettingsLoader;
import com.ixbeto.teamstuff.model.AdditionalEmail;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.model.Translation;
import com.ixbeto.teamstuff.payments.settings.PaymentSettingsActivity;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.request.UpdateDefaultLandingPreferenceRequest;
import com.ixbeto.teamstuff.service.resources.MemberService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.settings.user.ButtonStyleHelper;
import com.ixbeto.teamstuff.settings.user.ChangeAdditionalEmailSettingsActivity;
import com.ixbeto.teamstuff.settings.user.ChangeLanguageSettingActivity;
import com.ixbeto.teamstuff.settings.user.ChangePasswordSettingActivity;
import com.ixbeto.teamstuff.settings.user.DeleteAccountActivity;
import com.ixbeto.teamstuff.settings.user.LandingPageHelper;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.ToastHelper;
import com.ixbeto.teamstuff.ui.view.SettingsItemView;
import com.ixbeto.teamstuff.util.Preferences;

import java.util.ArrayList;

/**
 * The account tab: password, language, additional emails, the first screen after sign-in,
 * payment settings and deleting the account.
 */
public class UserSettingsFragment extends SettingsTabFragment {

    /**
     * Set by each bind; null before the first load.
     */
    private Member member;
    /**
     * Kept as an ArrayList because putParcelableArrayListExtra requires one.
     */
    private ArrayList<AdditionalEmail> additionalEmails;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_user, container, false);
        view.findViewById(R.id.setting_password).setOnClickListener(
                v -> startActivity(new Intent(getActivity(), ChangePasswordSettingActivity.class)));
        view.findViewById(R.id.setting_language).setOnClickListener(
                v -> startActivity(new Intent(getActivity(), ChangeLanguageSettingActivity.class)));
        view.findViewById(R.id.setting_additional_emails).setOnClickListener(v -> openAdditionalEmails());
        view.findViewById(R.id.setting_payments).setOnClickListener(
                v -> startActivity(new Intent(getActivity(), PaymentSettingsActivity.class)));
        view.findViewById(R.id.setting_delete_account).setOnClickListener(
                v -> startActivity(new Intent(getActivity(), DeleteAccountActivity.class)));
        // Drawn from preferences at once, before the settings load finishes; bind redraws it when
        // the server holds a choice.
        bindLandingPage(view);
        return view;
    }

    @Override
    protected void bind(SettingsLoader.SettingsResult settings) {
        member = settings.member;
        // Copied into a new list, which also gives the ArrayList type the intent extra needs.
        additionalEmails = new ArrayList<>(settings.additionalEmails);
        View view = getView();
        SettingsItemView emails = (SettingsItemView) view.findViewById(R.id.setting_additional_emails);
        // The row shows a count: two stored addresses give the subtext "2".
        emails.setSubText(String.valueOf(additionalEmails.size()));
        // The pro badge appears only for members without a pro subscription.
        emails.getProBadgeView().setVisibility(prefs.isProSubscribed() ? View.GONE : View.VISIBLE);
        SettingsItemView language = (SettingsItemView) view.findViewById(R.id.setting_language);
        // The language already loaded in TranslationManager wins. Otherwise the name is looked up
        // in the loaded translations by the member's pack id, and the subtext is left unchanged if
        // nothing matches.
        if (lang.translation != null) {
            language.setSubText(lang.translation.name);
        } else if (member != null && member.mobileTranslationPackId != null && settings.translations != null) {
            for (Translation translation : settings.translations) {
                if (member.mobileTranslationPackId.equals(translation.id)) {
                    language.setSubText(translation.name);
                }
            }
        }
        // The server's choice overwrites the local preference, so a choice made elsewhere shows up
        // here after a load.
        if (member != null && member.defaultLandingPage != null) {
            prefs.setDefaultLandingPage(member.defaultLandingPage);
            bindLandingPage(view);
        }
    }

    private void openAdditionalEmails() {
        // Taps before the first successful load do nothing.
        if (member == null || additionalEmails == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), ChangeAdditionalEmailSettingsActivity.class);
        intent.putParcelableArrayListExtra(ChangeAdditionalEmailSettingsActivity.Companion.getAdditionalEmailsKey(), additionalEmails);
        intent.putExtra(ChangeAdditionalEmailSettingsActivity.Companion.getMemberDataKey(), member);
        startActivity(intent);
    }

    /**
     * One button per landing page option; the stored choice is highlighted.
     */
    private void bindLandingPage(View view) {
        LinearLayout options = (LinearLayout) view.findViewById(R.id.landing_page_options);
        // Cleared first, because this runs again after every load and every tap.
        options.removeAllViews();
        ArrayList<Pair<String, Integer>> pages = Preferences.landingPageOptions;
        // Index of the stored page within the options, used to highlight one button.
        int selected = LandingPageHelper.instance.findPreselectedIndex(prefs.getDefaultLandingPage(), pages);
        for (int i = 0; i < pages.size(); i++) {
            TRTextView button = (TRTextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_settings_option, options, false);
            button.setText(lang.getString(pages.get(i).second));
            // Background and text color depend only on whether i equals the selected index.
            button.setBackgroundResource(ButtonStyleHelper.instance.getButtonBackground(selected, i));
            button.setTextColor(ButtonStyleHelper.instance.getButtonTextColor(getActivity(), selected, i));
            // Copied into a local variable because the lambda cannot capture the changing i; each
            // listener keeps its own page.
            String page = pages.get(i).first;
            button.setOnClickListener(v -> saveLandingPage(page));
            options.addView(button);
        }
    }

    private void saveLandingPage(String page) {
        // Saved and redrawn before the request, so the highlight moves at once and not after the
        // server replies.
        prefs.setDefaultLandingPage(page);
        bindLandingPage(getView());
        // Sent under the credentials' member id; a failure does not roll back the local
        // preference.
        MemberService.updateDefaultLandingPage(getActivity(), prefs.getCredentials().id,
                new UpdateDefaultLandingPreferenceRequest(page), new LandingPageCallback());
    }

    private final class LandingPageCallback extends TeamstuffCallback<Void> {
        LandingPageCallback() {
            super(false);
        }

        @Override
        public void onFailure(ServiceResponse<Void> response) {
            // isAdded guards the toast, because the reply may arrive after the fragment has left
            // its activity.
            if (isAdded()) {
                ToastHelper.showShortToast(getActivity(), R.string.save_failed);
            }
        }
    }
}

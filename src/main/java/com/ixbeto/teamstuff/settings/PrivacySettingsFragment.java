/*
 * Shows one switch bound to the loaded member's sharing flag and sends each toggle to the server
 * through MemberService. On success it clears the member-settings cache tag, so the next settings
 * load does not reuse the old response. On failure it only shows a toast, and the switch keeps the
 * new position.
 */
package com.ixbeto.teamstuff.settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.event.SettingsLoader;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.service.HttpCacheService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.resources.MemberService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.ui.ToastHelper;
import com.ixbeto.teamstuff.ui.view.SettingsItemView;

/**
 * The privacy tab: whether teammates may see the member's contact details.
 */
public class PrivacySettingsFragment extends SettingsTabFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_privacy, container, false);
    }

    @Override
    protected void bind(SettingsLoader.SettingsResult settings) {
        final Member member = settings.member;
        // With no member there is nothing to bind, and the switch stays as the layout or an
        // earlier bind left it.
        if (member == null) {
            return;
        }
        SettingsItemView share = (SettingsItemView) getView().findViewById(R.id.setting_share_contact);
        // The old listener is removed before the stored value is applied, so rebinding on every
        // load does not send that value back to the server.
        share.setCheckedChangedListener(null);
        share.setChecked(member.sharedContactDetails);
        // A new callback per toggle; the member captured here is the one from this load.
        share.setCheckedChangedListener((button, checked) ->
                MemberService.setContactDetailsSharingEnabled(getActivity(), member, checked, new ShareCallback()));
    }

    private final class ShareCallback extends TeamstuffCallback<Member> {
        ShareCallback() {
            super(false);
        }

        @Override
        public void onSuccess(ServiceResponse<Member> response) {
            if (isAdded()) {
                // Clears the member-settings tag, so the next onStart reload does not get the
                // cached copy with the old flag.
                HttpCacheService.clearByTag(getActivity(), HttpCacheService.CACHE_TAG_MEMBER_SETTINGS);
            }
        }

        @Override
        public void onFailure(ServiceResponse<Member> response) {
            // The same isAdded guard applies: a late failure after the fragment left shows
            // nothing.
            if (isAdded()) {
                ToastHelper.showShortToast(getActivity(), R.string.save_failed);
            }
        }
    }
}

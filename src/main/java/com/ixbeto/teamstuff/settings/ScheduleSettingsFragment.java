/*
 * Wires two rows. The first opens the start-of-week picker with the stored day. The second opens
 * the family schedule editor with the current label, and its switch turns the family page on or
 * off through MemberService. bind fills the member field after each load and the click handler
 * reads it, so a tap before the first load does nothing. The start-of-week row is redrawn from
 * preferences on every resume, because the picker changes it outside this fragment.
 */
package com.ixbeto.teamstuff.settings;

import android.content.Intent;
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
import com.ixbeto.teamstuff.settings.schedule.ChangeCalendarStartOfWeekActivity;
import com.ixbeto.teamstuff.settings.schedule.ChangeFamilyScheduleActivity;
import com.ixbeto.teamstuff.ui.ToastHelper;
import com.ixbeto.teamstuff.ui.view.SettingsItemView;

/**
 * The schedule tab: the day the calendar week starts on, and the family schedule page with its
 * name.
 */
public class ScheduleSettingsFragment extends SettingsTabFragment {

    /**
     * Null until the first successful load, or after a load that had no member.
     */
    private Member member;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_schedule, container, false);
        view.findViewById(R.id.setting_start_of_week).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ChangeCalendarStartOfWeekActivity.class);
            // The picker receives the current day as an int extra under the key it defines.
            intent.putExtra(ChangeCalendarStartOfWeekActivity.Companion.getSelectedDayKey(), prefs.getStartOfWeekSetting().intValue());
            startActivity(intent);
        });
        view.findViewById(R.id.setting_family_page).setOnClickListener(v -> {
            // Reads the field at click time, so it always uses the most recently loaded member.
            if (member != null) {
                Intent intent = new Intent(getActivity(), ChangeFamilyScheduleActivity.class);
                intent.putExtra(ChangeFamilyScheduleActivity.Companion.getScheduleExtraKey(),
                        member.familyPageLabel != null ? member.familyPageLabel : "");
                startActivity(intent);
            }
        });
        bindStartOfWeek(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws after a return from the picker; the onStart reload calls bind, which never
        // touches this row.
        bindStartOfWeek(getView());
    }

    private void bindStartOfWeek(View view) {
        Integer day = prefs.getDefaultStartOfWeek();
        // The stored day is a string resource id that lang resolves; when no day is stored, the
        // subtext stays as it was.
        if (day != null) {
            ((SettingsItemView) view.findViewById(R.id.setting_start_of_week)).setSubText(lang.getString(day));
        }
    }

    @Override
    protected void bind(SettingsLoader.SettingsResult settings) {
        // Stored even when null, which turns the family page click into a no-op until a later load
        // supplies a member.
        member = settings.member;
        if (member == null) {
            return;
        }
        SettingsItemView familyPage = (SettingsItemView) getView().findViewById(R.id.setting_family_page);
        // Detached while the stored state is applied, so the rebind is not sent to the server as a
        // toggle.
        familyPage.setCheckedChangedListener(null);
        familyPage.setChecked(member.familyPageEnabled);
        // The same empty-string rule as the click handler, so a member without a label shows an
        // empty subtext.
        familyPage.setSubText(member.familyPageLabel != null ? member.familyPageLabel : "");
        // member is read when the switch changes, so the call uses the latest loaded member.
        familyPage.setCheckedChangedListener((button, checked) ->
                MemberService.setFamilyPageEnabled(getActivity(), member, checked, new FamilyPageCallback()));
    }

    private final class FamilyPageCallback extends TeamstuffCallback<Member> {
        FamilyPageCallback() {
            super(false);
        }

        @Override
        public void onSuccess(ServiceResponse<Member> response) {
            if (isAdded()) {
                // Clears the member-settings tag, so the next onStart reload fetches the changed
                // flag and not a cached copy.
                HttpCacheService.clearByTag(getActivity(), HttpCacheService.CACHE_TAG_MEMBER_SETTINGS);
            }
        }

        @Override
        public void onFailure(ServiceResponse<Member> response) {
            if (isAdded()) {
                ToastHelper.showShortToast(getActivity(), R.string.save_failed);
            }
        }
    }
}

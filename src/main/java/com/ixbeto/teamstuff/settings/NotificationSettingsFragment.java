/*
 * Renders one group of switches for each notification type present in the loaded settings, in the
 * enum's declaration order, and saves a switch as soon as it changes. Each switch listener edits
 * the shared NotificationSetting object in place and sends the whole object. A later change in the
 * same group therefore carries the earlier ones too. A failed save only shows a toast; the switch
 * and the local object keep the new value.
 */
package com.ixbeto.teamstuff.settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.event.SettingsLoader;
import com.ixbeto.teamstuff.model.NotificationSetting;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.request.NotificationSettingUpdateRequest;
import com.ixbeto.teamstuff.service.resources.MemberService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.ui.ToastHelper;
import com.ixbeto.teamstuff.ui.view.NotificationSettingsItemView;
import com.ixbeto.teamstuff.util.DurationFormatter;

/**
 * The notification tab: for each kind of notification, whether it comes by email, on the alerts
 * screen and as a push notification. Each switch saves at once.
 */
public class NotificationSettingsFragment extends SettingsTabFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_list, container, false);
    }

    @Override
    protected void bind(SettingsLoader.SettingsResult settings) {
        LinearLayout list = (LinearLayout) getView().findViewById(R.id.settings_container);
        // Clearing first stops repeated loads, one per onStart, from stacking duplicate groups.
        list.removeAllViews();
        for (NotificationSetting.NotificationType type : NotificationSetting.NotificationType.values()) {
            // The map is keyed by the type's string form; a type the server did not send gets no
            // group.
            NotificationSetting setting = settings.notifications.get(type.toString());
            if (setting != null) {
                list.addView(createGroup(list, setting, type));
            }
        }
    }

    private View createGroup(ViewGroup parent, NotificationSetting setting, NotificationSetting.NotificationType type) {
        View group = LayoutInflater.from(getActivity()).inflate(R.layout.item_notification_setting_group, parent, false);
        ((TextView) group.findViewById(R.id.notification_title)).setText(type.getTitleText(lang));
        ((TextView) group.findViewById(R.id.notification_desc)).setText(type.getDescriptionText(lang));

        NotificationSettingsItemView email = (NotificationSettingsItemView) group.findViewById(R.id.notification_email);
        // Passing 0 as the period hides the duration row when the type has no email reminder
        // duration.
        bindChannel(email, setting.emailEnabled, type.hasEmailDuration() ? setting.emailPeriod : 0, type);
        // Attached after bindChannel has applied the stored value, so that initial value is not
        // sent back as a change.
        email.setCheckedChangedListener((button, checked) -> {
            setting.emailEnabled = checked;
            save(setting);
        });

        NotificationSettingsItemView alerts = (NotificationSettingsItemView) group.findViewById(R.id.notification_alerts);
        bindChannel(alerts, setting.alertEnabled, type.hasAlertScreenDuration() ? setting.alertPeriod : 0, type);
        // The alerts row is hidden for types without an activity screen notification, but its
        // state and listener are still bound.
        alerts.setVisibility(type.hasActivityScreenNotification() ? View.VISIBLE : View.GONE);
        alerts.setCheckedChangedListener((button, checked) -> {
            setting.alertEnabled = checked;
            save(setting);
        });

        NotificationSettingsItemView push = (NotificationSettingsItemView) group.findViewById(R.id.notification_push);
        // The push row follows the same pattern: a period only if the type defines one, and a save
        // on every toggle.
        bindChannel(push, setting.pushEnabled, type.hasPushDuration() ? setting.pushPeriod : 0, type);
        push.setCheckedChangedListener((button, checked) -> {
            setting.pushEnabled = checked;
            save(setting);
        });
        return group;
    }

    /**
     * A channel with a reminder period shows how long before the event it fires.
     */
    private void bindChannel(NotificationSettingsItemView view, boolean enabled, int period, NotificationSetting.NotificationType type) {
        view.setChecked(enabled);
        // Any period of 0 or less hides the duration row and leaves its texts unset.
        view.setDurationVisibility(period > 0 ? View.VISIBLE : View.GONE);
        if (period > 0) {
            // The period is read as seconds and formatted in the current language.
            view.setDurationInputText(DurationFormatter.fromSeconds(period).format(lang));
            view.setDurationLabelText(type.getDurationLabel(lang));
        }
    }

    private void save(NotificationSetting setting) {
        // Sends the full setting, all three channels, under its id, so the server receives the
        // current state of every channel together.
        MemberService.updateNotificationSetting(getActivity(), setting.id,
                new NotificationSettingUpdateRequest(setting), new SaveCallback());
    }

    private final class SaveCallback extends TeamstuffCallback<NotificationSetting> {
        SaveCallback() {
            super(false);
        }

        @Override
        public void onFailure(ServiceResponse<NotificationSetting> response) {
            // The reply can arrive after the fragment has left its activity; isAdded keeps
            // getActivity from being used then.
            if (isAdded()) {
                ToastHelper.showShortToast(getActivity(), R.string.save_failed);
            }
        }
    }
}

/*
 * Wraps a single NotificationSetting so that it is sent nested under a notificationSetting field.
 */
package com.ixbeto.teamstuff.service.request;

import com.ixbeto.teamstuff.model.NotificationSetting;

public class NotificationSettingUpdateRequest {

    public NotificationSetting notificationSetting;

    public NotificationSettingUpdateRequest(NotificationSetting notificationSetting) {
        this.notificationSetting = notificationSetting;
    }
}

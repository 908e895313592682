/*
 * Holds the notification text for deleting an event and exposes it as a one-entry string map.
 */
package com.ixbeto.teamstuff.service.request;

import java.util.HashMap;

public class EventDeleteRequest {

    public String notificationText;

    public EventDeleteRequest(String notificationText) {
        this.notificationText = notificationText;
    }

    public HashMap<String, String> toParams() {
        // Double-brace initialization creates an anonymous HashMap subclass that keeps a reference
        // to this request.
        return new HashMap<String, String>(){
            {
                put("notification_text", notificationText);
            }
        };
    }
}

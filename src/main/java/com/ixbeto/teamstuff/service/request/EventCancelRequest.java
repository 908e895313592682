/*
 * Body for changing an event's cancelled flag. One id-and-flag Event goes under training or game
 * depending on isTraining, alongside the notification text.
 */
package com.ixbeto.teamstuff.service.request;

public class EventCancelRequest {
    static class Event {
        public String id;
        public Boolean cancelled;
    }

    public Event training;
    public Event game;
    public String notificationText;

    public EventCancelRequest(String eventId, Boolean eventCancelled, String notificationText, Boolean isTraining) {
        Event event = new Event();
        event.id = eventId;
        event.cancelled = eventCancelled;

        // Unboxes isTraining, so a null flag throws NullPointerException. Whichever property is
        // not chosen stays null.
        if (isTraining.booleanValue()) {
            this.training = event;
        } else {
            this.game = event;
        }
        this.notificationText = notificationText;
    }
}

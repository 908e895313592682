/*
 * Games, trainings and club events as Event lists, each starting empty rather than null, plus
 * inherited meta and errors.
 */
package com.ixbeto.teamstuff.service.response.teamstuff;

import com.ixbeto.teamstuff.model.data.Event;

import java.util.ArrayList;
import java.util.List;

public final class WidgetScheduleResponse extends TeamstuffResponse {
    public List<Event> games = new ArrayList<>();
    public List<Event> trainings = new ArrayList<>();
    public List<Event> clubEvents = new ArrayList<>();
}

/*
 * Schedule data split into games, trainings, club events, birthdays and payments, with
 * string-keyed maps of members and teams and a list of member types. Every collection starts empty
 * rather than null, so it can be iterated before anything is assigned.
 */
package com.ixbeto.teamstuff.service.response.teamstuff;

import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.model.MemberType;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.model.schedule.BirthdayEvent;
import com.ixbeto.teamstuff.model.schedule.PaymentEvent;
import com.ixbeto.teamstuff.model.schedule.ScheduleEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScheduleResponse extends TeamstuffResponse {
    public List<ScheduleEvent> games = new ArrayList<>();
    public List<ScheduleEvent> trainings = new ArrayList<>();
    public List<ScheduleEvent> clubEvents = new ArrayList<>();
    public Map<String, Member> members = new HashMap<>();
    public List<BirthdayEvent> birthdays = new ArrayList<>();
    public List<PaymentEvent> payments = new ArrayList<>();
    public Map<String, Team> teams = new HashMap<>();
    public List<MemberType> memberTypes = new ArrayList<>();
}

/*
 * Writes test records directly into the backend and offers shared helpers for finding text in a
 * view tree and for opening screens. The constructor creates team "Lions" with a season, links
 * that season as current, and then joins the given member. game and training both go through
 * event(), which writes the shared fields and then inserts one no_response roster entry for each
 * membership existing at that moment, so members must join before events are made. The static
 * helpers drive real activities and wait with TestApp's looper helpers.
 */
package com.ixbeto.teamstuff.events;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.util.StdDateFormat;
import com.ixbeto.teamstuff.backend.BackendServer;

import java.util.Date;
import java.util.TimeZone;

/** Test data in the stand-in backend: a team with its season and members, its games and trainings. */
public final class EventData {
    public final BackendServer backend;
    public final String teamId;
    public final String seasonId;

    /** A team "Lions" with a current season, the member holding the given role (manager, player...). */
    public EventData(BackendServer backend, ObjectNode member, String memberType) {
        this.backend = backend;
        // insert returns the stored record, and its "id" is read from it as text.
        teamId = backend.insert("teams", backend.object().put("name", "Lions")).get("id").asText();
        // The season is created second because it needs the team's id.
        seasonId = backend.insert("seasons", backend.object().put("team_id", teamId).put("name", "2026")).get("id").asText();
        // Once the season's id is known, the team is pointed at it through current_season_id.
        backend.get("teams", teamId).put("current_season_id", seasonId);
        join(member, memberType);
    }

    /**
     * Joining only adds a membership, so a member who joins after an event exists gets no roster
     * entry on that event.
     */
    public ObjectNode join(ObjectNode member, String memberType) {
        return backend.insert("team_memberships", backend.object().put("team_id", teamId)
                .put("member_id", member.get("id").asText()).put("member_type", memberType));
    }

    /** A game against the opposition, starting at the given time, one hour long, with a no_response entry per member. */
    public ObjectNode game(String opposition, long at) {
        return event("games", at).put("type", "Game").put("opposition", opposition);
    }

    public ObjectNode training(String name, long at) {
        return event("trainings", at).put("type", "Training").put("name", name);
    }

    private ObjectNode event(String collection, long at) {
        // StdDateFormat writes the time as an ISO-8601 string, while the zone field records the
        // JVM default zone id.
        ObjectNode event = backend.object().put("team_id", teamId).put("season_id", seasonId)
                .put("duration_in_seconds", 3600).put("timezone", TimeZone.getDefault().getID()).put("location_name", "Home Ground")
                .put("date_and_time", new StdDateFormat().format(new Date(at)));
        // The whistle time is the same as the start time.
        event.set("whistle_time", event.get("date_and_time"));
        event = backend.insert(collection, event);
        // Each membership of the team at call time gets one entry: a manager plus Pat gives two,
        // which is the unconfirmed count of "2" that the attendance test expects.
        for (ObjectNode m : backend.where("team_memberships", "team_id", teamId)) {
            backend.insert("roster_entries", backend.object().put("event_id", event.get("id").asText())
                    .put("member_id", m.get("member_id").asText()).put("status", "no_response"));
        }
        return event;
    }

    /** The member's roster entry on the event. */
    public ObjectNode entry(ObjectNode event, ObjectNode member) {
        // Scans the event's entries and returns the first one for the member, or null if the
        // member has none.
        for (ObjectNode e : backend.where("roster_entries", "event_id", event.get("id").asText())) {
            if (e.get("member_id").asText().equals(member.get("id").asText())) {
                return e;
            }
        }
        return null;
    }

    /** The shown TextView whose text (trimmed) is the given text, searched under the view. */
    public static android.widget.TextView text(android.view.View root, String text) {
        // A view matches only if it is shown and its trimmed text equals the given text exactly,
        // so hidden views are skipped.
        if (root instanceof android.widget.TextView && root.isShown() && text.equals(((android.widget.TextView) root).getText().toString().trim())) {
            return (android.widget.TextView) root;
        }
        // Searches depth-first through the children in order; the first match wins, and null means
        // nothing matched.
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.widget.TextView found = text(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the game against the Tigers from the schedule, as a user taps its row. */
    public static EventActivity openFromSchedule() {
        com.ixbeto.teamstuff.schedule.ScheduleActivity schedule = org.robolectric.Robolectric.buildActivity(com.ixbeto.teamstuff.schedule.ScheduleActivity.class).setup().get();
        // The game row shows its opposition as "Vs Tigers", which confirms that the schedule has
        // loaded the game.
        com.ixbeto.teamstuff.testing.TestApp.idleUntil("the game row", () -> text(schedule.findViewById(com.ixbeto.teamstuff.R.id.scheduleList), "Vs Tigers") != null);
        // findViewById returns the first contentGroup in the list, so this taps the first event
        // row.
        schedule.findViewById(com.ixbeto.teamstuff.R.id.scheduleList).findViewById(com.ixbeto.teamstuff.R.id.contentGroup).performClick();
        EventActivity event = com.ixbeto.teamstuff.testing.TestApp.startNext(EventActivity.class);
        // The info tab showing a profileName view is taken as the sign that the event has finished
        // loading.
        com.ixbeto.teamstuff.testing.TestApp.idleUntil("the event", () -> com.ixbeto.teamstuff.teams.TeamData.tab(event, com.ixbeto.teamstuff.events.adapter.EventInfoFragment.class).getView().findViewById(com.ixbeto.teamstuff.R.id.profileName) != null);
        return event;
    }

    /** Signs in through SigninActivity a member who holds a Pro subscription (set by this test's own call). */
    public static ObjectNode signInPro(com.ixbeto.teamstuff.testing.TestApp app) {
        String email = "pro@teamstuff.test";
        ObjectNode member = app.backend.addMember(email, com.ixbeto.teamstuff.testing.TestApp.PASSWORD, "Sam");
        // 30L * 24 * 3600_000 is 2,592,000,000 ms, or thirty days; the long literal keeps it from
        // overflowing an int, whose maximum is 2,147,483,647.
        app.backend.setProSubscription(member.get("id").asText(), new Date(System.currentTimeMillis() + 30L * 24 * 3600_000));
        android.app.Activity signin = org.robolectric.Robolectric.buildActivity(com.ixbeto.teamstuff.login.SigninActivity.class).setup().get();
        com.ixbeto.teamstuff.testing.TestApp.type(signin, com.ixbeto.teamstuff.R.id.signinEmailInput, email);
        com.ixbeto.teamstuff.testing.TestApp.type(signin, com.ixbeto.teamstuff.R.id.signinPasswordInput, com.ixbeto.teamstuff.testing.TestApp.PASSWORD);
        signin.findViewById(com.ixbeto.teamstuff.R.id.signinButton).performClick();
        // Consumes the intent started after sign-in, so a later nextActivity or startNext call
        // sees the next screen instead.
        com.ixbeto.teamstuff.testing.TestApp.nextActivity();
        return member;
    }

    /** A few minutes ahead: today and this month, so the schedule's first month load holds it. */
    public static long soon() {
        // 5 * 60_000L is 300,000 ms, which is five minutes ahead.
        return System.currentTimeMillis() + 5 * 60_000L;
    }

    public static long startOfToday() {
        java.util.Calendar day = java.util.Calendar.getInstance();
        // Sets midnight in the local zone, but Calendar.set leaves the milliseconds as they were.
        day.set(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH), 0, 0, 0);
        // Dividing by 1000 and multiplying back drops those leftover milliseconds, so a time
        // ending in 123 ms ends in 000.
        return day.getTimeInMillis() / 1000 * 1000;
    }
}

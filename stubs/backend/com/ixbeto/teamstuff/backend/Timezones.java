// Stand-in for the app's REST backend, not the real service: the time zone of a venue's
// coordinates. With no zone-boundary data here, the zone is the nautical one of the longitude
// (15 degrees an hour, Etc/GMT±N), which is what the app needs: a zone id and whether it keeps the
// same time as the member's own zone at the event's time.
package com.ixbeto.teamstuff.backend;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.util.StdDateFormat;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

final class Timezones {

    private Timezones() {
    }

    static void addRoutes(BackendServer b) {
        b.route("GET", "/data/timezones/timezone", call -> zone(b, call));
    }

    /** ?latitude&longitude&time (UTC, ISO-8601)&local_timezone -> TimeZone {id, name, offset (seconds), same_time}. */
    private static BackendServer.Reply zone(BackendServer b, BackendServer.Call call) {
        Date time;
        double longitude;
        try {
            longitude = Double.parseDouble(call.query.get("longitude"));
            Double.parseDouble(call.query.get("latitude"));
            time = new StdDateFormat().parse(call.query.get("time"));
        } catch (ParseException | NumberFormatException | NullPointerException e) {
            return b.errors(422, "invalid_location");
        }
        int hours = (int) Math.round(longitude / 15);
        // Etc/GMT zone names carry the opposite sign: Etc/GMT-10 is ten hours ahead of UTC.
        String id = hours == 0 ? "Etc/GMT" : "Etc/GMT" + (hours > 0 ? "-" : "+") + Math.abs(hours);
        String local = call.query.get("local_timezone");
        boolean sameTime = local != null && TimeZone.getTimeZone(local).getOffset(time.getTime()) == hours * 3600_000;
        ObjectNode reply = b.object();
        reply.put("id", id);
        reply.put("name", id);
        reply.put("offset", hours * 3600);
        reply.put("same_time", sameTime);
        return new BackendServer.Reply(200, reply);
    }
}

// Stand-in for the app's REST backend, not the real service: a team's locations, gathered from the
// places of its games and trainings, answered in the app's Location JSON.
package com.ixbeto.teamstuff.backend;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashSet;
import java.util.Set;

/**
 * GET /data/members/{id}/locations?team_id={team}: each distinct place (name and address) of the
 * team's stored "games" and "trainings", with its address, details, coordinates and country.
 */
final class Locations {

    private static final String[] FIELDS = {"location_name", "address", "location_details", "location_data", "country"};

    private Locations() {
    }

    static void addRoutes(BackendServer b) {
        b.route("GET", "/data/members/(\\d+)/locations", call -> {
            ArrayNode locations = b.mapper.createArrayNode();
            Set<String> seen = new HashSet<>();
            for (String collection : new String[]{"games", "trainings"}) {
                for (ObjectNode event : b.where(collection, "team_id", String.valueOf(call.query.get("team_id")))) {
                    if (event.hasNonNull("location_name") && seen.add(event.get("location_name").asText() + "|" + event.path("address").asText())) {
                        ObjectNode location = locations.addObject();
                        for (String field : FIELDS) {
                            location.set(field, event.get(field));
                        }
                        location.put("home", false);
                    }
                }
            }
            return new BackendServer.Reply(200, locations);
        });
    }
}

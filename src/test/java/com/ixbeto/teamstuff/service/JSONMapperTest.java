/*
 * Checks the shared JSONMapper in both directions. Reading a Game must map snake_case keys and an
 * ISO date with a numeric offset, and must ignore a key that no property matches. Writing request
 * objects must produce snake_case keys and the same date format, and must drop null fields unless
 * a field is marked to keep them.
 */
package com.ixbeto.teamstuff.service;

import com.ixbeto.teamstuff.model.data.Game;
import com.ixbeto.teamstuff.service.request.EventCancelRequest;
import com.ixbeto.teamstuff.service.request.RatingRequest;
import com.ixbeto.teamstuff.service.request.TranslationPackIdUpdateRequest;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class JSONMapperTest {

    @Test
    public void readsSnakeCaseKeysAndIsoDatesAndSkipsUnknownKeys() throws Exception {
        // added_later matches no Game property, so the read succeeding shows that unknown keys are
        // skipped rather than failing.
        String json = "{\"id\":\"7\",\"type\":\"Game\",\"date_and_time\":\"2024-03-01T09:30:00.000+0000\","
                + "\"duration_in_seconds\":5400,\"opposition\":\"Lions\",\"is_being_viewed_by_team_admin\":true,"
                + "\"added_later\":1}";

        Game game = JSONMapper.getInstance().readValue(json, Game.class);

        // The expected value is the string's instant, with its +0000 offset, as epoch
        // milliseconds; the write test below uses the same instant to produce the same text.
        assertEquals(1709285400000L, game.getDateAndTime().getTime());
        assertEquals(5400, game.getDurationInSeconds());
        assertEquals("Lions", game.getOpposition());
        assertTrue(game.isBeingViewedByTeamAdmin());
    }

    @Test
    public void writesSnakeCaseKeysIsoDatesAndLeavesNullsOutUnlessAlwaysIncluded() throws Exception {
        String rating = JSONMapper.getInstance().writeValueAsString(new RatingRequest("love", new Date(1709285400000L)));
        String cancel = JSONMapper.getInstance().writeValueAsString(new EventCancelRequest("7", true, "Rain", false));
        String pack = JSONMapper.getInstance().writeValueAsString(new TranslationPackIdUpdateRequest(null));

        assertTrue(rating, rating.contains("\"android_rating_at\":\"2024-03-01T09:30:00.000+0000\""));
        // The fourth constructor argument produces no key, and id and cancelled are nested under
        // game while notification_text stays at the top level.
        assertEquals("{\"game\":{\"id\":\"7\",\"cancelled\":true},\"notification_text\":\"Rain\"}", cancel);
        // Here a null id is written out as an explicit null instead of being left out.
        assertEquals("{\"mobile_translation_pack_id\":null}", pack);
    }
}

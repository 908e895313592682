// Stand-in for the app's REST backend, not the real service: the marketing cards the activity feed
// may show, and the chance (in percent) of showing one on a tap.
package com.ixbeto.teamstuff.backend;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

/**
 * GET /data/marketing-cards: {data: the stored "marketing_cards" (MarketingCard JSON), meta:
 * {marketing_card_chance}} with the chance of the first stored "marketing_card_settings" (0, never
 * shown, when none is stored).
 */
final class MarketingCards {

    private MarketingCards() {
    }

    static void addRoutes(BackendServer b) {
        b.openRoute("GET", "/data/marketing-cards", call -> {
            ObjectNode body = b.object();
            body.putArray("data").addAll(b.all("marketing_cards"));
            List<ObjectNode> settings = b.all("marketing_card_settings");
            body.putObject("meta").put("marketing_card_chance", settings.isEmpty() ? 0 : settings.get(0).path("marketing_card_chance").asInt());
            return new BackendServer.Reply(200, body);
        });
    }
}

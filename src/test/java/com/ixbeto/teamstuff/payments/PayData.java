/*
 * Builds payment rows in the BackendServer for tests: account makes a payment account for a
 * member, item makes a payment item with one member entry per member and amount pair, and entry
 * finds a member's entry on an item. later runs the main looper's clock on so delayed work in the
 * screens fires. An item points at its account by id and takes the account's member as its
 * creator, so account comes first.
 */
package com.ixbeto.teamstuff.payments;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.util.StdDateFormat;
import com.ixbeto.teamstuff.backend.BackendServer;

import java.util.Date;

/** Test data in the stand-in backend: payment accounts and items a collector made for a team. */
public final class PayData {

    /** The member's cash account ("cash") or a connected Stripe account ("stripe"). */
    public static ObjectNode account(BackendServer backend, ObjectNode member, String type) {
        // The name is the member's nickname plus the type, so member needs both id and nickname.
        return backend.insert("payment_accounts", backend.object().put("member_id", member.get("id").asText())
                .put("name", member.get("nickname").asText() + " " + type).put("payment_type", type));
    }

    /** An AUD item due in a week, collected into the account; amounts alternate member, amount. */
    public static ObjectNode item(BackendServer backend, String teamId, ObjectNode account, String name, Object... amounts) {
        // created_by_member_id is the account's member_id, so the item's creator is the account
        // owner.
        ObjectNode item = backend.object().put("team_id", teamId).put("name", name).put("currency", "AUD")
                .put("payment_account_id", account.get("id").asText()).put("created_by_member_id", account.get("member_id").asText());
        // 7 * 86400000 milliseconds are seven days, so the item is due a week from now.
        item.put("due_at", new StdDateFormat().format(new Date(System.currentTimeMillis() + 7 * 86400000L)));
        item.put("created_at", new StdDateFormat().format(new Date()));
        // Reassigned to the inserted node, whose id the entries below use.
        item = backend.insert("payment_items", item);
        // Reads pairs two at a time; an odd count makes the last amounts[i + 1] throw, and an
        // amount not boxed as Double, such as 20 instead of 20.0, fails the cast.
        for (int i = 0; i < amounts.length; i += 2) {
            backend.insert("member_payment_items", backend.object().put("payment_item_id", item.get("id").asText())
                    .put("member_id", ((ObjectNode) amounts[i]).get("id").asText()).put("total_amount", (Double) amounts[i + 1]));
        }
        return item;
    }

    /** Lets the main looper's clock run on (debounced text watchers and delayed posts fire). */
    static void later(long millis) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }


    /** The member's entry on the item. */
    public static ObjectNode entry(BackendServer backend, ObjectNode item, ObjectNode member) {
        // Returns the first entry whose member_id matches, or null when the member has none on the
        // item.
        for (ObjectNode m : backend.where("member_payment_items", "payment_item_id", item.get("id").asText())) {
            if (m.get("member_id").asText().equals(member.get("id").asText())) {
                return m;
            }
        }
        return null;
    }
}

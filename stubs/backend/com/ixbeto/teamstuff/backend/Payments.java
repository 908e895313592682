// Stand-in for the app's REST backend, not the real service: payment items that a team's coach or
// manager collects, what each member owes and has paid, cash received by the collector, reminders,
// the member's payment setting and payment accounts. Card charges and Stripe Connect belong to the
// payment processor, which is not rebuilt: a card is declined unless a test's own call accepts it
// (acceptCard), and a Stripe account exists only when a test's own call connects it (connectStripe).
package com.ixbeto.teamstuff.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Collections: "payment_items" {team_id, club_id, name, description, due_at, currency (ISO code),
 * payment_account_id, created_by_member_id, created_at}, "member_payment_items" {payment_item_id,
 * member_id, total_amount}, "payment_transactions" {member_payment_item_id, amount, payment_type,
 * created_at, created_by_member_id}, "payment_reminders" {payment_item_id, sent_by_member_id,
 * member_ids}, "payment_accounts" {member_id, name, payment_type: cash | stripe} and
 * "payment_settings" {member_id, payment_account_id, currency, notify_owing_members}. Every member
 * has a cash account; a connected Stripe account takes its place in the setting.
 */
public final class Payments {

    /** The currencies accounts take: ISO code, symbol, name. */
    private static final String[][] CURRENCIES = {
            {"AUD", "$", "Australian Dollar"}, {"EUR", "€", "Euro"}, {"GBP", "£", "British Pound"},
            {"NZD", "$", "New Zealand Dollar"}, {"USD", "$", "United States Dollar"}};

    private final BackendServer b;
    private final Set<String> acceptedCards = new HashSet<>();

    private Payments(BackendServer backend) {
        this.b = backend;
    }

    static Payments addRoutes(BackendServer b) {
        Payments p = new Payments(b);
        String teamItems = "/data/teams/(\\d+)/payment-items";
        b.route("GET", "/data/payment-items", p::list);
        b.route("GET", "/data/payment-items/(\\d+)", p::one);
        b.route("POST", teamItems, p::create);
        b.route("PATCH", teamItems + "/(\\d+)", p::update);
        b.route("PUT", teamItems + "/(\\d+)", p::update); // HttpService.patch sends its PATCH calls as PUT
        b.route("DELETE", teamItems + "/(\\d+)", p::close);
        b.route("PUT", "/data/payment-items/(\\d+)/reminder", p::remind);
        b.route("POST", "/data/member-payment-items/(\\d+)/payment-transactions", p::receive);
        b.route("POST", "/data/member-payment-items/pay", p::pay);
        b.route("GET", "/data/payment-setting", c -> p.setting(c.member));
        b.route("PUT", "/data/payment-setting", p::updateSetting);
        b.route("GET", "/data/clubs/(\\d+)/payment-setting", p::clubSetting);
        b.route("DELETE", "/data/payment-accounts/(\\d+)", p::disconnect);
        return p;
    }

    // ---- for a test's own call: the payment processor's part ----

    /** The processor charges this card number (spaces aside) from now on; every other card is declined. */
    public synchronized void acceptCard(String number) {
        acceptedCards.add(number.replace(" ", ""));
    }

    /** Stripe Connect finished for the member: his Stripe account with this name replaces the cash one. */
    public synchronized ObjectNode connectStripe(String memberId, String accountName) {
        ObjectNode account = b.insert("payment_accounts", b.object().put("member_id", memberId)
                .put("name", accountName).put("payment_type", "stripe"));
        settingOf(memberId).put("payment_account_id", account.get("id").asText());
        return account;
    }

    /** True when an item the member collects has money received on it and some still owed (he can't leave then). */
    static synchronized boolean hasPartlyPaidItems(BackendServer b, String memberId) {
        Payments p = new Payments(b);
        ObjectNode member = b.get("members", memberId);
        for (ObjectNode item : b.all("payment_items")) {
            ObjectNode v = member == null || !p.manages(item, member) ? null : p.view(item, member, false);
            if (v != null && v.get("paid_amount").asDouble() > 0 && v.get("balance_amount").asDouble() > 0) {
                return true;
            }
        }
        return false;
    }

    // ---- payment items ----

    /**
     * PaymentItemList {payment_items}: managed_payments the items of the teams the caller runs (or
     * created), my_payments those his family owes on; current unpaid, history paid; partially_paid_only
     * those with some money received and some still owed.
     */
    private synchronized BackendServer.Reply list(BackendServer.Call c) {
        boolean managed = c.query.containsKey("managed_payments");
        boolean mine = c.query.containsKey("my_payments");
        ObjectNode reply = b.object();
        ArrayNode items = reply.putArray("payment_items");
        for (ObjectNode item : b.all("payment_items")) {
            boolean manages = manages(item, c.member);
            boolean owes = !family(item, c.member).isEmpty();
            if (managed && !manages || mine && !owes || !manages && !owes) {
                continue;
            }
            ObjectNode v = view(item, c.member, !managed && (mine || !manages));
            double balance = v.get("balance_amount").asDouble();
            boolean paid = balance == 0;
            if (c.query.containsKey("current") && paid || c.query.containsKey("history") && !paid
                    || c.query.containsKey("partially_paid_only") && (paid || v.get("paid_amount").asDouble() == 0)) {
                continue;
            }
            items.add(v);
        }
        return new BackendServer.Reply(200, reply);
    }

    /** PaymentItemList.PaymentItem: as its collector sees it with managed_payments, else as the payer. */
    private synchronized BackendServer.Reply one(BackendServer.Call c) {
        ObjectNode item = b.get("payment_items", c.path.group(1));
        boolean managed = c.query.containsKey("managed_payments");
        if (item == null || (managed ? !manages(item, c.member) : family(item, c.member).isEmpty())) {
            return b.errors(404, "not_found");
        }
        return new BackendServer.Reply(200, view(item, c.member, !managed));
    }

    /** PaymentItemUpdateRequest {payment_item: {name, description, due_at, currency, payment_account_id, member_payment_items_attributes: [{member_id, amount}]}}. */
    private synchronized BackendServer.Reply create(BackendServer.Call c) {
        String teamId = c.path.group(1);
        JsonNode in = c.body == null ? b.object() : c.body.path("payment_item");
        if (b.get("teams", teamId) == null || !Teams.isAdmin(b, teamId, c.member)) {
            return b.errors(403, "not_team_admin");
        }
        ObjectNode account = b.get("payment_accounts", in.path("payment_account_id").asText());
        if (in.path("name").asText("").trim().isEmpty() || account == null || !in.hasNonNull("due_at")
                || currency(in.path("currency").asText(null)) == null || !in.path("member_payment_items_attributes").isArray()) {
            return b.errors(422, "invalid_payment_item");
        }
        ObjectNode item = b.object().put("team_id", teamId);
        item.put("club_id", b.get("teams", teamId).path("club_id").asText(null));
        item.put("name", in.path("name").asText()).put("description", in.path("description").asText(null));
        item.set("due_at", in.get("due_at"));
        item.put("currency", in.path("currency").asText()).put("payment_account_id", account.get("id").asText());
        item.put("created_by_member_id", c.member.get("id").asText());
        item.set("created_at", b.mapper.valueToTree(new Date()));
        item = b.insert("payment_items", item);
        applyMembers(item, in.path("member_payment_items_attributes"));
        return new BackendServer.Reply(201, view(item, c.member, false));
    }

    /**
     * The same request: name, description and due date change; each member entry is {id, amount}
     * (amount is what is still owed, so its total becomes paid + amount), {id, __destroy} or a new
     * {member_id, amount}.
     */
    private synchronized BackendServer.Reply update(BackendServer.Call c) {
        ObjectNode item = managedItem(c);
        if (item == null) {
            return b.errors(404, "not_found");
        }
        JsonNode in = c.body == null ? b.object() : c.body.path("payment_item");
        if (in.has("name") && in.path("name").asText("").trim().isEmpty()) {
            return b.errors(422, "invalid_payment_item");
        }
        for (String field : new String[]{"name", "description", "due_at"}) {
            if (in.has(field)) {
                item.set(field, in.get(field));
            }
        }
        applyMembers(item, in.path("member_payment_items_attributes"));
        return new BackendServer.Reply(200, view(item, c.member, false));
    }

    private void applyMembers(ObjectNode item, JsonNode entries) {
        String itemId = item.get("id").asText();
        for (JsonNode e : entries) {
            ObjectNode existing = e.hasNonNull("id") ? b.get("member_payment_items", e.get("id").asText()) : null;
            if (existing != null && !itemId.equals(existing.path("payment_item_id").asText())) {
                continue;
            }
            if (existing != null && (e.path("__destroy").asBoolean() || e.path("_destroy").asBoolean())) {
                if (paid(existing) == 0) {
                    b.remove("member_payment_items", existing.get("id").asText());
                }
            } else if (existing != null) {
                existing.put("total_amount", paid(existing) + e.path("amount").asDouble());
            } else if (e.hasNonNull("member_id") && e.path("amount").asDouble() > 0) {
                b.insert("member_payment_items", b.object().put("payment_item_id", itemId)
                        .put("member_id", e.get("member_id").asText()).put("total_amount", e.get("amount").asDouble()));
            }
        }
    }

    /** Closing removes the item; one on which money was received stays (422). */
    private synchronized BackendServer.Reply close(BackendServer.Call c) {
        ObjectNode item = managedItem(c);
        if (item == null) {
            return b.errors(404, "not_found");
        }
        List<ObjectNode> members = b.where("member_payment_items", "payment_item_id", item.get("id").asText());
        for (ObjectNode m : members) {
            if (paid(m) > 0) {
                return b.errors(422, "payment_item_has_payments");
            }
        }
        members.forEach(m -> b.remove("member_payment_items", m.get("id").asText()));
        b.remove("payment_items", item.get("id").asText());
        return new BackendServer.Reply(200, null);
    }

    /** A reminder to every member who still owes on the item. */
    private synchronized BackendServer.Reply remind(BackendServer.Call c) {
        ObjectNode item = b.get("payment_items", c.path.group(1));
        if (item == null || !manages(item, c.member)) {
            return b.errors(404, "not_found");
        }
        ObjectNode reminder = b.object().put("payment_item_id", item.get("id").asText())
                .put("sent_by_member_id", c.member.get("id").asText());
        ArrayNode to = reminder.putArray("member_ids");
        for (ObjectNode m : b.where("member_payment_items", "payment_item_id", item.get("id").asText())) {
            if (balance(m) > 0) {
                to.add(m.get("member_id").asText());
            }
        }
        reminder.set("sent_at", b.mapper.valueToTree(new Date()));
        b.insert("payment_reminders", reminder);
        return new BackendServer.Reply(200, null);
    }

    /** Cash the collector received: {member_payment_transaction: {amount, currency, payment_type}}, at most what is owed. */
    private synchronized BackendServer.Reply receive(BackendServer.Call c) {
        ObjectNode m = b.get("member_payment_items", c.path.group(1));
        ObjectNode item = m == null ? null : b.get("payment_items", m.path("payment_item_id").asText());
        if (item == null || !manages(item, c.member)) {
            return b.errors(404, "not_found");
        }
        JsonNode t = c.body == null ? b.object() : c.body.path("member_payment_transaction");
        double amount = t.path("amount").asDouble();
        if (amount <= 0 || amount > balance(m) + 0.001 || !item.path("currency").asText().equals(t.path("currency").asText())) {
            return b.errors(422, "invalid_amount");
        }
        addTransaction(m, amount, t.path("payment_type").asText("cash"), c.member);
        return new BackendServer.Reply(200, b.object());
    }

    /**
     * BulkPayment {ids, cc_number, cc_expiry_month, cc_expiry_year, cc_cvc}: pays what the caller's
     * family owes on each item by card. The processor declines (errors ["card_declined"]) every card
     * no test accepted; items collected in cash can't be paid by card.
     */
    private synchronized BackendServer.Reply pay(BackendServer.Call c) {
        List<ObjectNode> owed = new ArrayList<>();
        List<String> family = Events.family(c.member);
        for (JsonNode id : c.body == null ? b.mapper.createArrayNode() : c.body.path("ids")) {
            ObjectNode m = b.get("member_payment_items", id.asText());
            ObjectNode item = m == null ? null : b.get("payment_items", m.path("payment_item_id").asText());
            if (item == null || !family.contains(m.path("member_id").asText())) {
                return b.errors(404, "not_found");
            }
            if (!"stripe".equals(account(item).path("payment_type").asText())) {
                return new BackendServer.Reply(200, b.errors(200, "card_payments_not_accepted").body);
            }
            owed.add(m);
        }
        String card = c.text("cc_number") == null ? "" : c.text("cc_number").replace(" ", "");
        if (owed.isEmpty() || !acceptedCards.contains(card)) {
            return new BackendServer.Reply(200, b.errors(200, "card_declined").body);
        }
        for (ObjectNode m : owed) {
            if (balance(m) > 0) {
                addTransaction(m, balance(m), "card", c.member);
            }
        }
        return new BackendServer.Reply(200, b.object());
    }

    private void addTransaction(ObjectNode m, double amount, String type, ObjectNode by) {
        ObjectNode t = b.object().put("member_payment_item_id", m.get("id").asText()).put("amount", amount)
                .put("payment_type", type).put("client_type", "android").put("created_by_member_id", by.get("id").asText());
        t.set("created_at", b.mapper.valueToTree(new Date()));
        b.insert("payment_transactions", t);
    }

    // ---- settings and accounts ----

    /** PaymentSettingsResponse {payment_setting}. */
    private synchronized BackendServer.Reply setting(ObjectNode member) {
        ObjectNode reply = b.object();
        reply.set("payment_setting", settingView(settingOf(member.get("id").asText())));
        return new BackendServer.Reply(200, reply);
    }

    /** PaymentSettingsUpdateRequest {payment_setting: {notify_owing_members, currency}}: answers the setting. */
    private synchronized BackendServer.Reply updateSetting(BackendServer.Call c) {
        JsonNode in = c.body == null ? b.object() : c.body.path("payment_setting");
        if (in.has("currency") && currency(in.path("currency").asText(null)) == null) {
            return b.errors(422, "invalid_currency");
        }
        ObjectNode setting = settingOf(c.member.get("id").asText());
        if (in.has("currency")) {
            setting.put("currency", in.get("currency").asText());
        }
        if (in.has("notify_owing_members")) {
            setting.put("notify_owing_members", in.get("notify_owing_members").asBoolean());
        }
        return new BackendServer.Reply(200, settingView(setting));
    }

    /** A club's setting (stored with club_id), or 404 when the club collects nothing. */
    private synchronized BackendServer.Reply clubSetting(BackendServer.Call c) {
        List<ObjectNode> found = b.where("payment_settings", "club_id", c.path.group(1));
        if (found.isEmpty()) {
            return b.errors(404, "not_found");
        }
        ObjectNode reply = b.object();
        reply.set("payment_setting", settingView(found.get(0)));
        return new BackendServer.Reply(200, reply);
    }

    /** Disconnects the caller's Stripe account: the cash account takes its place. */
    private synchronized BackendServer.Reply disconnect(BackendServer.Call c) {
        ObjectNode account = b.get("payment_accounts", c.path.group(1));
        String me = c.member.get("id").asText();
        if (account == null || !me.equals(account.path("member_id").asText())) {
            return b.errors(404, "not_found");
        }
        if ("cash".equals(account.path("payment_type").asText())) {
            return b.errors(422, "cash_account");
        }
        b.remove("payment_accounts", account.get("id").asText());
        settingOf(me).put("payment_account_id", cashAccount(me).get("id").asText());
        return new BackendServer.Reply(200, b.object());
    }

    private ObjectNode settingOf(String memberId) {
        for (ObjectNode s : b.where("payment_settings", "member_id", memberId)) {
            return s;
        }
        return b.insert("payment_settings", b.object().put("member_id", memberId)
                .put("payment_account_id", cashAccount(memberId).get("id").asText()).put("notify_owing_members", false));
    }

    private ObjectNode cashAccount(String memberId) {
        for (ObjectNode a : b.where("payment_accounts", "member_id", memberId)) {
            if ("cash".equals(a.path("payment_type").asText())) {
                return a;
            }
        }
        return b.insert("payment_accounts", b.object().put("member_id", memberId).put("name", "Cash").put("payment_type", "cash"));
    }

    private ObjectNode settingView(ObjectNode setting) {
        ObjectNode v = setting.deepCopy();
        v.remove("payment_account_id");
        ObjectNode account = b.get("payment_accounts", setting.path("payment_account_id").asText());
        v.set("payment_account", account == null ? null : accountView(account));
        v.set("currency", currency(setting.path("currency").asText(null)));
        return v;
    }

    private ObjectNode accountView(ObjectNode account) {
        ObjectNode v = account.deepCopy();
        ArrayNode supported = v.putArray("supported_currencies");
        for (String[] c : CURRENCIES) {
            supported.add(currency(c[0]));
        }
        return v;
    }

    private ObjectNode currency(String isoCode) {
        for (String[] c : CURRENCIES) {
            if (c[0].equals(isoCode)) {
                return b.object().put("iso_code", c[0]).put("symbol", c[1]).put("name", c[2])
                        .put("subunit_to_unit", 100).put("symbol_first", true).put("decimal_mark", ".").put("thousands_separator", ",");
            }
        }
        return null;
    }

    // ---- views ----

    /**
     * The item with its member entries (all of them for the collector, the family's own for a payer),
     * their totals, team, account, the card fees when paid by card, and who created it.
     */
    private ObjectNode view(ObjectNode item, ObjectNode caller, boolean asPayer) {
        ObjectNode v = item.deepCopy();
        v.remove("payment_account_id");
        v.remove("created_by_member_id");
        v.set("currency", currency(item.path("currency").asText()));
        ObjectNode account = account(item);
        v.set("payment_account", accountView(account));
        if ("stripe".equals(account.path("payment_type").asText())) {
            v.putObject("stripe_fees").put("fixed_amount", 0.3).put("domestic_card_percent", 1.75)
                    .put("international_card_percent", 2.9).put("teamstuff_max_charge_threshold", 0);
        }
        ObjectNode team = b.get("teams", item.path("team_id").asText());
        if (team != null) {
            v.putObject("team").put("id", team.get("id").asText()).put("name", team.path("name").asText())
                    .put("club_id", team.path("club_id").asText(null));
        }
        v.set("created_by_member", b.get("members", item.path("created_by_member_id").asText()));
        double total = 0;
        double paid = 0;
        Date paidAt = null;
        ArrayNode members = v.putArray("member_payment_items");
        List<ObjectNode> entries = asPayer ? family(item, caller) : b.where("member_payment_items", "payment_item_id", item.get("id").asText());
        for (ObjectNode m : entries) {
            ObjectNode mv = memberView(m, v.get("currency"));
            members.add(mv);
            total += m.get("total_amount").asDouble();
            paid += paid(m);
            Date at = mv.hasNonNull("fully_paid_at") ? Events.date(mv.get("fully_paid_at").asText(), false) : null;
            paidAt = at != null && (paidAt == null || at.after(paidAt)) ? at : paidAt;
        }
        v.put("total_amount", total).put("paid_amount", paid).put("balance_amount", total - paid);
        v.set("fully_paid_at", total > 0 && total - paid <= 0 ? b.mapper.valueToTree(paidAt) : null);
        return v;
    }

    private ObjectNode memberView(ObjectNode m, JsonNode currency) {
        ObjectNode v = m.deepCopy();
        v.set("member", b.get("members", m.path("member_id").asText()));
        v.set("currency", currency);
        ArrayNode transactions = v.putArray("member_payment_transactions");
        JsonNode last = null;
        for (ObjectNode t : b.where("payment_transactions", "member_payment_item_id", m.get("id").asText())) {
            ObjectNode tv = t.deepCopy();
            tv.set("created_by_member", b.get("members", t.path("created_by_member_id").asText()));
            transactions.add(tv);
            last = t.get("created_at");
        }
        v.put("paid_amount", paid(m)).put("balance_amount", balance(m));
        v.set("fully_paid_at", balance(m) <= 0 ? last : null);
        return v;
    }

    private ObjectNode account(ObjectNode item) {
        ObjectNode account = b.get("payment_accounts", item.path("payment_account_id").asText());
        return account != null ? account : b.object().put("name", "").put("payment_type", "cash");
    }

    private double paid(ObjectNode memberItem) {
        double paid = 0;
        for (ObjectNode t : b.where("payment_transactions", "member_payment_item_id", memberItem.get("id").asText())) {
            paid += t.get("amount").asDouble();
        }
        return paid;
    }

    private double balance(ObjectNode memberItem) {
        return Math.max(0, memberItem.get("total_amount").asDouble() - paid(memberItem));
    }

    /** The member entries of the caller's family on the item. */
    private List<ObjectNode> family(ObjectNode item, ObjectNode caller) {
        List<String> family = Events.family(caller);
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode m : b.where("member_payment_items", "payment_item_id", item.get("id").asText())) {
            if (family.contains(m.path("member_id").asText())) {
                found.add(m);
            }
        }
        return found;
    }

    private boolean manages(ObjectNode item, ObjectNode caller) {
        return caller.get("id").asText().equals(item.path("created_by_member_id").asText())
                || Teams.isAdmin(b, item.path("team_id").asText(), caller);
    }

    private ObjectNode managedItem(BackendServer.Call c) {
        ObjectNode item = b.get("payment_items", c.path.group(2));
        return item != null && c.path.group(1).equals(item.path("team_id").asText()) && manages(item, c.member) ? item : null;
    }
}

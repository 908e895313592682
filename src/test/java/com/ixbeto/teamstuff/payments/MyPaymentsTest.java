/*
 * Walks the payer's side: My payments lists what the signed-in member owes plus a history, an owed
 * item leads to the chooser of items to pay and then to the card form. The card form checks the
 * fields itself and charges through the backend's payments object, which declines a card until
 * acceptCard has been told its number. owe seeds the team, the coach's stripe account, the owed
 * item fees of 20 and an older item of 5 paid in full; openCardForm builds on owe and returns the
 * card form. balance recomputes from the backend what the member still owes, for the checks.
 */
package com.ixbeto.teamstuff.payments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.util.StdDateFormat;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.payments.pay.CreditChargeActivity;
import com.ixbeto.teamstuff.payments.pay.MakePaymentActivity;
import com.ixbeto.teamstuff.payments.pay.StripeInfoActivity;
import com.ixbeto.teamstuff.teams.TeamData;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;

import static com.ixbeto.teamstuff.testing.TestApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** card.io's CardIOActivity lacks stack map frames; Robolectric's instrumentation writes them, so the JVM verifier accepts it. */
@Config(instrumentedPackages = "io.card.payment")
@RunWith(RobolectricTestRunner.class)
public class MyPaymentsTest {
    @Rule
    public TestApp app = new TestApp();

    private ObjectNode me;
    /**
     * The owed item, kept so tests can add payments to it and check its balance.
     */
    private ObjectNode fees;

    /** Sam owes 20 to the Owls' coach (paid by card) and has paid an older item. */
    private void owe() {
        me = app.signIn();
        // The coach is a second member who runs the team and owns the stripe account, so the
        // signed-in member is the one who pays.
        ObjectNode coach = app.backend.addMember("coach@teamstuff.test", TestApp.PASSWORD, "Coach");
        String teamId = TeamData.team(app.backend, "Owls", coach, "coach").get("id").asText();
        TeamData.join(app.backend, teamId, me, "player");
        ObjectNode stripe = PayData.account(app.backend, coach, "stripe");
        fees = PayData.item(app.backend, teamId, stripe, "Season fees", me, 20.0);
        ObjectNode old = PayData.item(app.backend, teamId, stripe, "Old kit", me, 5.0);
        // The 5 paid on the older item clears it, so it appears only in the history.
        app.backend.insert("payment_transactions", app.backend.object().put("amount", 5.0).put("created_at", "2026-01-05T10:00:00.000+0000")
                .put("member_payment_item_id", PayData.entry(app.backend, old, me).get("id").asText()));
    }

    /** Sam opens the card form from My payments. */
    private CreditChargeActivity openCardForm() {
        owe();
        MyPaymentsActivity list = Robolectric.buildActivity(MyPaymentsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyPaymentsActivity.class)).setup().get();
        View rows = list.findViewById(R.id.list);
        // The footer appears once the list has loaded; clicking it shows the history with the paid
        // item.
        idleUntil("the owed item and the history", () -> TestApp.findText(rows, "Season fees") != null && rows.findViewById(R.id.footer) != null);
        rows.findViewById(R.id.footer).performClick();
        idleUntil("the paid item in the history", () -> TestApp.findText(rows, "Old kit") != null);
        // The owed row's button opens the chooser of items to pay.
        rows.findViewById(R.id.button).performClick();
        MakePaymentActivity choose = TestApp.startNext(MakePaymentActivity.class);
        TestApp.idleFor(100);
        assertNotNull(TestApp.findText(choose.findViewById(R.id.payment_list), "Season fees"));
        // The item's button in the chooser leads on to the card form.
        choose.findViewById(R.id.payment_list).findViewById(R.id.button).performClick();
        return TestApp.startNext(CreditChargeActivity.class);
    }

    @Test
    public void paysWhatIsOwedByCardOnceTheProcessorTakesTheCard() {
        CreditChargeActivity card = openCardForm();
        TestApp.type(card, R.id.card_number, "4242 4242 4242 4242");
        TestApp.type(card, R.id.card_expiry_month, "12");
        TestApp.type(card, R.id.card_expiry_year, "2035");
        TestApp.type(card, R.id.card_cvc, "123");
        // Runs the clock on a second so the typed fields settle before paying.
        PayData.later(1000);
        // No card has been accepted yet, so this attempt is declined and the balance below stays
        // 20.
        card.findViewById(R.id.button).performClick();
        TextView error = card.findViewById(R.id.error_msg);
        idleUntil("the decline", () -> error.getVisibility() == View.VISIBLE && error.getText().length() > 0);
        assertEquals(20.0, balance(fees, me), 0.001);

        // Accepts the same number without spaces, so the same form data now pays.
        app.backend.payments.acceptCard("4242424242424242");
        card.findViewById(R.id.button).performClick();
        // The balance reaches 0 once a transaction of 20 is written on the member's entry.
        idleUntil("the payment", () -> balance(fees, me) == 0);
        ObjectNode paid = app.backend.where("payment_transactions", "member_payment_item_id", PayData.entry(app.backend, fees, me).get("id").asText()).get(0);
        assertEquals("card", paid.get("payment_type").asText());
        assertEquals(20.0, paid.get("amount").asDouble(), 0.001);
        // The switcher's second child is the success view.
        idleUntil("the success", () -> ((android.widget.ViewSwitcher) card.findViewById(R.id.switcher)).getDisplayedChild() == 1);
        // Four seconds on the clock let the form move on to My payments, which startNext expects.
        PayData.later(4000);
        TestApp.startNext(MyPaymentsActivity.class);
    }

    /** The schedule and the feed open an item for its payer (not in admin mode): paying picks it to pay by card. */
    @Test
    public void thePayerPaysFromTheItemItself() {
        owe();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.ixbeto.teamstuff.payments.item.PaymentItemActivity.class)
                .putExtra("EXTRA_ITEM_ID", fees.get("id").asText()).putExtra("EXTRA_ADMIN_MODE", false);
        Activity item = Robolectric.buildActivity(com.ixbeto.teamstuff.payments.item.PaymentItemActivity.class, intent).setup().get();
        idleUntil("the item", () -> TestApp.findText(item.findViewById(R.id.list), "Season fees") != null);
        // Without admin mode the item's button opens the chooser of items to pay.
        item.findViewById(R.id.button).performClick();
        MakePaymentActivity choose = TestApp.startNext(MakePaymentActivity.class);
        TestApp.idleFor(100);
        assertNotNull(TestApp.findText(choose.findViewById(R.id.payment_list), "Season fees"));
    }

    /** Season fees fell due a week ago and Sam has paid 15 of the 20. */
    @Test
    public void theOverdueLabelShowsWhatIsStillOwed() {
        owe();
        // 7 * 86400000 milliseconds are seven days, so the item fell due a week ago.
        fees.put("due_at", new StdDateFormat().format(new Date(System.currentTimeMillis() - 7 * 86400000L)));
        app.backend.insert("payment_transactions", app.backend.object().put("amount", 15.0).put("created_at", "2026-01-05T10:00:00.000+0000")
                .put("member_payment_item_id", PayData.entry(app.backend, fees, me).get("id").asText()));
        MyPaymentsActivity list = Robolectric.buildActivity(MyPaymentsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyPaymentsActivity.class)).setup().get();
        View rows = list.findViewById(R.id.list);
        idleUntil("the owed item", () -> TestApp.findText(rows, "Season fees") != null);
        // 20 owed minus 15 paid leaves 5, shown in the item's AUD currency both as the value and
        // in the overdue status.
        assertEquals("A$5.00", ((TextView) rows.findViewById(R.id.value)).getText().toString());
        assertEquals("A$5.00 OVERDUE", ((TextView) rows.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void aCardTheFormCannotAcceptIsNamedAndNotSent() {
        CreditChargeActivity card = openCardForm();
        // The number is accepted here, so each failure below comes from the form's own checks.
        app.backend.payments.acceptCard("4242424242424242");
        // Each case breaks one field of the otherwise accepted card: the number's last digit, then
        // the expiry, then the CVC; messages holds the expected error at the same index.
        String[][] cases = {{"4242 4242 4242 4241", "12", "2035", "123"}, {"4242 4242 4242 4242", "1", "2020", "123"},
                {"4242 4242 4242 4242", "12", "2035", "1"}};
        int[] messages = {R.string.payment_cc_bad_number, R.string.payment_cc_bad_expiry, R.string.payment_cc_bad_cvc};
        for (int i = 0; i < cases.length; i++) {
            TestApp.type(card, R.id.card_number, cases[i][0]);
            TestApp.type(card, R.id.card_expiry_month, cases[i][1]);
            TestApp.type(card, R.id.card_expiry_year, cases[i][2]);
            TestApp.type(card, R.id.card_cvc, cases[i][3]);
            PayData.later(1000);
            card.findViewById(R.id.button).performClick();
            // The error is read right after the click with no idling, so the form shows it before
            // anything is sent.
            assertEquals(card.getString(messages[i]), ((TextView) card.findViewById(R.id.error_msg)).getText().toString());
        }
        // After idling, the balance is still 20, so none of the cases charged.
        TestApp.idleFor(300);
        assertEquals(20.0, balance(fees, me), 0.001);
    }

    /**
     * What the member still owes: the entry's total minus every transaction on it; with no entry
     * for the member, entry is null and the call on it throws.
     */
    private double balance(ObjectNode item, ObjectNode member) {
        double paid = 0;
        ObjectNode entry = PayData.entry(app.backend, item, member);
        for (ObjectNode t : app.backend.where("payment_transactions", "member_payment_item_id", entry.get("id").asText())) {
            paid += t.get("amount").asDouble();
        }
        return entry.get("total_amount").asDouble() - paid;
    }

    @Test
    public void explainsCardPaymentsAndLinksToStripe() {
        CreditChargeActivity card = openCardForm();
        // The info screen's footer starts a view intent whose data is checked.
        card.findViewById(R.id.info).performClick();
        StripeInfoActivity info = TestApp.startNext(StripeInfoActivity.class);
        info.findViewById(R.id.footer).performClick();
        assertEquals("https://stripe.com", TestApp.nextActivity().getDataString());
    }
}

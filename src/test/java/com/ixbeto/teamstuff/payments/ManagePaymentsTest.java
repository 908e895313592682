/*
 * Robolectric tests of payment items from the manager's side, run against the fake backend:
 * creating an item, reminding members, receiving cash, editing and closing an item. Most tests
 * begin with openItem, which seeds a team where Kid owes 20 and Pat 10. By default it also adds a
 * payment of 10 from Pat. It records me, teamId, kid and item for the test to check against, then
 * opens the item screen in admin mode. Tests click through the real screens and then poll the
 * backend tables with idleUntil until the save, reminder or payment is stored.
 */
package com.ixbeto.teamstuff.payments;

import android.content.Intent;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.payments.item.PaymentItemActivity;
import com.ixbeto.teamstuff.payments.item.modify.ModifyPaymentItemActivity;
import com.ixbeto.teamstuff.payments.pay.ReceiveCashActivity;
import com.ixbeto.teamstuff.teams.TeamData;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.ixbeto.teamstuff.testing.TestApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManagePaymentsTest {
    /**
     * The rule provides the in-memory backend and signIn.
     */
    @Rule
    public TestApp app = new TestApp();

    @Test
    public void createsAnItemForEveryoneInTheTeamAndListsIt() {
        ObjectNode me = app.signIn();
        // The signed-in member manages the team and Kid joins as a player, so the new-item form
        // lists two members.
        String teamId = TeamData.team(app.backend, "Owls", me, "manager").get("id").asText();
        ObjectNode kid = TeamData.member(app.backend, teamId, "Kid", "player");
        ActivityController<ManagePaymentsActivity> screen = Robolectric.buildActivity(ManagePaymentsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ManagePaymentsActivity.class)).setup();
        ManagePaymentsActivity list = screen.get();
        // The list's action button opens the item form; startNext requires it to be the next
        // started activity.
        list.findViewById(R.id.fab).performClick();
        ModifyPaymentItemActivity form = TestApp.startNext(ModifyPaymentItemActivity.class);
        TextView payee = form.findViewById(R.id.payment_payee_name);
        // The payee, the team and the member rows all load asynchronously, so the test waits for
        // all three before typing.
        idleUntil("the team, payee and members", () -> "Cash".equals(payee.getText().toString())
                && form.findViewById(R.id.member_list) != null && ((android.view.ViewGroup) form.findViewById(R.id.member_list)).getChildCount() == 2);
        assertEquals("Owls", ((TextView) form.findViewById(R.id.team_picker_text)).getText().toString());
        TestApp.type(form, R.id.payment_item_name_input, "Season fees");
        // The amount 15 applied with set_oustanding_players reaches only players: Kid gets an
        // entry of 15 and the manager gets none, so exactly one entry exists.
        TestApp.type(form, R.id.payment_assign_input, "15");
        form.findViewById(R.id.set_oustanding_players).performClick();
        PayData.later(1000);
        shadowOf(form).clickMenuItem(R.id.action_complete);
        // The form finishes itself once the save succeeds, so isFinishing marks the save.
        idleUntil("the item saved", () -> form.isFinishing());

        ObjectNode item = app.backend.all("payment_items").get(0);
        assertEquals("Season fees", item.get("name").asText());
        assertEquals(1, app.backend.where("member_payment_items", "payment_item_id", item.get("id").asText()).size());
        assertEquals(15.0, PayData.entry(app.backend, item, kid).get("total_amount").asDouble(), 0.001);
        RecyclerView rows = list.findViewById(R.id.list);
        // Pausing and resuming the list makes it reload, which is how the new item appears.
        screen.pause().resume();
        idleUntil("the item listed", () -> TestApp.findText(rows, "Season fees") != null);
    }

    /** The collector's view of an item on which Kid owes 20 and Pat paid 10 (as the schedule and feed open it). */
    private PaymentItemActivity openItem() {
        // The default case includes Pat's payment of 10.
        return openItem(true);
    }

    /**
     * Sets the shared fields that the tests assert against, so it must run before they read me,
     * teamId, kid or item.
     */
    private PaymentItemActivity openItem(boolean patPaid) {
        me = app.signIn();
        teamId = TeamData.team(app.backend, "Owls", me, "manager").get("id").asText();
        kid = TeamData.member(app.backend, teamId, "Kid", "player");
        ObjectNode pat = TeamData.member(app.backend, teamId, "Pat", "player");
        // Kid owes 20 and Pat 10, both to a cash account of the signed-in manager.
        item = PayData.item(app.backend, teamId, PayData.account(app.backend, me, "cash"), "Season fees", kid, 20.0, pat, 10.0);
        // With this payment Pat has paid his 10 in full, which leaves Kid as the only member who
        // still owes.
        if (patPaid) app.backend.insert("payment_transactions", app.backend.object().put("amount", 10.0).put("created_at", "2026-01-05T10:00:00.000+0000")
                .put("member_payment_item_id", PayData.entry(app.backend, item, pat).get("id").asText()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentItemActivity.class)
                .putExtra("EXTRA_ITEM_ID", item.get("id").asText()).putExtra("EXTRA_ADMIN_MODE", true);
        PaymentItemActivity screen = Robolectric.buildActivity(PaymentItemActivity.class, intent).setup().get();
        idleUntil("the item", () -> TestApp.findText(screen.findViewById(R.id.list), "Season fees") != null);
        return screen;
    }

    /**
     * Null until openItem fills them in.
     */
    private ObjectNode me;
    private String teamId;
    private ObjectNode kid;
    private ObjectNode item;

    @Test
    public void remindsTheMembersWhoStillOwe() {
        PaymentItemActivity screen = openItem();
        screen.findViewById(R.id.fab).performClick();
        // The first click expands the action menu and the second picks the remind entry, which
        // opens the remind dialog.
        screen.findViewById(R.id.fab_menu_2).performClick();
        TestApp.idleFor(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.remind).performClick();
        idleUntil("the reminder", () -> !app.backend.all("payment_reminders").isEmpty());
        ObjectNode reminder = app.backend.all("payment_reminders").get(0);
        // Only Kid's id is in member_ids, because Pat owes nothing after paying 10 of 10.
        assertEquals("[\"" + kid.get("id").asText() + "\"]", reminder.get("member_ids").toString());
        // The dialog closes only after the reminder has been stored.
        idleUntil("the dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The screen is recreated (the phone turned) while the remind dialog is open. */
    @Test
    public void remindsFromTheDialogAfterTheScreenIsRecreated() {
        PaymentItemActivity screen = openItem();
        screen.findViewById(R.id.fab).performClick();
        screen.findViewById(R.id.fab_menu_2).performClick();
        TestApp.idleFor(100);
        // The activity is recreated while the remind dialog is open; getLatestDialog then returns
        // the rebuilt dialog, and its remind button must still send.
        screen.recreate();
        TestApp.idleFor(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.remind).performClick();
        idleUntil("the reminder", () -> !app.backend.all("payment_reminders").isEmpty());
    }

    @Test
    public void receivesCashFromTheOnlyMemberWhoOwes() {
        PaymentItemActivity screen = openItem();
        // With Kid the only member who owes, the receive button opens the cash screen for him
        // directly.
        screen.findViewById(R.id.button).performClick();
        ReceiveCashActivity cash = TestApp.startNext(ReceiveCashActivity.class);
        TestApp.idleFor(100);
        TestApp.type(cash, R.id.item_value_input, "5");
        PayData.later(1000);
        cash.findViewById(R.id.button).performClick();
        // The seeded payment from Pat is the first transaction, so the new one is the second.
        idleUntil("the payment", () -> app.backend.all("payment_transactions").size() == 2);
        ObjectNode paid = app.backend.all("payment_transactions").get(1);
        assertEquals(5.0, paid.get("amount").asDouble(), 0.001);
        assertEquals(PayData.entry(app.backend, item, kid).get("id").asText(), paid.get("member_payment_item_id").asText());
    }

    @Test
    public void cashAboveWhatIsOwedIsExplainedAndOnlyTheBalanceReceived() {
        PaymentItemActivity screen = openItem();
        screen.findViewById(R.id.button).performClick();
        ReceiveCashActivity cash = TestApp.startNext(ReceiveCashActivity.class);
        TestApp.idleFor(100);
        // 25 is more than Kid's 20, so the error shows as soon as the amount is typed, before any
        // submit.
        TestApp.type(cash, R.id.item_value_input, "25");
        PayData.later(1000);
        assertEquals(View.VISIBLE, cash.findViewById(R.id.error_msg).getVisibility());
        cash.findViewById(R.id.button).performClick();
        idleUntil("the payment", () -> app.backend.all("payment_transactions").size() == 2);
        // Only the 20 that is owed is recorded, not the 25 that was typed.
        assertEquals(20.0, app.backend.all("payment_transactions").get(1).get("amount").asDouble(), 0.001);
    }

    @Test
    public void editsTheNameAndAmounts() {
        PaymentItemActivity screen = openItem();
        screen.findViewById(R.id.fab).performClick();
        screen.findViewById(R.id.fab_menu_1).performClick();
        ModifyPaymentItemActivity form = TestApp.startNext(ModifyPaymentItemActivity.class);
        // Three rows: the manager, Kid and Pat.
        idleUntil("the members", () -> ((android.view.ViewGroup) form.findViewById(R.id.member_list)).getChildCount() == 3);
        TestApp.type(form, R.id.payment_item_name_input, "Winter fees");
        PayData.later(1000);
        shadowOf(form).clickMenuItem(R.id.action_complete);
        idleUntil("the item saved", () -> form.isFinishing());
        assertEquals("Winter fees", item.get("name").asText());
        // Only the name was changed, so Kid's total stays at 20.
        assertEquals(20.0, PayData.entry(app.backend, item, kid).get("total_amount").asDouble(), 0.001);
    }

    /** Pat, who paid 10, has left the team: his row stays in the form with his entry, which the save updates. */
    @Test
    public void editingKeepsTheEntryOfAMemberWhoLeftTheTeam() {
        PaymentItemActivity screen = openItem();
        String pat = app.backend.where("members", "nickname", "Pat").get(0).get("id").asText();
        // Pat's team membership is removed, but his entry on the item stays.
        app.backend.remove("team_memberships", app.backend.where("team_memberships", "member_id", pat).get(0).get("id").asText());
        screen.findViewById(R.id.fab).performClick();
        screen.findViewById(R.id.fab_menu_1).performClick();
        ModifyPaymentItemActivity form = TestApp.startNext(ModifyPaymentItemActivity.class);
        // Still three rows: Pat is kept because of his entry, even though he has left the team.
        idleUntil("the members", () -> ((android.view.ViewGroup) form.findViewById(R.id.member_list)).getChildCount() == 3);
        // Setting 5 outstanding for everyone on top of Pat's paid 10 gives him a total of 15,
        // which is asserted below.
        TestApp.type(form, R.id.payment_assign_input, "5");
        form.findViewById(R.id.set_oustanding_everyone).performClick();
        shadowOf(form).clickMenuItem(R.id.action_complete);
        idleUntil("the item saved", () -> form.isFinishing());
        assertEquals(1, app.backend.where("member_payment_items", "member_id", pat).size());
        assertEquals(15.0, app.backend.where("member_payment_items", "member_id", pat).get(0).get("total_amount").asDouble(), 0.001);
    }

    @Test
    public void closesAnItemOnceNothingIsOwedOrPaid() {
        // With no payment, setting every outstanding amount to 0 brings the item's total to 0,
        // which the delete dialog requires.
        PaymentItemActivity screen = openItem(false);
        screen.findViewById(R.id.fab).performClick();
        screen.findViewById(R.id.fab_menu_1).performClick();
        ModifyPaymentItemActivity form = TestApp.startNext(ModifyPaymentItemActivity.class);
        idleUntil("the members", () -> ((android.view.ViewGroup) form.findViewById(R.id.member_list)).getChildCount() == 3);
        // The first delete happens while 30 is still owed, so no confirmation dialog may appear.
        form.findViewById(R.id.delete).performClick();
        TestApp.idleFor(100);
        assertFalse("no close while money is owed", ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TestApp.type(form, R.id.payment_assign_input, "0");
        // Nobody has paid, so an outstanding amount of 0 leaves every total at 0.
        form.findViewById(R.id.set_oustanding_everyone).performClick();
        form.findViewById(R.id.delete).performClick();
        TestApp.idleFor(100);
        // The dialog now shown is the delete confirmation, recognised by its positive button's
        // label.
        assertEquals(form.getString(R.string.delete), ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming returns to the item list after both the item and its member entries have been
        // removed.
        TestApp.startNext(ManagePaymentsActivity.class);
        assertEquals(0, app.backend.all("payment_items").size());
        assertEquals(0, app.backend.all("member_payment_items").size());
    }
}

/*
 * Tests the payment settings screen reached from the settings screen: choosing a currency, turning
 * on the owing notice, and connecting and then disconnecting a Stripe account. Screens started for
 * a result are built by startForResult from the intent the screen started, and their result is
 * handed back by returnResult. The checks read the signed-in member's payment_settings and
 * payment_accounts rows in the backend.
 */
package com.ixbeto.teamstuff.payments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.payments.settings.CurrencyChooserActivity;
import com.ixbeto.teamstuff.payments.settings.PaymentSettingsActivity;
import com.ixbeto.teamstuff.payments.stripe.StripeConnectActivity;
import com.ixbeto.teamstuff.settings.SettingsActivity;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.ixbeto.teamstuff.testing.TestApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentSettingsTest {
    @Rule
    public TestApp app = new TestApp();

    /** Opened from the payments row of the settings' account tab. */
    private PaymentSettingsActivity open() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup().get();
        // The payments row is there only once the settings have loaded.
        idleUntil("the settings", () -> settings.findViewById(R.id.setting_payments) != null);
        settings.findViewById(R.id.setting_payments).performClick();
        PaymentSettingsActivity screen = TestApp.startNext(PaymentSettingsActivity.class);
        // A currency shown means the current setting has loaded.
        idleUntil("the setting", () -> ((TextView) screen.findViewById(R.id.pay_currency)).length() > 0);
        return screen;
    }

    /** Launches the screen the settings started for a result and hands its result back, as Android would. */
    private <T extends Activity> T startForResult(Class<T> type) {
        // The intent the settings screen started; the class check fails the test if another screen
        // was started.
        Intent intent = TestApp.nextActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void returnResult(Activity from, Activity to) {
        // Hands the child's start intent, result code and result data to the parent, as
        // onActivityResult would receive them.
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    @Test
    public void savesTheCurrencyAndOwingNoticeWhenLeaving() {
        ObjectNode me = app.signIn();
        PaymentSettingsActivity screen = open();
        screen.findViewById(R.id.pay_currency_group).performClick();
        CurrencyChooserActivity chooser = startForResult(CurrencyChooserActivity.class);
        ((View) TestApp.findText(chooser.findViewById(android.R.id.content), "EUR").getParent()).performClick();
        shadowOf(chooser).clickMenuItem(R.id.action_complete);
        returnResult(screen, chooser);
        assertEquals("EUR", ((TextView) screen.findViewById(R.id.pay_currency)).getText().toString());
        // Turns the owing notice on, which the last assertion expects.
        screen.findViewById(R.id.pay_notif_group).performClick();
        // Leaving with back saves; the wait below is for the currency to read EUR and the screen
        // to finish.
        screen.onBackPressed();
        ObjectNode setting = app.backend.where("payment_settings", "member_id", me.get("id").asText()).get(0);
        // path gives a missing node instead of null while currency is not yet set.
        idleUntil("the setting saved", () -> "EUR".equals(setting.path("currency").asText()) && screen.isFinishing());
        assertEquals(true, setting.get("notify_owing_members").asBoolean());
    }

    @Test
    public void connectsAStripeAccountAndDisconnectsIt() {
        ObjectNode me = app.signIn();
        PaymentSettingsActivity screen = open();
        screen.findViewById(R.id.pay_account_group).performClick();
        StripeConnectActivity connect = startForResult(StripeConnectActivity.class);
        // Stripe's part: the member connects his account there, and its page redirects back.
        app.backend.payments.connectStripe(me.get("id").asText(), "Sam's Stripe");
        WebView web = TestApp.find(connect.getWindow().getDecorView(), WebView.class);
        // Feeds the WebView client the redirect with status=succeeded; the activity then loads the
        // account and finishes.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://staging.clubapp.example/auth/stripe_connect/arbitrary_redirect_url?status=succeeded");
        idleUntil("the account loaded", connect::isFinishing);
        returnResult(screen, connect);
        // The connected account's name shows and the connect button is hidden.
        assertEquals("Sam's Stripe", ((TextView) screen.findViewById(R.id.pay_account_name)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.stripe_connect).getVisibility());

        screen.findViewById(R.id.pay_account_group).performClick();
        TestApp.idleFor(100);
        // Clicking the account row again opens a dialog whose confirm button disconnects.
        ShadowDialog.getLatestDialog().findViewById(R.id.disconnect_confirm).performClick();
        idleUntil("the connect button back", () -> screen.findViewById(R.id.stripe_connect).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.pay_currency_group).performClick();
        ObjectNode setting = app.backend.where("payment_settings", "member_id", me.get("id").asText()).get(0);
        // After disconnecting, the setting points at a cash account and only that one account is
        // left.
        assertEquals("cash", app.backend.get("payment_accounts", setting.get("payment_account_id").asText()).get("payment_type").asText());
        assertEquals(1, app.backend.all("payment_accounts").size());
    }
}

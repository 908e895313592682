/*
 * Looks up the nine views of the payment settings screen by id in the given root view and stores
 * them in the matching PaymentSettingsActivity.ViewHolder fields. These cover the notification row
 * and switch, the currency row and label, the account row and name, the connect image, the info
 * text and the deactivation label. Each lookup checks that the view exists and has the stated
 * type. unbind nulls every field and forgets the target, and a second call throws
 * IllegalStateException.
 */
package com.ixbeto.teamstuff.payments.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.TRSwitch;
import com.ixbeto.teamstuff.ui.TRTextView;

public class PaymentSettingsActivity$ViewHolder_ViewBinding implements Unbinder {
  private PaymentSettingsActivity.ViewHolder target;

  public PaymentSettingsActivity$ViewHolder_ViewBinding(PaymentSettingsActivity.ViewHolder target, View source) {
    this.target = target;

    target.payNotifGroup = Utils.findRequiredViewAsType(source, R.id.pay_notif_group, "field 'payNotifGroup'", RelativeLayout.class);
    target.payNotifSwitch = Utils.findRequiredViewAsType(source, R.id.pay_notif_switch, "field 'payNotifSwitch'", TRSwitch.class);
    target.payCurrencyGroup = Utils.findRequiredViewAsType(source, R.id.pay_currency_group, "field 'payCurrencyGroup'", RelativeLayout.class);
    target.payCurrency = Utils.findRequiredViewAsType(source, R.id.pay_currency, "field 'payCurrency'", TRTextView.class);
    target.payAccountGroup = Utils.findRequiredViewAsType(source, R.id.pay_account_group, "field 'payAccountGroup'", RelativeLayout.class);
    target.payAccountName = Utils.findRequiredViewAsType(source, R.id.pay_account_name, "field 'payAccountName'", TRTextView.class);
    target.stripeConnect = Utils.findRequiredViewAsType(source, R.id.stripe_connect, "field 'stripeConnect'", ImageView.class);
    // The stripeInfo field is bound to the info_text id, not to an id named after the field.
    target.stripeInfo = Utils.findRequiredViewAsType(source, R.id.info_text, "field 'stripeInfo'", TRTextView.class);
    target.payAccountDeactivated = Utils.findRequiredViewAsType(source, R.id.pay_account_deactivate, "field 'payAccountDeactivated'", TRTextView.class);
  }

  @Override
  public void unbind() {
    PaymentSettingsActivity.ViewHolder target = this.target;
    // The target is cleared before the fields, so the check above catches any repeated unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.payNotifGroup = null;
    target.payNotifSwitch = null;
    target.payCurrencyGroup = null;
    target.payCurrency = null;
    target.payAccountGroup = null;
    target.payAccountName = null;
    target.stripeConnect = null;
    target.stripeInfo = null;
    target.payAccountDeactivated = null;
  }
}

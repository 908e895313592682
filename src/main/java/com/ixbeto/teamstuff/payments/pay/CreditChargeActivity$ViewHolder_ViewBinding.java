/*
 * Holds the Butter Knife binding for CreditChargeActivity.ViewHolder. The constructor looks up
 * each view of the charge screen by resource id under the given root view and stores it in the
 * matching holder field. unbind later sets every one of those fields back to null. ViewHolder's
 * constructor creates the binding through ButterKnife.bind, and the two calls must follow that
 * order: binding, then at most one unbind.
 */
package com.ixbeto.teamstuff.payments.pay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.AnimatedSuccessButton;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.image.ProfilePhotoView;

public class CreditChargeActivity$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled; it is set to null by unbind, and that null is how a second unbind is
   * detected.
   */
  private CreditChargeActivity.ViewHolder target;

  public CreditChargeActivity$ViewHolder_ViewBinding(CreditChargeActivity.ViewHolder target,
      View source) {
    // The target is kept so that unbind can clear the same holder this constructor filled.
    this.target = target;

    // Each lookup searches under source for the id. A required lookup throws if the view is
    // absent, and the quoted field text names the field in that error. The typed variant also
    // checks the view's class, so a layout change that swaps a widget type fails here rather than
    // at first use.
    target.switcher = Utils.findRequiredViewAsType(source, R.id.switcher, "field 'switcher'", ViewSwitcher.class);
    // Several ids differ from their field names, for example value feeds paidValue, button feeds
    // payBtn, info feeds infoIcon and scan_group feeds cardScanGroup. Rename the id, not the
    // field, when the layout changes.
    target.paidValue = Utils.findRequiredViewAsType(source, R.id.value, "field 'paidValue'", TextView.class);
    target.paidTeam = Utils.findRequiredViewAsType(source, R.id.team, "field 'paidTeam'", TextView.class);
    target.paidPayee = Utils.findRequiredViewAsType(source, R.id.payee, "field 'paidPayee'", TextView.class);
    target.paidItemName = Utils.findRequiredViewAsType(source, R.id.name, "field 'paidItemName'", TextView.class);
    // These group and footer fields are typed as plain View, so no class check is made for them.
    target.poweredByTeamstuff = Utils.findRequiredView(source, R.id.poweredByTeamstuff, "field 'poweredByTeamstuff'");
    target.clubName = Utils.findRequiredViewAsType(source, R.id.clubName, "field 'clubName'", TextView.class);
    target.clubPhoto = Utils.findRequiredViewAsType(source, R.id.clubPhoto, "field 'clubPhoto'", ProfilePhotoView.class);
    target.poweredByTeamstuffLogo = Utils.findRequiredView(source, R.id.poweredByTeamstuffLogo, "field 'poweredByTeamstuffLogo'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.infoIcon = Utils.findRequiredViewAsType(source, R.id.info, "field 'infoIcon'", ImageView.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", TextView.class);
    target.cardNumberGroup = Utils.findRequiredView(source, R.id.card_number_group, "field 'cardNumberGroup'");
    target.cardNumber = Utils.findRequiredViewAsType(source, R.id.card_number, "field 'cardNumber'", EditText.class);
    target.cardSwitcher = Utils.findRequiredViewAsType(source, R.id.card_number_switcher, "field 'cardSwitcher'", ViewSwitcher.class);
    target.cardIcon = Utils.findRequiredViewAsType(source, R.id.card_icon, "field 'cardIcon'", ImageView.class);
    target.cardExpGroup = Utils.findRequiredView(source, R.id.card_expiry_group, "field 'cardExpGroup'");
    target.cardExpMonth = Utils.findRequiredViewAsType(source, R.id.card_expiry_month, "field 'cardExpMonth'", EditText.class);
    target.cardExpYear = Utils.findRequiredViewAsType(source, R.id.card_expiry_year, "field 'cardExpYear'", EditText.class);
    target.cardCvcGroup = Utils.findRequiredView(source, R.id.card_cvc_group, "field 'cardCvcGroup'");
    target.cardCvc = Utils.findRequiredViewAsType(source, R.id.card_cvc, "field 'cardCvc'", EditText.class);
    target.error = Utils.findRequiredViewAsType(source, R.id.error, "field 'error'", TRTextView.class);
    target.errorMsg = Utils.findRequiredViewAsType(source, R.id.error_msg, "field 'errorMsg'", TRTextView.class);
    target.transactionFee = Utils.findRequiredViewAsType(source, R.id.transaction_fee, "field 'transactionFee'", TRTextView.class);
    target.payBtn = Utils.findRequiredViewAsType(source, R.id.button, "field 'payBtn'", AnimatedSuccessButton.class);
    target.stripeLogo = Utils.findRequiredViewAsType(source, R.id.stripe_logo, "field 'stripeLogo'", ImageView.class);
    target.cardScanGroup = Utils.findRequiredViewAsType(source, R.id.scan_group, "field 'cardScanGroup'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    // The holder is copied to a local so it can still be cleared after the member is reset to
    // null.
    CreditChargeActivity.ViewHolder target = this.target;
    // Calling unbind a second time throws here, because the first call nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is nulled, so the holder no longer keeps the views alive.
    target.switcher = null;
    target.paidValue = null;
    target.paidTeam = null;
    target.paidPayee = null;
    target.paidItemName = null;
    target.poweredByTeamstuff = null;
    target.clubName = null;
    target.clubPhoto = null;
    target.poweredByTeamstuffLogo = null;
    target.title = null;
    target.infoIcon = null;
    target.email = null;
    target.cardNumberGroup = null;
    target.cardNumber = null;
    target.cardSwitcher = null;
    target.cardIcon = null;
    target.cardExpGroup = null;
    target.cardExpMonth = null;
    target.cardExpYear = null;
    target.cardCvcGroup = null;
    target.cardCvc = null;
    target.error = null;
    target.errorMsg = null;
    target.transactionFee = null;
    target.payBtn = null;
    target.stripeLogo = null;
    target.cardScanGroup = null;
  }
}

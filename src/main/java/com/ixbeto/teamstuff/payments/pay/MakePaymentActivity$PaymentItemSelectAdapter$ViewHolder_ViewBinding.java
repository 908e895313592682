/*
 * Copies the three text views of a payment row from a source view into its holder by id, and
 * clears them again on unbind. Each binding can be cleared only once: a second unbind throws
 * IllegalStateException.
 */
package com.ixbeto.teamstuff.payments.pay;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.TRTextView;

public class MakePaymentActivity$PaymentItemSelectAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MakePaymentActivity.PaymentItemSelectAdapter.ViewHolder target;

  public MakePaymentActivity$PaymentItemSelectAdapter$ViewHolder_ViewBinding(
      MakePaymentActivity.PaymentItemSelectAdapter.ViewHolder target, View source) {
    this.target = target;

    target.payee = Utils.findRequiredViewAsType(source, R.id.payee, "field 'payee'", TRTextView.class);
    target.value = Utils.findRequiredViewAsType(source, R.id.value, "field 'value'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'name'", TextView.class);
  }

  @Override
  public void unbind() {
    MakePaymentActivity.PaymentItemSelectAdapter.ViewHolder target = this.target;
    // The stored target is read and nulled before the fields are cleared, so a repeated unbind
    // fails instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.payee = null;
    target.value = null;
    target.name = null;
  }
}

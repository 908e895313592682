/*
 * Connects MemberPaymentItemEditAdapter.ViewHolder fields to the row's views in the ButterKnife
 * binding pattern. The constructor looks up each view by id as a required view and casts it to the
 * field's type. unbind clears those same fields and this binding's target.
 */
package com.ixbeto.teamstuff.payments.item.modify;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.TRTextView;

public class MemberPaymentItemEditAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MemberPaymentItemEditAdapter.ViewHolder target;

  public MemberPaymentItemEditAdapter$ViewHolder_ViewBinding(MemberPaymentItemEditAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.root = Utils.findRequiredViewAsType(source, R.id.item_root, "field 'root'", ViewGroup.class);
    target.index = Utils.findRequiredViewAsType(source, R.id.payment_number, "field 'index'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.payment_name, "field 'name'", TextView.class);
    target.role = Utils.findRequiredViewAsType(source, R.id.payment_role, "field 'role'", TRTextView.class);
    target.paid = Utils.findRequiredViewAsType(source, R.id.payment_paid, "field 'paid'", TextView.class);
    target.outstanding = Utils.findRequiredViewAsType(source, R.id.payment_outstanding, "field 'outstanding'", EditText.class);
  }

  @Override
  public void unbind() {
    MemberPaymentItemEditAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.index = null;
    target.name = null;
    target.role = null;
    target.paid = null;
    target.outstanding = null;
  }
}

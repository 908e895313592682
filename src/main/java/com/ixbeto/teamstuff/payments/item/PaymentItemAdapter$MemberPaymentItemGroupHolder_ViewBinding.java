/*
 * Connects a MemberPaymentItemGroupHolder to the views of its inflated row. The constructor looks
 * up the group title, count badge, remind button and member list by id and stores them in the
 * holder's fields, and unbind clears those fields again.
 */
package com.ixbeto.teamstuff.payments.item;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.LinearListView;
import com.ixbeto.teamstuff.ui.TRTextView;

public class PaymentItemAdapter$MemberPaymentItemGroupHolder_ViewBinding implements Unbinder {
  private PaymentItemAdapter.MemberPaymentItemGroupHolder target;

  public PaymentItemAdapter$MemberPaymentItemGroupHolder_ViewBinding(PaymentItemAdapter.MemberPaymentItemGroupHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.group_title, "field 'title'", TRTextView.class);
    target.count = Utils.findRequiredViewAsType(source, R.id.count, "field 'count'", TRTextView.class);
    target.remindBtn = Utils.findRequiredViewAsType(source, R.id.remind, "field 'remindBtn'", TRTextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", LinearListView.class);
  }

  @Override
  public void unbind() {
    PaymentItemAdapter.MemberPaymentItemGroupHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.count = null;
    target.remindBtn = null;
    target.listView = null;
  }
}

/*
 * Connects the history footer holder's footer field to the TRTextView with id footer in the row
 * view, and detaches it again in unbind.
 */
package com.ixbeto.teamstuff.payments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.TRTextView;

public class PaymentItemListBaseAdapter$HistoryFooterViewHolder_ViewBinding implements Unbinder {
  private PaymentItemListBaseAdapter.HistoryFooterViewHolder target;

  public PaymentItemListBaseAdapter$HistoryFooterViewHolder_ViewBinding(PaymentItemListBaseAdapter.HistoryFooterViewHolder target,
      View source) {
    this.target = target;

    target.footer = Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", TRTextView.class);
  }

  @Override
  public void unbind() {
    PaymentItemListBaseAdapter.HistoryFooterViewHolder target = this.target;
    // The target is cleared on the first call, so calling unbind a second time throws
    // IllegalStateException instead of touching the holder again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.footer = null;
  }
}

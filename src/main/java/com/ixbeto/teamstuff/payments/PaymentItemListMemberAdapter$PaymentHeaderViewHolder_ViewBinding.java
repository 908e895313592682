/*
 * Fills the seven view fields of a PaymentHeaderViewHolder from its inflated layout, and clears
 * them again on request. The constructor looks up each view by id in the source view and casts it
 * to the field's type, failing when a required view is absent. unbind drops the holder and nulls
 * every field.
 */
package com.ixbeto.teamstuff.payments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.PaymentProgressBar;
import com.ixbeto.teamstuff.ui.TRTextView;

public class PaymentItemListMemberAdapter$PaymentHeaderViewHolder_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, so a non-null value means the bindings are still
   * live.
   */
  private PaymentItemListMemberAdapter.PaymentHeaderViewHolder target;

  public PaymentItemListMemberAdapter$PaymentHeaderViewHolder_ViewBinding(PaymentItemListMemberAdapter.PaymentHeaderViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TRTextView.class);
    target.contentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'contentView'", ViewGroup.class);
    target.value = Utils.findRequiredViewAsType(source, R.id.value, "field 'value'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", PaymentProgressBar.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TRTextView.class);
    target.button = Utils.findRequiredViewAsType(source, R.id.button, "field 'button'", TRTextView.class);
    target.footnote = Utils.findRequiredViewAsType(source, R.id.footnote, "field 'footnote'", TRTextView.class);
  }

  @Override
  public void unbind() {
    PaymentItemListMemberAdapter.PaymentHeaderViewHolder target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.contentView = null;
    target.value = null;
    target.progress = null;
    target.status = null;
    target.button = null;
    target.footnote = null;
  }
}

/*
 * Connects a PaymentSummaryViewHolder to the views of the summary card. The constructor resolves
 * each id inside source to its expected widget type and assigns it to the holder, and unbind nulls
 * every one of those fields so the holder no longer references the row's views. The constructor
 * has to run before any bind code reads the holder's fields, and unbind may be called only once.
 */
package com.ixbeto.teamstuff.payments.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.PaymentProgressBar;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.image.PhotoView;

public class PaymentItemAdapter$PaymentSummaryViewHolder_ViewBinding implements Unbinder {
  private PaymentItemAdapter.PaymentSummaryViewHolder target;

  /**
   * Every lookup needs the view to exist in source with the stated class, and the quoted text
   * names the field when a lookup fails. A layout missing any of these ids therefore makes
   * construction fail rather than leaving a null field.
   */
  public PaymentItemAdapter$PaymentSummaryViewHolder_ViewBinding(PaymentItemAdapter.PaymentSummaryViewHolder target,
      View source) {
    this.target = target;

    target.teamPhoto = Utils.findRequiredViewAsType(source, R.id.team_photo, "field 'teamPhoto'", PhotoView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.teamName = Utils.findRequiredViewAsType(source, R.id.team_name, "field 'teamName'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'desc'", TextView.class);
    // The flipper and contentView are containers; the adapter switches the flipper's displayed
    // child between the due and paid layouts.
    target.flipper = Utils.findRequiredViewAsType(source, R.id.flipper, "field 'flipper'", ViewFlipper.class);
    target.contentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'contentView'", ViewGroup.class);
    target.value = Utils.findRequiredViewAsType(source, R.id.value, "field 'value'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", PaymentProgressBar.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TRTextView.class);
    target.button = Utils.findRequiredViewAsType(source, R.id.button, "field 'button'", TRTextView.class);
    target.footnote = Utils.findRequiredViewAsType(source, R.id.footnote, "field 'footnote'", TRTextView.class);
    target.issuedBy = Utils.findRequiredViewAsType(source, R.id.issued_by, "field 'issuedBy'", TRTextView.class);
    target.totalValue = Utils.findRequiredViewAsType(source, R.id.total_value, "field 'totalValue'", TextView.class);
    target.completedDate = Utils.findRequiredViewAsType(source, R.id.complete_date, "field 'completedDate'", TRTextView.class);
    target.completedPayee = Utils.findRequiredViewAsType(source, R.id.complete_payee, "field 'completedPayee'", TRTextView.class);
  }

  @Override
  public void unbind() {
    PaymentItemAdapter.PaymentSummaryViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a repeated unbind throws above instead of touching
    // an already released holder.
    this.target = null;

    target.teamPhoto = null;
    target.title = null;
    target.teamName = null;
    target.desc = null;
    target.flipper = null;
    target.contentView = null;
    target.value = null;
    target.progress = null;
    target.status = null;
    target.button = null;
    target.footnote = null;
    target.issuedBy = null;
    target.totalValue = null;
    target.completedDate = null;
    target.completedPayee = null;
  }
}

/*
 * Wires each view field of the payment item holder to its child view in the row layout and
 * releases them again. The constructor looks up eleven required views by id and casts each one to
 * its field type, so the row layout must contain all of them with matching types. unbind first
 * drops target and then nulls every field, so the holder no longer keeps references to the row's
 * views; a second call throws IllegalStateException.
 */
package com.ixbeto.teamstuff.payments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.PaymentProgressBar;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.image.ProfilePhotoView;

public class PaymentItemListBaseAdapter$PaymentItemViewHolder_ViewBinding implements Unbinder {
  private PaymentItemListBaseAdapter.PaymentItemViewHolder target;

  public PaymentItemListBaseAdapter$PaymentItemViewHolder_ViewBinding(PaymentItemListBaseAdapter.PaymentItemViewHolder target,
      View source) {
    this.target = target;

    // paymentItemHeader is looked up by the id header, the same id the history header holder uses
    // in its own layout.
    target.paymentItemHeader = Utils.findRequiredViewAsType(source, R.id.header, "field 'paymentItemHeader'", RelativeLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.contentView = Utils.findRequiredViewAsType(source, R.id.item_content, "field 'contentView'", LinearLayout.class);
    target.paymentItemTotal = Utils.findRequiredViewAsType(source, R.id.payment_item_total, "field 'paymentItemTotal'", TextView.class);
    target.paymentItemOverdueTag = Utils.findRequiredViewAsType(source, R.id.payment_item_overdue, "field 'paymentItemOverdueTag'", TRTextView.class);
    target.paymentItemName = Utils.findRequiredViewAsType(source, R.id.payment_item_name, "field 'paymentItemName'", TRTextView.class);
    target.paymentItemDesc = Utils.findRequiredViewAsType(source, R.id.payment_item_desc, "field 'paymentItemDesc'", TextView.class);
    target.paymentItemDate = Utils.findRequiredViewAsType(source, R.id.payment_item_date, "field 'paymentItemDate'", TextView.class);
    target.paymentItemTeam = Utils.findRequiredViewAsType(source, R.id.payment_item_team, "field 'paymentItemTeam'", TextView.class);
    target.paymentItemProgress = Utils.findRequiredViewAsType(source, R.id.payment_item_progress, "field 'paymentItemProgress'", PaymentProgressBar.class);
    target.teamPhoto = Utils.findRequiredViewAsType(source, R.id.team_photo, "field 'teamPhoto'", ProfilePhotoView.class);
  }

  @Override
  public void unbind() {
    PaymentItemListBaseAdapter.PaymentItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a later unbind fail fast at the check above.
    this.target = null;

    target.paymentItemHeader = null;
    target.container = null;
    target.contentView = null;
    target.paymentItemTotal = null;
    target.paymentItemOverdueTag = null;
    target.paymentItemName = null;
    target.paymentItemDesc = null;
    target.paymentItemDate = null;
    target.paymentItemTeam = null;
    target.paymentItemProgress = null;
    target.teamPhoto = null;
  }
}

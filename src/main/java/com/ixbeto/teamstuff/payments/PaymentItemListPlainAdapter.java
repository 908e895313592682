/*
 * Shows payment items with no summary header, so rows begin straight with the upcoming items.
 * onCreateViewHolder never builds type 0, and bindItem adds a per-item progress bar for unpaid
 * items after the base class's binding.
 */
package com.ixbeto.teamstuff.payments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.payments.PaymentItem;
import com.ixbeto.teamstuff.ui.PaymentProgressBar;
import com.ixbeto.teamstuff.util.DoubleFormatter;

/**
 * Payment item list adapter without a summary header.
 */
public class PaymentItemListPlainAdapter extends PaymentItemListBaseAdapter {

  public PaymentItemListPlainAdapter(PaymentItemListener listener) {
    super(listener);
  }

  @Override
  protected boolean hasHeader() {
    return false;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder = null;

    // There is no case 0, because hasHeader is false and no summary row is ever requested.
    switch (viewType) {
      case 1:
        holder = PaymentItemListBaseAdapter.HistoryHeaderViewHolder.create(parent);
        break;
      case 2:
        holder = PaymentItemListBaseAdapter.HistoryFooterViewHolder.create(parent);
        break;
      case 4:
        holder = PaymentItemListBaseAdapter.EmptyViewHolder.create(parent);
        break;
      default:
        holder = PaymentItemListBaseAdapter.PaymentItemViewHolder.create(parent);
        break;
    }

    return holder;
  }

  @Override
  protected void bindItem(RecyclerView.ViewHolder viewHolder, int position) {
    super.bindItem(viewHolder, position);
    final PaymentItemViewHolder holder = (PaymentItemViewHolder) viewHolder;
    final PaymentItem item = getItem(position);
    // Set before the status branch, so every row gets the fallback team image.
    holder.teamPhoto.getImageLoader().setDefaultImageResource(R.drawable.ic_team_dark);
    // The other branch sets the bar visible again, because a recycled holder may arrive with it
    // hidden.
    if (item.getStatus() == PaymentItem.PaymentStatus.PAID) {
      holder.paymentItemProgress.setVisibility(View.GONE);
    } else {
      holder.paymentItemProgress.setVisibility(View.VISIBLE);

      // The formatter captures this row's item, so each label uses that item's own currency
      // symbol.
      PaymentProgressBar.ValueFormatter formatter = new PaymentProgressBar.ValueFormatter() {
        @Override
        public CharSequence format(double value) {
          return DoubleFormatter.formatSpanned(item.getCurrency().getSymbol(), value);
        }
      };
      holder.paymentItemProgress.setPaymentStatus(PaymentItem.PaymentStatus.modelToViewStatus(item.getStatus()));
      // Example: a total of 100 with 40 paid passes 40, 40, 100, 60 and 100, the 60 being what is
      // left to pay.
      holder.paymentItemProgress.animateProgress(item.getPaidAmount(),
              item.getPaidAmount(), item.getTotalAmount(), item.getTotalAmount() - item.getPaidAmount(),
              item.getTotalAmount(), formatter);
    }
  }
}

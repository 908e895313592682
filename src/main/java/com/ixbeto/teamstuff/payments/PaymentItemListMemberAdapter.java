/*
 * Adapts the base payment item list for a member, adding an optional summary header above the
 * upcoming items. Row count and header presence come from the upcoming and history lists held by
 * the base class. onCreateViewHolder picks a holder by view type, and the bind methods fill the
 * header and item rows. The header's figures come from the amount helpers here, which sum over
 * upcoming items by status. Its layout depends on whether all upcoming items share one currency
 * and whether any unpaid item uses a non-cash account.
 */
package com.ixbeto.teamstuff.payments;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.payments.PaymentItem;
import com.ixbeto.teamstuff.ui.PaymentProgressBar;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.util.ViewHelpers;
import com.ixbeto.teamstuff.util.DoubleFormatter;

import java.util.Currency;
import java.util.Locale;

public class PaymentItemListMemberAdapter extends PaymentItemListBaseAdapter {

  public PaymentItemListMemberAdapter(PaymentItemListBaseAdapter.PaymentItemListener listener) {
    super(listener);
  }

  @Override
  protected boolean hasHeader() {
    // Example: items in two currencies, all on cash accounts, give no header; a single currency
    // always gives a header, though its button may be hidden.
    return !hasMixedCurrencies() || hasUnpaidNonCashItem();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder = null;
    // Type 0 builds the member summary header; types 1, 2 and 4 use the base class's history
    // header, history footer and empty holders; any other type is a payment item row.
    switch (viewType) {
      case 0:
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_payment_summary_member, parent, false);
        ViewHelpers.setEnabledRecursive(parent.isEnabled(), (ViewGroup) view);
        holder = new PaymentHeaderViewHolder(view);
        break;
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
  public int getItemCount() {
    // With no items at all, one row holds the empty view. Otherwise, example: a header, 3 upcoming
    // and 2 history items give 1 + 3 + 1 = 5 rows collapsed, and 1 + 3 + (1 + 2) + 1 = 8 expanded.
    return isNoItems() ? 1 :
            // One header
            (hasHeader() ? 1 : 0)
                    // Upcoming payment items
                    + upcomingItems.size()
                    // Optional history view
                    + (historyExpanded ? (1 + historyItems.size()) : 0)
                    // History header view
                    + (hasHistoryItems() ? 1 : 0);
  }

  @Override
  protected void bindItem(RecyclerView.ViewHolder viewHolder, int position) {
    super.bindItem(viewHolder, position);
    final PaymentItemViewHolder holder = (PaymentItemViewHolder) viewHolder;
    holder.paymentItemProgress.setVisibility(View.GONE);
    holder.teamPhoto.getOverlayIcon().setVisibility(View.GONE);
    PaymentItem item = getItem(position);
    // Paid items show their full total; any other status shows only what is still outstanding.
    if (item.getStatus() == PaymentItem.PaymentStatus.PAID) {
      holder.paymentItemTotal.setText(DoubleFormatter.formatSpanned(item.getCurrency().getSymbol(), item.getTotalAmount()));
    } else {
      holder.paymentItemTotal.setText(DoubleFormatter.formatSpanned(item.getCurrency().getSymbol(), item.getOutstandingAmount()));
    }
  }

  @Override
  protected void bindUpcomingHeader(RecyclerView.ViewHolder viewHolder) {
    final PaymentHeaderViewHolder holder = (PaymentHeaderViewHolder) viewHolder;
    // Visibilities are reset on every bind, with the button shown first, because a recycled holder
    // keeps whatever an earlier bind left.
    holder.progress.setVisibility(View.GONE);
    holder.footnote.setVisibility(View.GONE);

    holder.itemView.setVisibility(View.VISIBLE);
    holder.button.setVisibility(View.VISIBLE);

    // With mixed currencies, the amount card, title and status are hidden and only the button
    // stays.
    if (hasMixedCurrencies()) {
      holder.contentView.setVisibility(View.GONE);
      holder.title.setVisibility(View.GONE);
      holder.status.setVisibility(View.GONE);
    } else {

      if (!hasUnpaidNonCashItem()) {
        holder.button.setVisibility(View.GONE);
      } else {
        holder.button.setVisibility(View.VISIBLE);
      }

      holder.contentView.setVisibility(View.VISIBLE);
      holder.title.setVisibility(View.VISIBLE);
      // The overdue figure adds the outstanding amount of OVERDUE items.
      if (getOverdueAmount() > 0d) {
        holder.status.setText(TextUtils.concat(DoubleFormatter.formatSpanned(getCurrencySymbol(), getOverdueAmount()), " ", holder.status.getLang().getString(R.string.overdue, new Object[0]).toUpperCase()));
        holder.status.setVisibility(View.VISIBLE);
        // setBackgroundResource can replace a view's padding with the drawable's own, so the
        // padding is read first and restored after the swap.
        int paddingLeft = holder.contentView.getPaddingLeft();
        int paddingRight = holder.contentView.getPaddingRight();
        int paddingTop = holder.contentView.getPaddingTop();
        int paddingBottom = holder.contentView.getPaddingBottom();
        holder.contentView.setBackgroundResource(R.drawable.bg_white_rounded);
        holder.contentView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        paddingLeft = holder.status.getPaddingLeft();
        paddingRight = holder.status.getPaddingRight();
        paddingTop = holder.status.getPaddingTop();
        paddingBottom = holder.status.getPaddingBottom();
        holder.status.setBackgroundResource(R.drawable.bg_red_rounded_bottom);
        holder.status.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        holder.status.setTextColor(holder.itemView.getResources().getColor(R.color.background_white));
      } else {
        holder.status.setVisibility(View.GONE);
        int paddingLeft = holder.contentView.getPaddingLeft();
        int paddingRight = holder.contentView.getPaddingRight();
        int paddingTop = holder.contentView.getPaddingTop();
        int paddingBottom = holder.contentView.getPaddingBottom();
        holder.contentView.setBackgroundResource(R.drawable.bg_white_rounded);
        holder.contentView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // Resets the colour that the overdue branch turned white, in case this holder was bound
        // with overdue items before.
        holder.status.setTextColor(holder.itemView.getResources().getColor(R.color.required_text));
      }
      // Shown with the first upcoming item's currency symbol, which is valid here because this
      // branch only runs with a single currency.
      holder.value.setText(DoubleFormatter.formatSpanned(getCurrencySymbol(), getOutstandingAmount()));
    }

    // A new listener replaces the old one on each bind.
    holder.button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onPrimaryAction();
      }
    });
  }

  @Override
  protected int getFirstUpcomingPosition() {
    return 0;
  }

  /**
   * Returns at the first match. An empty list gives false. An item without a payment account
   * does not count.
   */
  private boolean hasUnpaidNonCashItem() {
    boolean hasUnpaidItem = false;
    for(PaymentItem item : upcomingItems) {
      if (!item.isPaid() && item.getPaymentAccount() != null && !item.getPaymentAccount().isCashAccount()) return true;
    }
    return hasUnpaidItem;
  }

  /**
   * Sums the full total of each upcoming item not marked PAID; a null list gives 0. Example: an
   * unpaid item of 50 with 20 already paid adds 50 here, but only its outstanding amount in
   * getOutstandingAmount.
   */
  public double getTotalUnpaidAmount() {
    double amount = 0d;
    if (null != upcomingItems) {
      for (PaymentItem item : upcomingItems) {
        if (item.getStatus() != PaymentItem.PaymentStatus.PAID) {
          amount += item.getTotalAmount();
        }
      }
    }
    return amount;
  }

  /**
   * Same filter as getTotalUnpaidAmount, but adds outstanding amounts; this is the header's main
   * figure.
   */
  public double getOutstandingAmount() {
    double amount = 0d;
    if (null != upcomingItems) {
      for (PaymentItem item : upcomingItems) {
        if (item.getStatus() != PaymentItem.PaymentStatus.PAID) {
          amount += item.getOutstandingAmount();
        }
      }
    }
    return amount;
  }

  /**
   * A positive result switches the header to its red overdue style.
   */
  public double getOverdueAmount() {
    double amount = 0d;
    if (null != upcomingItems) {
      for (PaymentItem item : upcomingItems) {
        if (item.getStatus() == PaymentItem.PaymentStatus.OVERDUE) {
          amount += item.getOutstandingAmount();
        }
      }
    }
    return amount;
  }

  /**
   * Compares each item's currency code with the first item's and returns at the first difference;
   * a null, empty or single-item list gives false. Example: USD, USD, EUR returns true on the
   * third item.
   */
  public boolean hasMixedCurrencies() {
    String firstCurrencyCode = null;
    if (null != upcomingItems) {
      for (PaymentItem item : upcomingItems) {
        if (null == firstCurrencyCode) {
          firstCurrencyCode = item.getCurrency().getCurrencyCode();
        } else if (!firstCurrencyCode.equals(item.getCurrency().getCurrencyCode())) return true;
      }
      return false;
    } else {
      return false;
    }
  }

  private String getCurrencySymbol() {
    // With no upcoming items, it falls back to the currency of the default locale.
    return null != upcomingItems && upcomingItems.size() > 0 ? upcomingItems.get(0).getCurrency().getSymbol() : Currency.getInstance(Locale.getDefault()).getSymbol();
  }

  /**
   * ViewHolder for the payment summary view.
   */
  public class PaymentHeaderViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.title)
    TRTextView title;
    @BindView(R.id.content_view)
    ViewGroup contentView;
    @BindView(R.id.value)
    TextView value;
    @BindView(R.id.progress)
    PaymentProgressBar progress;
    @BindView(R.id.status)
    TRTextView status;
    @BindView(R.id.button)
    TRTextView button;
    @BindView(R.id.footnote)
    TRTextView footnote;

    public PaymentHeaderViewHolder(View itemView) {
      super(itemView);
      // Fills the annotated fields by id, so a layout lacking any of them fails as soon as the
      // holder is built.
      ButterKnife.bind(this, itemView);
    }
  }
}

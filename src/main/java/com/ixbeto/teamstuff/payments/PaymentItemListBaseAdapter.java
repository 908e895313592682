/*
 * Lays out a RecyclerView of payment items as an optional header, the upcoming items, and a
 * collapsible history section made of a history header, the history items and a toggle footer.
 * Callers fill the two lists through setUpcomingItems and setHistoryItems and open or close the
 * section with toggleHistory or setHistoryExpanded. Every position query (getItemViewType,
 * onBindViewHolder, getItem) is worked out from the two list sizes, hasHeader and historyExpanded,
 * so those helpers must agree with getItemCount. Item rows are drawn by bindItem, which builds a
 * styled status line and switches the row between paid and unpaid looks; clicks go back through
 * PaymentItemListener.
 */
package com.ixbeto.teamstuff.payments;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.model.payments.PaymentItem;
import com.ixbeto.teamstuff.ui.PaymentProgressBar;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.image.ProfilePhotoView;
import com.ixbeto.teamstuff.util.DateFormatter;
import com.ixbeto.teamstuff.util.DoubleFormatter;
import com.ixbeto.teamstuff.util.ViewHelpers;

import java.util.ArrayList;

import static com.ixbeto.teamstuff.model.payments.PaymentItem.PaymentStatus.PAID;

public abstract class PaymentItemListBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives row clicks and footer clicks; a footer click only calls the listener and does not
     * change expansion here.
     */
    protected final PaymentItemListener listener;
    protected ArrayList<PaymentItem> upcomingItems;
    /**
     * Both loaded flags must be true before isNoItems can report an empty adapter, so a list that
     * has not arrived yet does not count as empty.
     */
    protected boolean upcomingLoaded = false;
    protected ArrayList<PaymentItem> historyItems;
    protected boolean historyExpanded, historyLoaded = false;
    /**
     * Cached result of isSingleTeam, recomputed by both list setters and read by bindItem to hide
     * the team label.
     */
    protected boolean singleTeam;

    public PaymentItemListBaseAdapter(PaymentItemListener listener) {
        this.listener = listener;
        upcomingItems = new ArrayList<>();
        historyItems = new ArrayList<>();
    }

    /**
     * Null is stored as an empty list so size calls elsewhere keep working; an empty or null
     * upcoming list opens the history section by default. Neither list setter calls any notify
     * method.
     */
    public void setUpcomingItems(ArrayList<PaymentItem> items) {
        upcomingItems = items != null ? items : new ArrayList<PaymentItem>();
        singleTeam = isSingleTeam();
        if (items == null || items.isEmpty()) historyExpanded = true;
        upcomingLoaded = true;
    }

    /**
     * Unlike setUpcomingItems, the list is stored as given; an empty or null history closes the
     * section.
     */
    public void setHistoryItems(ArrayList<PaymentItem> items) {
        historyItems = items;
        singleTeam = isSingleTeam();
        if (items == null || items.isEmpty()) historyExpanded = false;
        historyLoaded = true;
    }

    /**
     * Lets callers mark a list as not loaded again, which keeps isNoItems false until the flag is
     * set back.
     */
    public void setUpcomingLoaded(boolean upcomingLoaded) {
        this.upcomingLoaded = upcomingLoaded;
    }

    public void setHistoryLoaded(boolean historyLoaded) {
        this.historyLoaded = historyLoaded;
    }

    /**
     * Returns true when every item in both lists has a team equal, by Team.equals, to the first
     * team seen; items read while first is still null replace it, and empty or null lists give
     * true.
     */
    protected boolean isSingleTeam() {
        Team first = null;

        if (upcomingItems != null) {
            for (PaymentItem item : upcomingItems) {
                if (first == null) {
                    first = item.getTeam();
                } else if (!first.equals(item.getTeam())) return false;
            }
        }

        if (historyItems != null) {
            for (PaymentItem item : historyItems) {
                if (first == null) {
                    first = item.getTeam();
                } else if (!first.equals(item.getTeam())) return false;
            }
        }

        return true;
    }

    /**
     * Returns the expansion state after the switch.
     */
    public boolean toggleHistory() {
        setHistoryExpanded(!historyExpanded);
        return historyExpanded;

    }

    /**
     * The footer's slot is read before the flag changes, so the footer is rebound and its label
     * can switch between view and hide history. The history header plus the history rows
     * (historyItems.size() + 1) are inserted or removed just after the upcoming rows; with a
     * header and 3 upcoming items that range starts at 4. Only a real change sends a range
     * notification, and the flag is stored last.
     */
    public void setHistoryExpanded(boolean historyExpanded) {
        notifyItemChanged(getFooterPosition());

        if (historyExpanded != this.historyExpanded) {
            if (historyExpanded) {
                notifyItemRangeInserted(upcomingItems.size() + (hasHeader() ? 1 : 0), historyItems.size() + 1);
            } else {
                notifyItemRangeRemoved(upcomingItems.size() + (hasHeader() ? 1 : 0), historyItems.size() + 1);
            }
        }
        this.historyExpanded = historyExpanded;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Item ranges are checked first; the other cases compare against helpers that return -1
        // when that row is absent, so an absent row never matches a real position.
        if (isUpcomingPosition(position) || isHistoryPosition(position)) {
            bindItem(holder, position);
        } else if (isNoItems() && position == getFirstUpcomingPosition()) {
            bindEmptyState(holder);
        } else if (position == getHeaderPosition()) {
            bindUpcomingHeader(holder);
        } else if (position == getHistoryHeaderPosition()) {
            bindHistoryHeader(holder);
        } else if (position == getFooterPosition()) {
            bindHistoryFooter(holder);
        }
    }

    /**
     * Empty hooks that subclasses may override to fill the upcoming and history header rows.
     */
    protected void bindUpcomingHeader(RecyclerView.ViewHolder holder) {

    }

    protected void bindHistoryHeader(RecyclerView.ViewHolder holder) {

    }

    private void bindEmptyState(RecyclerView.ViewHolder holder) {
    }

    protected void bindHistoryFooter(RecyclerView.ViewHolder holder) {
        // The cast relies on the footer position always getting view type 2.
        HistoryFooterViewHolder viewHolder = (HistoryFooterViewHolder) holder;
        viewHolder.footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHistoryToggle();
            }
        });

        // The label follows the current flag: hide_history while expanded, view_history while
        // collapsed.
        viewHolder.footer.setFormattedText(historyExpanded ? R.string.hide_history : R.string.view_history);
    }


    // 4 = empty state, 0 = header, 1 = history header, 2 = history footer, 3 = payment item
    @Override
    public int getItemViewType(int position) {
        // Tests run in priority order; any position that is not the empty slot, the header, the
        // history header or the footer gets type 3, history rows included.
        return isNoItems() && position == getFirstUpcomingPosition() ? 4 :
                position == getHeaderPosition() ? 0 :
                        position == getHistoryHeaderPosition() ? 1 :
                                position == getFooterPosition() ? 2 : 3;
    }

    protected boolean isNoItems() {
        // Empty only when both lists have been loaded and both are empty.
        return upcomingLoaded && upcomingItems.isEmpty() && historyLoaded && historyItems.isEmpty();
    }

    @Override
    public int getItemCount() {
        // With a header, 3 upcoming and 2 history items, collapsed gives 3 + 1 + 1 = 5 rows with
        // the footer at 4; expanded adds 2 + 1 for 8 rows, with the history header at 4, history
        // rows at 5-6 and the footer at 7. When isNoItems holds the count is 1.
        return isNoItems() ? 1 : upcomingItems.size() +
                (hasHeader() ? 1 : 0) +
                (hasHistoryItems() ? 1 : 0) +
                (historyExpanded ? historyItems.size() + 1 : 0);
    }

    protected boolean hasHeader() {
        return true;
    }

    /**
     * Same test as hasHistoryItems; both feed the position arithmetic below.
     */
    protected boolean hasHistory() {
        return historyItems != null && !historyItems.isEmpty();
    }

    protected boolean hasHistoryItems() {
        return historyItems != null && !historyItems.isEmpty();
    }

    /**
     * A subclass returning false from hasHeader shifts every other position down by one; -1 marks
     * that there is no header row.
     */
    protected int getHeaderPosition() {
        return hasHeader() ? 0 : -1;
    }

    protected int getFirstUpcomingPosition() {
        return hasHeader() ? 1 : 0;
    }

    /**
     * Returns -1 while collapsed or when there is no history; otherwise the slot right after the
     * upcoming rows and header.
     */
    protected int getHistoryHeaderPosition() {
        return historyExpanded && hasHistory() ? upcomingItems.size() + (hasHeader() ? 1 : 0) : -1;
    }

    protected int getFooterPosition() {
        // Returns -1 when there are no items or no history. Expanded, the footer follows the
        // upcoming rows, header, history header and history rows; collapsed, it sits directly
        // after the upcoming rows and header.
        return isNoItems() ? -1 : hasHistoryItems() ? historyExpanded ? upcomingItems.size() + historyItems.size() + (hasHeader() ? 1 : 0) + (hasHistory() ? 1 : 0) : upcomingItems.size() + (hasHeader() ? 1 : 0) : -1;
    }

    protected int toUpcomingIndex(int adapterIndex) {
        return adapterIndex - (hasHeader() ? 1 : 0);
    }

    protected int toHistoryIndex(int adapterIndex) {
        // With a header, 3 upcoming items and history present, adapter position 5 maps to 5 - 3 -
        // 1 - 1 = 0, the first history item. Only meaningful when isHistoryPosition holds.
        return adapterIndex - upcomingItems.size() - (hasHeader() ? 1 : 0) - (hasHistory() ? 1 : 0);
    }

    protected boolean isUpcomingPosition(int position) {
        if (!isNoItems()) {
            // Half-open range [start, end): with a header and 3 upcoming items, positions 1 to 3
            // match.
            int start = hasHeader() ? 1 : 0;
            int end = start + upcomingItems.size();
            return position >= start && position < end;
        } else return false;
    }

    protected boolean isHistoryPosition(int position) {
        if (!isNoItems()) {
            // History rows start after the history header. The range is computed even while
            // collapsed, but getItemCount then ends before start, so no such position is bound.
            int start = upcomingItems.size() + (hasHeader() ? 1 : 0) + (hasHistory() ? 1 : 0);
            int end = start + historyItems.size();
            return position >= start && position < end;
        } else return false;
    }

    protected String getDetailsLabel(TranslationManager lang, PaymentItem item) {
        // A details link label only for paid items; null otherwise, which buildStatusLine uses to
        // skip the link span.
        return item.getStatus() == PAID ? lang.getString(R.string.details) : null;
    }

    protected String getStatusText(TranslationManager lang, PaymentItem item) {
        String status;

        // Unpaid items get a relative text from DateFormatter.getTimeSpan, whose first element is
        // printed as-is and whose second is used as a string resource id.
        if (item.getStatus() != PAID) {
            long dueTime = item.getDueAt().getTimeInMillis();
            long now = System.currentTimeMillis();
            Pair span = DateFormatter.getTimeSpan(dueTime, now);

            // The today check comes before the future or past split, so any due time on today's
            // date, earlier or later, reads as due today rather than overdue or upcoming.
            if (DateUtils.isToday(dueTime)) {
                status = String.format("%s %s", lang.getString(R.string.due), lang.getString(R.string.today));
            } else if (dueTime - now > 0) {
                status = String.format("%s %s %s %s", lang.getString(R.string.due), lang.getString(R.string.upcoming_date_in), span.first, lang.getString((Integer) span.second));
            } else {
                status = String.format("%s %s %s", span.first, lang.getString((Integer) span.second), lang.getString(R.string.overdue));
            }
        } else {
            status = lang.getString(R.string.paid);
        }
        return status;
    }

    protected String getDateSuffix(Context context, PaymentItem item) {
        // Paid items show the fully-paid date and others the due date, formatted with abbreviated
        // month, day and year and wrapped in parentheses.
        return String.format("(%s)", DateUtils.formatDateTime(context, item.getStatus() == PAID ? item.getFullyPaidAt().getTime() : item.getDueAt().getTimeInMillis(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
    }

    protected CharSequence buildStatusLine(Context context, TranslationManager lang, PaymentItem item) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        String status = getStatusText(lang, item);
        String details = getDetailsLabel(lang, item);
        String date = getDateSuffix(context, item);

        // The status colour span covers only the first status.length() characters, the upper-cased
        // status.
        sb.append(status.toUpperCase()).append(" ").append(date).setSpan(new ForegroundColorSpan(PaymentItem.PaymentStatus.modelToViewStatus(item.getStatus()).getTextColor(context.getResources())), 0, status.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (details != null) {
            sb.append(" ").append(details).setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.form_link_selector)), sb.length() - details.length(), sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // With a 4-character status, a 13-character date and a 7-character details label, the
        // builder reaches 26 characters; the link span covers 19 to 26 and bold covers 0 to 19, so
        // the details label stays out of the bold run.
        sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sb.length() - (details == null ? 0 : details.length()), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return sb;
    }

    /**
     * Returns null for header, history header, footer or empty-state positions.
     */
    protected PaymentItem getItem(int adapterIndex) {
        if (isUpcomingPosition(adapterIndex)) {
            return upcomingItems.get(toUpcomingIndex(adapterIndex));
        } else if (isHistoryPosition(adapterIndex)) {
            return historyItems.get(toHistoryIndex(adapterIndex));
        } else {
            return null;
        }
    }

    /**
     * Only the upcoming list is scanned; the result is a new list in upcoming order without items
     * whose status is PAID.
     */
    public ArrayList<PaymentItem> getUnpaidItems() {
        ArrayList<PaymentItem> unpaidItems = new ArrayList<>();

        for (PaymentItem pi : upcomingItems) {
            if (!(pi.getStatus() == PAID)) {
                unpaidItems.add(pi);
            }
        }

        return unpaidItems;
    }

    protected void bindItem(RecyclerView.ViewHolder holder, final int position) {
        PaymentItemViewHolder viewHolder = (PaymentItemViewHolder) holder;
        // The item is captured by the click listener, so a click reports the item that was bound
        // at this time.
        final PaymentItem item = getItem(position);

        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });

        Context context = viewHolder.itemView.getContext();

        viewHolder.paymentItemName.setText(item.getName());

        // The overdue tag is set in both branches because holders are recycled between items.
        if (item.getStatus() == PaymentItem.PaymentStatus.OVERDUE) {
            viewHolder.paymentItemOverdueTag.setText(viewHolder.paymentItemOverdueTag.getLang().getString(R.string.overdue).toUpperCase());
            viewHolder.paymentItemOverdueTag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.paymentItemOverdueTag.setVisibility(View.GONE);
        }

        viewHolder.paymentItemTeam.setVisibility(singleTeam ? View.GONE : View.VISIBLE);
        viewHolder.paymentItemTotal.setText(DoubleFormatter.formatSpanned(item.getCurrency().getSymbol(), item.getTotalAmount()));
        viewHolder.paymentItemDate.setText(buildStatusLine(context, viewHolder.paymentItemName.getLang(), item));
        // Club items without a team show the club name; otherwise the team name shows, or empty
        // text when there is no team.
        if (item.isClubPaymentItem() && item.getTeam() == null && item.getClub() != null) {
            viewHolder.paymentItemTeam.setText(item.getClub().name);
        } else {
            viewHolder.paymentItemTeam.setText(item.getTeam() != null ? item.getTeam().name : "");
        }
        viewHolder.teamPhoto.setImageSource(item.getTeam());

        // applyPaidState runs before the description visibility line because it forces the
        // description visible for unpaid items; the next line hides it again when the description
        // is empty or the header is gone.
        viewHolder.applyPaidState(context, item.getStatus() == PAID);
        viewHolder.paymentItemDesc.setVisibility(TextUtils.isEmpty(item.getDescription()) || viewHolder.paymentItemHeader.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);
        viewHolder.paymentItemDesc.setText(item.getDescription());

    }

    /**
     * Row holder for payment items; its fields are filled by ButterKnife.bind in the constructor.
     */
    protected static class PaymentItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.header)
        RelativeLayout paymentItemHeader;
        @BindView(R.id.container)
        RelativeLayout container;
        @BindView(R.id.item_content)
        LinearLayout contentView;
        @BindView(R.id.payment_item_total)
        TextView paymentItemTotal;
        @BindView(R.id.payment_item_overdue)
        TRTextView paymentItemOverdueTag;
        @BindView(R.id.payment_item_name)
        TRTextView paymentItemName;
        @BindView(R.id.payment_item_desc)
        TextView paymentItemDesc;
        @BindView(R.id.payment_item_date)
        TextView paymentItemDate;
        @BindView(R.id.payment_item_team)
        TextView paymentItemTeam;
        @BindView(R.id.payment_item_progress)
        PaymentProgressBar paymentItemProgress;
        @BindView(R.id.team_photo)
        ProfilePhotoView teamPhoto;

        public PaymentItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Each property touched here is set in both branches, so a recycled holder moving between
         * paid and unpaid items ends up with a consistent look.
         */
        public void applyPaidState(Context context, boolean paid) {
            RelativeLayout.LayoutParams params;

            if (paid) {
                paymentItemDesc.setVisibility(View.GONE);
                paymentItemHeader.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                paymentItemName.setTextColor(context.getResources().getColor(android.R.color.black));
                paymentItemName.setTypeface(null, Typeface.BOLD);
                paymentItemTotal.setTextColor(context.getResources().getColor(android.R.color.black));
                paymentItemTotal.setTypeface(null, Typeface.BOLD);
                params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
                params.topMargin = 0;
                contentView.setLayoutParams(params);

                paymentItemHeader.setMinimumHeight(0);
                paymentItemHeader.setPadding(paymentItemHeader.getPaddingLeft(), 0, paymentItemHeader.getPaddingRight(), 0);

                params = (RelativeLayout.LayoutParams) paymentItemHeader.getLayoutParams();
                params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.list_padding);
                params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.list_halfwidth_padding);
                paymentItemHeader.setLayoutParams(params);
            } else {
                paymentItemDesc.setVisibility(View.VISIBLE);

                // Padding is saved and restored around setBackgroundResource because setting a
                // background drawable can replace the view's padding; the later setPadding call
                // reads left and right padding back from the view.
                int leftPadding = paymentItemHeader.getPaddingLeft();
                int rightPadding = paymentItemHeader.getPaddingRight();
                int topPadding = paymentItemHeader.getPaddingTop();
                int bottomPadding = paymentItemHeader.getPaddingBottom();

                paymentItemHeader.setBackgroundResource(R.drawable.bg_darkgray_rounded_top);
                paymentItemHeader.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

                paymentItemName.setTextColor(context.getResources().getColor(R.color.teamstuff_lightblue));
                paymentItemName.setTypeface(null, Typeface.NORMAL);
                paymentItemTotal.setTextColor(context.getResources().getColor(android.R.color.white));
                paymentItemTotal.setTypeface(null, Typeface.NORMAL);
                params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
                params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.list_halfwidth_padding);
                contentView.setLayoutParams(params);
                // Unpaid headers get a minimum height and vertical list padding while their outer
                // margins are zeroed, the reverse of the paid branch.
                paymentItemHeader.setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_stacked_max_height));
                paymentItemHeader.setPadding(paymentItemHeader.getPaddingLeft(), context.getResources().getDimensionPixelSize(R.dimen.list_padding), paymentItemHeader.getPaddingRight(), context.getResources().getDimensionPixelSize(R.dimen.list_padding));
                params = (RelativeLayout.LayoutParams) paymentItemHeader.getLayoutParams();
                params.topMargin = 0;
                params.bottomMargin = 0;
                paymentItemHeader.setLayoutParams(params);

            }
        }

        public static PaymentItemViewHolder create(ViewGroup parent) {
            PaymentItemViewHolder holder = new PaymentItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upcoming_payment_item, parent, false));
            // The new row's children take the parent's enabled state through
            // ViewHelpers.setEnabledRecursive.
            ViewHelpers.setEnabledRecursive(parent.isEnabled(), (ViewGroup) holder.itemView);
            return holder;
        }
    }

    /**
     * Holder for the empty-payments layout; it binds no fields.
     */
    protected static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public static EmptyViewHolder create(ViewGroup parent) {
            return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_empty_payments, parent, false));
        }
    }

    protected static class HistoryFooterViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.footer)
        TRTextView footer;

        public HistoryFooterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public static HistoryFooterViewHolder create(ViewGroup parent) {
            HistoryFooterViewHolder holder = new HistoryFooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.history_toggle_button, parent, false));
            ViewHelpers.setEnabledRecursive(parent.isEnabled(), (ViewGroup) holder.itemView);
            return holder;
        }
    }

    protected static class HistoryHeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.header)
        TRTextView header;

        public HistoryHeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public static HistoryHeaderViewHolder create(ViewGroup parent) {
            HistoryHeaderViewHolder holder = new HistoryHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manage_payment_header_history, parent, false));
            ViewHelpers.setEnabledRecursive(parent.isEnabled(), (ViewGroup) holder.itemView);
            return holder;
        }
    }


    /**
     * onItemClick is fired from a row's container and onHistoryToggle from the history footer.
     */
    public interface PaymentItemListener {
        void onItemClick(PaymentItem item);

        void onHistoryToggle();

        void onPrimaryAction();
    }
}

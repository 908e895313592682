/*
 * Shows one payment item in a RecyclerView as a summary card at position 0, followed, when
 * showMembers is on, by up to two member groups: members who still owe and members who have paid,
 * with the owed group first whenever it exists. The row count and the meaning of positions 1 and 2
 * are recomputed from the item's member payment items on every call, so setPaymentItem and
 * setShowMembers refresh the whole list. The summary card is filled in two steps, a status step
 * (paid or due) and then a role step (admin progress or member outstanding), and the second step
 * overrides some visibility choices of the first. Each group row hosts a nested
 * MemberPaymentAdapter listing members with their transaction history, and button clicks are
 * forwarded to the optional PaymentActionListener.
 */
package com.ixbeto.teamstuff.payments.item;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.payments.MemberPaymentItem;
import com.ixbeto.teamstuff.model.payments.MemberPaymentTransaction;
import com.ixbeto.teamstuff.model.payments.PaymentItem;
import com.ixbeto.teamstuff.ui.LinearListView;
import com.ixbeto.teamstuff.ui.PaymentProgressBar;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.image.PhotoView;
import com.ixbeto.teamstuff.ui.image.ProfilePhotoView;
import com.ixbeto.teamstuff.util.DateFormatter;
import com.ixbeto.teamstuff.util.DoubleFormatter;
import com.ixbeto.teamstuff.util.Preferences;

import java.util.ArrayList;
import java.util.Currency;

public class PaymentItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The payment item everything is drawn from. It must be non-null before the adapter is asked
     * for its count, since the count methods iterate its member payment items.
     */
    private PaymentItem item;

    private final boolean adminView;
    /**
     * Whether the member group rows are shown at all; when false only the summary row exists.
     */
    private boolean showMembers;
    /**
     * Optional receiver of remind and payment clicks; each click handler checks it for null before
     * calling it.
     */
    private final PaymentActionListener listener;

    /**
     * Redraws every row because both the row count and which group sits at positions 1 and 2
     * depend on the item's members.
     */
    public void setPaymentItem(PaymentItem item) {
        this.item = item;

        notifyDataSetChanged();
    }

    /**
     * Toggling this changes the row count between one and up to three, so the whole list is
     * refreshed.
     */
    public void setShowMembers(boolean showMembers) {
        this.showMembers = showMembers;

        notifyDataSetChanged();
    }

    /**
     * showSubscriptionCount seeds showMembers, which can change later, while adminView and
     * listener stay fixed for the adapter's lifetime.
     */
    public PaymentItemAdapter(PaymentItem item, boolean adminView, boolean showSubscriptionCount, PaymentActionListener listener) {
        super();
        this.item = item;
        this.adminView = adminView;
        this.listener = listener;
        this.showMembers = showSubscriptionCount;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        if(position == 1) {
            type = 1;
        } else if(position == 2) {
            type = 2;
        }

        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        switch(viewType) {
            case 1:
            case 2:
                viewHolder = MemberPaymentItemGroupHolder.create(parent);
                break;
            // Type 0 and any unknown type fall back to the summary card.
            case 0:
            default:
                viewHolder = PaymentSummaryViewHolder.create(parent);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Chooses the content from the position and the current counts. With unpaid members,
        // position 1 is the owed group and 2 the paid group; with none unpaid, position 1 is the
        // paid group. Anything else, including position 0, is the summary.
        if(isOwedRow(position)) {
            bindOwedGroup(holder);
        } else if(isPaidRow(position)) {
            bindPaidGroup(holder);
        } else {
            bindSummary(holder);
        }
    }

    @Override
    public int getItemCount() {

        // Counts the summary row plus one row per non-empty group when showMembers is on. Example:
        // three members, one unpaid and two paid, gives 3; all paid gives 2; showMembers off
        // always gives 1.
        int count = 1;

        int outstandingCount = countOutstanding();
        int paidCount = countPaid();

        if(showMembers && outstandingCount > 0) {
            count++;
        }

        if(showMembers && paidCount > 0) {
            count++;
        }

        return count;
    }


    private boolean isOwedRow(int position) {
        // The owed group, when there is one, always takes position 1.
        return countOutstanding() > 0 && position == 1;
    }

    private boolean isPaidRow(int position) {
        // The paid group follows the owed group at position 2, or moves up to position 1 when
        // nobody owes.
        return countPaid() > 0 && ((countOutstanding() > 0 && position == 2)
                    || countOutstanding() == 0 && position == 1);
    }

    /**
     * Counts members whose isPaid is false; countPaid counts the rest, so the two always add up to
     * the size of the member list.
     */
    private int countOutstanding() {
        int count = 0;

        for(MemberPaymentItem item : this.item.getMemberPaymentItems()) {
            if(!item.isPaid()) {
                count++;
            }
        }

        return count;
    }

    private int countPaid() {
        int count = 0;

        for(MemberPaymentItem item : this.item.getMemberPaymentItems()) {
            if(item.isPaid()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Fills a group row with the paid members. The title depends on adminView, and the badge gets
     * a light grey circle with grey text. The remind button is hidden explicitly because the
     * position-1 holder type can earlier have shown the owed group.
     */
    protected void bindPaidGroup(RecyclerView.ViewHolder viewHolder) {

        MemberPaymentItemGroupHolder holder = (MemberPaymentItemGroupHolder)viewHolder;

        if(!adminView) {
            holder.title.setText(holder.title.getLang().getString(R.string.i_paid));
        } else {
            holder.title.setText(holder.title.getLang().getString(R.string.who_paid));
        }

        holder.count.setBackgroundResource(R.drawable.circle_grey_light);
        holder.count.setTextColor(holder.count.getResources().getColor(R.color.background_grey_med));
        holder.count.setText(String.valueOf(countPaid()));
        holder.remindBtn.setVisibility(View.GONE);
        // A new MemberPaymentAdapter is built on every bind; true marks it as the paid list, which
        // shows paid amounts instead of balances.
        holder.listView.setAdapter(new MemberPaymentAdapter(item.getPaidMembers(), item.getCurrency(), true));
    }

    protected void bindOwedGroup(RecyclerView.ViewHolder viewHolder) {

        MemberPaymentItemGroupHolder holder = (MemberPaymentItemGroupHolder)viewHolder;

        if(!adminView) {
            holder.title.setText(holder.title.getLang().getString(R.string.i_owe));
        } else {
            holder.title.setText(holder.title.getLang().getString(R.string.who_owes));
        }

        // The owed badge styling is set on every bind because a reused holder may still carry the
        // grey paid styling.
        holder.count.setBackgroundResource(R.drawable.circle_black);
        holder.count.setTextColor(holder.count.getResources().getColor(R.color.white));
        holder.count.setText(String.valueOf(countOutstanding()));

        // Only admins can send reminders; the click reaches onRemindRequested when a listener is
        // set.
        if(adminView) {
            holder.remindBtn.setVisibility(View.VISIBLE);
            holder.remindBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onRemindRequested();
                    }
                }
            });
        } else {
            holder.remindBtn.setVisibility(View.GONE);
        }

        // false makes the nested rows show each member's balance rather than the paid amount.
        holder.listView.setAdapter(new MemberPaymentAdapter(item.getOutstandingMembers(), item.getCurrency(), false));
    }

    /**
     * Fills the summary card in a fixed order: shared header fields, then the status step
     * (bindPaidSummary or bindDueStatus), then the role step (bindPaymentProgress for admins,
     * bindOutstandingSummary otherwise). The role step runs last, so its visibility settings for
     * button, footnote and progress replace those of the status step.
     */
    protected void bindSummary(RecyclerView.ViewHolder viewHolder) {

        PaymentSummaryViewHolder holder = (PaymentSummaryViewHolder)viewHolder;
        Context context = holder.itemView.getContext();

        holder.contentView.setVisibility(View.VISIBLE);
        holder.title.setVisibility(View.VISIBLE);

        // A club item with no team shows the club's name; otherwise the card shows the team name,
        // or an empty string when there is no team.
        if(item.isClubPaymentItem() && item.getTeam() == null && item.getClub() != null) {
            holder.teamName.setText(item.getClub().name);
        } else {
            holder.teamName.setText((item.getTeam() != null)? item.getTeam().name : "");
        }
        holder.title.setText(item.getName());
        holder.teamPhoto.setImageSource(item.getTeam());

        if(TextUtils.isEmpty(item.getDescription())) {
            holder.desc.setVisibility(View.GONE);
        } else {
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc.setText(item.getDescription());
        }

        // Joins four parts with spaces: the issued_by string, the creator's name resolved for the
        // item's team id, the lower-cased on string, and the creation date with abbreviated month
        // and year. formatDateRange with equal start and end yields a single date.
        holder.issuedBy.setText(String.format("%s %s %s %s",
                holder.issuedBy.getLang().getString(R.string.issued_by),
                item.getCreatedByMember().getTeamNameOrNameOrNickname(item.getTeamId()),
                holder.issuedBy.getLang().getString(R.string.on).toLowerCase(),
                DateUtils.formatDateRange(context, item.getCreatedAt().getTimeInMillis(),
                        item.getCreatedAt().getTimeInMillis(),
                        DateUtils.FORMAT_ABBREV_ALL
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_SHOW_YEAR)));

        // Only PAID switches to the completed layout; every other status takes the due layout.
        if(item.getStatus() == PaymentItem.PaymentStatus.PAID) {
            bindPaidSummary(holder);
        } else {
            bindDueStatus(holder);
        }

        if(adminView) {
            bindPaymentProgress(holder);
        } else {
            bindOutstandingSummary(holder);
        }
    }

    /**
     * Shows flipper child 1 with the total amount, the date the item became fully paid and, when a
     * payment account exists, either the cash_payment text or the account label and name. With no
     * payment account, completedPayee is not touched.
     */
    protected void bindPaidSummary(PaymentSummaryViewHolder holder) {
        Context context = holder.itemView.getContext();

        holder.flipper.setDisplayedChild(1);

        holder.totalValue.setText(
                DoubleFormatter.formatSpanned(item.getCurrency().getSymbol(),
                        item.getTotalAmount()));

        holder.completedDate.setText(String.format("%s %s %s",
                holder.completedDate.getLang().getString(R.string.payment_complete),
                holder.completedDate.getLang().getString(R.string.on).toLowerCase(),
                DateUtils.formatDateTime(context, item.getFullyPaidAt().getTime(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR)));

        if(item.getPaymentAccount() != null) {
            if(item.getPaymentAccount().isCashAccount()) {
                holder.completedPayee.setText(String.format("%s",
                        holder.completedPayee.getLang().getString(R.string.cash_payment)));
            } else {
                holder.completedPayee.setText(String.format("%s: %s",
                        holder.completedPayee.getLang().getString(R.string.account),
                        item.getPaymentAccount().name));
            }
        }
    }

    /**
     * Shows flipper child 0 and styles the status strip by status. Upcoming is transparent with
     * extra bottom padding and the required_text colour; due is orange and overdue red, both with
     * white text. Any other status leaves the strip's previous colours in place.
     */
    protected void bindDueStatus(PaymentSummaryViewHolder holder) {

        Context context = holder.itemView.getContext();

        holder.flipper.setDisplayedChild(0);
        holder.progress.setVisibility(View.GONE);

        // Padding is read before the background changes and written back afterwards, because
        // setting a background drawable can replace the view's padding with the drawable's own.
        int paddingL = holder.status.getPaddingLeft();
        int paddingR = holder.status.getPaddingRight();
        int paddingT = holder.status.getPaddingTop();
        int paddingB = holder.status.getPaddingBottom();

        if(item.getStatus() == PaymentItem.PaymentStatus.UPCOMING) {
            holder.status.setBackgroundColor(Color.TRANSPARENT);
            paddingB = context.getResources().getDimensionPixelOffset(R.dimen.list_padding);
            holder.status.setTextColor(context.getResources().getColor(R.color.required_text));
        } else if(item.getStatus() == PaymentItem.PaymentStatus.DUE) {
            holder.status.setBackgroundResource(R.drawable.bg_orange_rounded_bottom);
            holder.status.setTextColor(context.getResources().getColor(R.color.background_white));
        } else if(item.getStatus() == PaymentItem.PaymentStatus.OVERDUE) {
            holder.status.setBackgroundResource(R.drawable.bg_red_rounded_bottom);
            holder.status.setTextColor(context.getResources().getColor(R.color.background_white));
        }

        holder.status.setPadding(paddingL, paddingT, paddingR, paddingB);

        long dueTime = item.getDueAt().getTimeInMillis();
        long time = System.currentTimeMillis();
        // The pair's first element is printed as-is, and its second is cast to a string resource
        // id for the unit.
        Pair dueTimeDuration = DateFormatter.getTimeSpan(dueTime, time);

        // A due time still in the future reads as the due and upcoming_date_in strings, the span
        // and its unit, all upper-cased. A due time at or before now gives the span, its unit and
        // the overdue string. Example: a difference of exactly zero already takes the overdue
        // form.
        if(dueTime - time > 0) {
            holder.status.setText(String.format("%s %s %s %s",
                    holder.status.getLang().getString(R.string.due).toUpperCase(),
                    holder.status.getLang().getString(R.string.upcoming_date_in).toUpperCase(),
                    dueTimeDuration.first,
                    holder.status.getLang().getString((Integer) dueTimeDuration.second).toUpperCase()));
        } else {
            holder.status.setText(String.format("%s %s %s",
                    dueTimeDuration.first,
                    holder.status.getLang().getString((Integer) dueTimeDuration.second),
                    holder.status.getLang().getString(R.string.overdue)));
        }

        // This click always forwards to onPaymentRequested; the role step later decides the
        // button's label and visibility.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onPaymentRequested();
                }
            }
        });

        // The footnote names who gets paid: the creator for a cash account, otherwise the account
        // name. With no account the footnote is hidden here, though the role step may show it
        // again.
        if(item.getPaymentAccount() != null) {
            holder.footnote.setVisibility(View.VISIBLE);
            holder.footnote.setText(String.format("%s %s",
                    holder.completedPayee.getLang().getString(R.string.paying),
                    (item.getPaymentAccount().isCashAccount())? item.getCreatedByMember().getTeamNameOrNameOrNickname(item.getTeamId()) : item.getPaymentAccount().name));
        } else {
            holder.footnote.setVisibility(View.GONE);
        }
    }

    /**
     * In the admin view, value shows the total amount. Club items hide the receive-cash button and
     * show the club cash description instead; other items show the button labelled receive_cash
     * and hide the footnote.
     */
    protected void bindPaymentProgress(PaymentSummaryViewHolder holder) {

        holder.value.setText(DoubleFormatter.formatSpanned(item.getCurrency().getSymbol(),
                item.getTotalAmount()));

        if(item.isClubPaymentItem()) {
            holder.button.setVisibility(View.GONE);
            holder.footnote.setVisibility(View.VISIBLE);
            holder.footnote.setFormattedText(R.string.club_payment_cash_description);
        } else {
            holder.button.setFormattedText(R.string.receive_cash);
            holder.button.setVisibility(View.VISIBLE);
            holder.footnote.setVisibility(View.GONE);
        }

        holder.progress.setVisibility(View.VISIBLE);
        holder.progress.setPaymentStatus(PaymentItem.PaymentStatus
                .modelToViewStatus(item.getStatus()));
        // Passes paid, paid, total, total minus paid and total, each formatted by the callback
        // with the item's currency symbol. Example: total 50 and paid 20 pass 20, 20, 50, 30, 50.
        holder.progress.animateProgress(
                item.getPaidAmount(),
                item.getPaidAmount(),
                item.getTotalAmount(),
                item.getTotalAmount() - item.getPaidAmount(),
                item.getTotalAmount(),
                new PaymentProgressBar.ValueFormatter() {
                    @Override
                    public CharSequence format(double value) {
                        return DoubleFormatter.formatSpanned(
                                item.getCurrency().getSymbol(), value);
                    }
                });
    }

    /**
     * In the member view, value shows the outstanding amount. With a cash account, the payment
     * button is hidden and the footnote names the creator to pay; otherwise the button stays
     * visible and the footnote text is not changed here.
     */
    protected void bindOutstandingSummary(PaymentSummaryViewHolder holder) {

        holder.value.setText(DoubleFormatter.formatSpanned(item.getCurrency().getSymbol(),
                item.getOutstandingAmount()));

        if(item.getPaymentAccount() != null && item.getPaymentAccount().isCashAccount()) {
            holder.button.setVisibility(View.GONE);
            holder.footnote.setText(String.format("%s %s",
                    holder.footnote.getLang().getString(R.string.payment_item_cash_footer),
                    item.getCreatedByMember().getTeamNameOrNameOrNickname(item.getTeamId())));
        } else {
            holder.button.setVisibility(View.VISIBLE);
        }
        // The footnote is made visible in both cases, and progress is hidden because only the
        // admin step shows the bar.
        holder.footnote.setVisibility(View.VISIBLE);
        holder.button.setFormattedText(R.string.make_payment);
        holder.progress.setVisibility(View.GONE);
    }

    /**
     * Feeds a group row's LinearListView. Each row shows one member's photo, name and amount, plus
     * one line per payment transaction. paidList chooses the paid amount over the balance and
     * hides the member total when history lines are shown.
     */
    private class MemberPaymentAdapter extends BaseAdapter {

        private final ArrayList<MemberPaymentItem> members;
        private final Currency currency;
        private final boolean paidList;

        @Override
        public Object getItem(int position) {
            return getMemberItem(position);
        }

        private MemberPaymentAdapter(ArrayList<MemberPaymentItem> members, Currency currency, boolean paidList) {
            super();
            this.members = members;
            this.currency = currency;
            this.paidList = paidList;
        }

        @Override
        public int getCount() {
            return members.size();
        }

        public MemberPaymentItem getMemberItem(int position) {
            return members.get(position);
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // A supplied view is reused; only a null view inflates a new member row, which is not
            // attached to the parent.
            if(view == null) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_payment_item_member, parent, false);
            }

            MemberPaymentItem item = getMemberItem(position);

            ProfilePhotoView photo = (ProfilePhotoView) view.findViewById(R.id.member_photo);
            RelativeLayout historyHolder = (RelativeLayout) view.findViewById(R.id.payment_history_group);

            TextView name = (TextView)view.findViewById(R.id.name);
            TextView amount = (TextView)view.findViewById(R.id.value);

            // The placeholder image is set first, and photo and name are filled only when the
            // member exists.
            photo.getImageLoader().setDefaultImageResource(R.drawable.ic_profile_dark);

            if (item.getMember() != null) {
                photo.setImageSource(item.getMember());
                name.setText(item.getMember().getTeamNameOrNameOrNickname(PaymentItemAdapter.this.item.getTeamId()));
            }

            amount.setText(DoubleFormatter.formatSpanned(currency.getSymbol(),
                    paidList? item.getPaidAmount() : item.getBalanceAmount()));
            amount.setVisibility(View.VISIBLE);

            // preserve the name and amount when reusing the views
            if(historyHolder.getChildCount() > 2) {
                // Children past the first two are history lines from an earlier getView. Removing
                // them stops a reused row from stacking old transactions under the new ones.
                historyHolder.removeViews(2, historyHolder.getChildCount() - 2);
            }

            if(item.getMemberTransactions() != null) {

                if(paidList) {
                    // INVISIBLE keeps the member amount's space in the layout while hiding it in
                    // the paid list.
                    amount.setVisibility(View.INVISIBLE);
                }

                Resources res = parent.getResources();

                // Each new line is placed below lastView, starting from the name, which chains the
                // history lines downward.
                View lastView = name;
                // Text lines get ids 1, 2, 3 and so on, and their amounts get the same id plus
                // 10000, so RelativeLayout rules can refer to both. Example: the first transaction
                // uses ids 1 and 10001, and the second line sits below view 1.
                int lastId = 1;

                for (int i = 0; i < item.getMemberTransactions().size(); i++) {
                    MemberPaymentTransaction transaction = item.getMemberTransactions().get(i);

                    TextView t = new TextView(parent.getContext());
                    t.setTextColor(res.getColor(R.color.background_grey_med));
                    t.setId(lastId);
                    if (item.getMember() != null) {
                        String createdByName = null;
                        // createdByName stays null when the transaction's creator id equals the
                        // stored credentials' id, so only other creators' names reach
                        // getFormattedPaymentType.
                        if (!TextUtils.equals(Preferences.getInstance(view.getContext()).getCredentials().id, transaction.getCreatedByMember().id)) {
                            createdByName = transaction.getCreatedByMember().getTeamNameOrNameOrNickname(PaymentItemAdapter.this.item.getTeamId());
                        }

                        // The text is "date - payment type", with the date shown with abbreviated
                        // month and year; the line stays empty when the member is missing.
                        t.setText(String.format("%s - %s", DateUtils.formatDateTime(parent.getContext(), transaction.getCreatedAt().getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH), transaction.getFormattedPaymentType(parent.getContext(), createdByName)));
                    }

                    TextView amountTransaction = new TextView(parent.getContext());
                    amountTransaction.setTextColor(res.getColor(R.color.background_grey_med));
                    amountTransaction.setId(lastId + 10000);
                    amountTransaction.setText(DoubleFormatter.formatSpanned(currency.getSymbol(), transaction.getAmount()));
                    amountTransaction.setTextSize(18);

                    RelativeLayout.LayoutParams t_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    t_params.addRule(RelativeLayout.BELOW, lastView.getId());
                    t_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    // The text starts at the left edge and stops at its own amount, which is
                    // pinned to the right.
                    t_params.addRule(RelativeLayout.LEFT_OF, amountTransaction.getId());
                    // The last line gets no bottom margin, and the others get half padding to
                    // separate them.
                    t_params.bottomMargin = (i == item.getMemberTransactions().size() - 1) ? 0 : res.getDimensionPixelSize(R.dimen.list_halfwidth_padding);

                    RelativeLayout.LayoutParams a_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    a_params.addRule(RelativeLayout.BELOW, lastView.getId());
                    a_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    a_params.leftMargin = res.getDimensionPixelSize(R.dimen.list_halfwidth_padding);

                    historyHolder.addView(amountTransaction, a_params);
                    historyHolder.addView(t, t_params);

                    lastId++;
                    lastView = t;
                }
            }

            return view;
        }

    }

    /**
     * create inflates the summary layout without attaching it, leaving that to RecyclerView; the
     * constructor fills the annotated fields through ButterKnife.
     */
    static protected class PaymentSummaryViewHolder extends RecyclerView.ViewHolder {

        static public PaymentSummaryViewHolder create(ViewGroup parent) {
            return new PaymentSummaryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_payment_summary_team, parent, false));
        }

        @BindView(R.id.team_photo) PhotoView teamPhoto;
        @BindView(R.id.title) TextView title;
        @BindView(R.id.team_name) TextView teamName;
        @BindView(R.id.desc) TextView desc;
        @BindView(R.id.flipper) ViewFlipper flipper;
        @BindView(R.id.content_view) ViewGroup contentView;
        @BindView(R.id.value) TextView value;
        @BindView(R.id.progress) PaymentProgressBar progress;
        @BindView(R.id.status) TRTextView status;
        @BindView(R.id.button) TRTextView button;
        @BindView(R.id.footnote) TRTextView footnote;
        @BindView(R.id.issued_by) TRTextView issuedBy;
        @BindView(R.id.total_value) TextView totalValue;
        @BindView(R.id.complete_date) TRTextView completedDate;
        @BindView(R.id.complete_payee) TRTextView completedPayee;

        public PaymentSummaryViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holder for both group rows: the same views serve the owed and paid groups, and the adapter
     * restyles them on each bind.
     */
    static protected class MemberPaymentItemGroupHolder extends RecyclerView.ViewHolder {

        static public MemberPaymentItemGroupHolder create(ViewGroup parent) {
            return new MemberPaymentItemGroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_item_members_group, parent, false));
        }

        @BindView(R.id.group_title) TRTextView title;
        @BindView(R.id.count) TRTextView count;
        @BindView(R.id.remind) TRTextView remindBtn;
        @BindView(R.id.list) LinearListView listView;

        public MemberPaymentItemGroupHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Callbacks for the owed group's remind button, which only admins see, and for the summary's
     * payment button; the adapter tolerates a null listener.
     */
    public interface PaymentActionListener {
        public void onRemindRequested();
        public void onPaymentRequested();
    }
}

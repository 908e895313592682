/*
 * Backs a list of team members in which each row shows the member's position, name, staff role,
 * paid amount and an editable outstanding amount. Amounts and existing payment item ids live in
 * SparseArrays keyed by row position in memberProfiles, so that list's order must stay fixed once
 * the maps are filled. Typing in a row updates outstandingAmounts and notifies only the observer
 * given to the constructor. getPaymentItems and the totals methods then read the same maps to
 * produce the items to save.
 */
package com.ixbeto.teamstuff.payments.item.modify;

import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.model.payments.MemberPaymentItem;
import com.ixbeto.teamstuff.model.ui.TeamMemberProfile;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.listener.DebouncedTextWatcher;
import com.ixbeto.teamstuff.util.DoubleFormatter;
import com.ixbeto.teamstuff.util.ViewHelpers;

import java.util.ArrayList;
import java.util.List;

public class MemberPaymentItemEditAdapter extends BaseAdapter {

    private final ArrayList<TeamMemberProfile> memberProfiles;
    /**
     * Ids of existing payment items, filled only by the editing constructor. A row without an id
     * yields a new item.
     */
    private final SparseArray<String> paymentItemIds;
    private final SparseArray<Double> paidAmounts;
    private final SparseArray<Double> outstandingAmounts;
    /**
     * True only for the constructor that receives existing items. It decides whether paid amounts
     * are shown and how a cleared amount is stored.
     */
    private final boolean editing;
    private final DataSetObserver dataObserver;

    @Override public int getCount() {
        return memberProfiles.size();
    }

    @Override public Object getItem(final int i) {
        return memberProfiles.get(i);
    }

    @Override public long getItemId(final int i) {
        return i;
    }

    @Override public View getView(final int position, View view, final ViewGroup viewGroup) {
        if (view == null) {
            final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            view = inflater.inflate(R.layout.item_member_payment_edit, viewGroup, false);
        }
        // Rows mirror the list's enabled state, so disabling the list also disables each row's
        // text field.
        ViewHelpers.setEnabledRecursive(viewGroup.isEnabled(), (ViewGroup)view);
        bindView(new ViewHolder(view), position);

        return view;
    }

    public MemberPaymentItemEditAdapter(final List<TeamMemberProfile> memberProfiles,
            final DataSetObserver dataObserver) {
        this.editing = false;
        this.memberProfiles = new ArrayList<>(memberProfiles);
        paymentItemIds = new SparseArray<>();
        paidAmounts = new SparseArray<>();
        outstandingAmounts = new SparseArray<>();
        this.dataObserver = dataObserver;
        // The observer is registered and also kept, because text edits call it directly instead of
        // notifying the whole adapter.
        registerDataSetObserver(dataObserver);
    }

    public MemberPaymentItemEditAdapter(final List<TeamMemberProfile> members, final List<MemberPaymentItem> items,
            final DataSetObserver dataObserver) {
        // Mapping example: members [A, B] and items for B and C give profiles [A, B, C]. B's
        // amounts and id go to key 1 and C's to key 2.
        this.editing = true;
        memberProfiles = new ArrayList<>(members);
        // Add members that have payment items but are not in the given member list
        for (final MemberPaymentItem item : items) {
            // A member is counted as present only when both ids match through TextUtils.equals.
            boolean memberFound = false;
            for (final TeamMemberProfile memberProfile : members) {
                if (item.getMember() != null && TextUtils.equals(memberProfile.id, item.getMember().id)) {
                    memberFound = true;
                    break;
                }
            }
            if (!memberFound) memberProfiles.add(new TeamMemberProfile(item.getMember()));
        }
        this.paidAmounts = new SparseArray<>();
        this.outstandingAmounts = new SparseArray<>();
        this.paymentItemIds = new SparseArray<>(items.size());
        this.dataObserver = dataObserver;
        registerDataSetObserver(dataObserver);
        for (final MemberPaymentItem mItem : items) {
            // Each index is a memberProfiles position, including the members added above for
            // items whose member is no longer in the given list.
            for (int index = 0; index < memberProfiles.size(); index++) {
                final Member member = memberProfiles.get(index).member;
                if (member != null && mItem.getMember() != null && TextUtils.equals(member.id, mItem.getMember().id)) {
                    paidAmounts.put(index, mItem.getPaidAmount());
                    outstandingAmounts.put(index, mItem.getBalanceAmount());
                    paymentItemIds.put(index, mItem.getId());
                    break;
                }
            }
        }
    }

    /**
     * Each row yields at most one item. A row with both amounts zero yields an item built from its
     * existing id and true, and nothing if it has no id. Any other row yields a full item whose
     * total is outstanding plus paid. For example, paid 20 and outstanding 30 give a total of 50,
     * with the id kept when one exists.
     */
    public ArrayList<MemberPaymentItem> getPaymentItems() {
        final ArrayList<MemberPaymentItem> items = new ArrayList<>();
        for (int i = 0; i < memberProfiles.size(); i++) {
            if (paidAmounts.get(i, 0d) == 0 && outstandingAmounts.get(i, 0d) == 0) {
                if (paymentItemIds.get(i, null) != null) {
                    items.add(new MemberPaymentItem(paymentItemIds.get(i), true));
                }
            } else {
                final MemberPaymentItem item = new MemberPaymentItem();
                item.setMember(memberProfiles.get(i).member);
                item.setBalanceAmount(outstandingAmounts.get(i, 0d));
                item.setPaidAmount(paidAmounts.get(i, 0d));
                item.setTotalAmount(item.getBalanceAmount() + item.getPaidAmount());
                item.setId(paymentItemIds.get(i, null));
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Sums only the keys present in the map, so rows with no entry count as zero.
     */
    public double getTotalPaid() {
        double paid = 0;
        for (int i = 0; i < paidAmounts.size(); i++) {
            final int key = paidAmounts.keyAt(i);
            paid += paidAmounts.get(key, 0d);
        }
        return paid;
    }

    public double getTotalOutstanding() {
        double outstanding = 0;
        for (int i = 0; i < outstandingAmounts.size(); i++) {
            final int key = outstandingAmounts.keyAt(i);
            outstanding += outstandingAmounts.get(key, 0d);
        }
        return outstanding;
    }

    public int countPlayers() {
        int players = 0;
        for (final TeamMemberProfile memberProfile : memberProfiles) {
            if (memberProfile.isMember(TeamMemberProfile.MemberType.PLAYER)) players++;
        }
        return players;
    }

    public int countStaff() {
        int staff = 0;
        for (final TeamMemberProfile memberProfile : memberProfiles) {
            if (memberProfile.isMember(TeamMemberProfile.MemberType.COACH) ||
                    memberProfile.isMember(TeamMemberProfile.MemberType.MANAGER)) {
                staff++;
            }
        }
        return staff;
    }

    /**
     * With no member types given, every row is updated; otherwise only rows whose profile matches
     * one of the types are. A zero amount removes an existing entry rather than storing 0.
     * notifyDataSetChanged then redraws the rows and informs every registered observer.
     */
    public void setOutstandingAmount(final double amount, final TeamMemberProfile.MemberType... forMemberTypes) {
        for (int i = 0; i < memberProfiles.size(); i++) {
            if (forMemberTypes == null || forMemberTypes.length == 0 ||
                    memberProfiles.get(i).isMember(forMemberTypes)) {
                if (amount == 0 && outstandingAmounts.indexOfKey(i) >= 0) {
                    outstandingAmounts.remove(i);
                } else {
                    outstandingAmounts.put(i, amount);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void bindView(final ViewHolder holder, final int position) {
        // The watcher from the view's previous binding captured another position. Removing it
        // before setting text stops that text change from being written under the wrong row.
        ViewHelpers.removeTextWatcher(holder.outstanding);
        // Set data
        holder.index.setText(String.format("%d.", position + 1));
        final TeamMemberProfile mData = memberProfiles.get(position);
        // Name
        holder.name.setText(mData.getNickname(true));
        if (mData.isMember(TeamMemberProfile.MemberType.COACH) ||
                mData.isMember(TeamMemberProfile.MemberType.MANAGER)) {
            holder.role.setVisibility(View.VISIBLE);
            final List<TeamMemberProfile.MemberType> mTypes = mData.getMemberTypes();
            // Dropping PARENT and PLAYER leaves the role label listing only the member's other
            // types.
            mTypes.remove(TeamMemberProfile.MemberType.PARENT);
            mTypes.remove(TeamMemberProfile.MemberType.PLAYER);
            holder.role.setText(TeamMemberProfile.getMemberTypeDisplayString(holder.role.getLang(), mTypes));
        } else {
            holder.role.setVisibility(View.GONE);
        }
        // Paid & outstanding
        if (editing && paidAmounts.get(position, 0d) != 0) {
            holder.paid.setVisibility(View.VISIBLE);
            holder.paid.setText(DoubleFormatter.formatNumber(paidAmounts.get(position, 0d)));
        } else {
            holder.paid.setVisibility(View.GONE);
        }
        if (outstandingAmounts.get(position, 0d) != 0) {
            holder.outstanding.setText(DoubleFormatter.formatNumber(outstandingAmounts.get(position, 0d)));
        } else {
            holder.outstanding.setText("");
        }
        // Parsing falls back to 0 when the text is empty or not a number. The watcher calls
        // dataObserver.onChanged rather than notifyDataSetChanged, so the list is not asked to
        // rebind the row while it is being typed into.
        ViewHelpers.replaceTextWatcher(holder.outstanding, new DebouncedTextWatcher() {
            @Override public void onTextDebounced(final String text) {
                double amount = 0;
                try {
                    amount = Double.parseDouble(text);
                } catch (final NumberFormatException ignored) {}
                if (amount == 0 && outstandingAmounts.indexOfKey(position) >= 0 && !editing) {
                    // Cleared amount while creating: drop the entry for this member
                    outstandingAmounts.remove(position);
                } else {
                    // Otherwise store the parsed amount (0 when cleared while editing)
                    outstandingAmounts.put(position, amount);
                }
                dataObserver.onChanged();
            }
        });
        // previousText is captured when focus arrives so it can be compared when focus leaves.
        holder.outstanding.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            String previousText;
            @Override public void onFocusChange(final View view, final boolean hasFocus) {
                if (hasFocus) {
                    previousText = ((TextView)view).getText().toString();
                } else {
                    final String newText = ((TextView) view).getText().toString();
                    if (!TextUtils.equals(newText, previousText)) {
                        // A changed text on focus loss is currently not acted on
                    }
                }
                // The row's background follows the field's focus, so the whole row looks focused
                // while its amount is being edited.
                holder.root.getBackground().setState(hasFocus ?
                        new int[] {android.R.attr.state_focused, android.R.attr.state_enabled} :
                        new int[] {android.R.attr.state_enabled});
            }
        });
    }

    /**
     * A new holder is bound on every getView call, so no holder is stored as the view's tag.
     */
    public class ViewHolder {
        @BindView(R.id.item_root) ViewGroup root;
        @BindView(R.id.payment_number) TextView index;
        @BindView(R.id.payment_name) TextView name;
        @BindView(R.id.payment_role) TRTextView role;
        @BindView(R.id.payment_paid) TextView paid;
        @BindView(R.id.payment_outstanding) EditText outstanding;

        public ViewHolder(final View v) {
            ButterKnife.bind(this, v);
        }
    }

}

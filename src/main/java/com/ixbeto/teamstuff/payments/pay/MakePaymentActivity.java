/*
 * Shows the payable items passed in under "EXTRA_ITEMS" and starts CreditChargeActivity with the
 * ones the user picks. onCreate filters the items, groups them into itemsByTeam by team, then
 * payment account, then currency, and fills the team picker. A club item skips all of that and
 * gets a single row and a disabled picker. Picking a team rebuilds the payment list from that
 * team's groups. Each group's total, fee line and pay button are rewritten through updatePayButton
 * whenever the adapter's selection changes.
 */
package com.ixbeto.teamstuff.payments.pay;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TeamstuffMenuActivity;
import com.ixbeto.teamstuff.model.Club;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.model.payments.PaymentAccount;
import com.ixbeto.teamstuff.model.payments.PaymentItem;
import com.ixbeto.teamstuff.model.payments.StripeFee;
import com.ixbeto.teamstuff.ui.CircleItemPicker;
import com.ixbeto.teamstuff.ui.LinearListView;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog;
import com.ixbeto.teamstuff.ui.paging.ItemSource;
import com.ixbeto.teamstuff.ui.paging.PageLoadListener;
import com.ixbeto.teamstuff.util.ActivityNavigator;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.ixbeto.teamstuff.util.DoubleFormatter;
import com.ixbeto.teamstuff.util.ViewHelpers;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MakePaymentActivity extends TeamstuffMenuActivity implements CircleItemPicker.ItemClickListener<Team> {
    private ArrayList<PaymentItem> paymentItems;
    /**
     * Compared by reference in onItemClick, so tapping the already picked team re-enables the list
     * rather than rebuilding it.
     */
    private Team selectedTeam;
    /**
     * Every level is a LinkedHashMap, so picker order and row order follow the incoming items.
     * Items A(T1,P,EUR), B(T1,P,GBP) and C(T2,P,EUR) give {T1:{P:{EUR:[A],GBP:[B]}},
     * T2:{P:{EUR:[C]}}}.
     */
    private Map<Team, Map<PaymentAccount, Map<Currency,ArrayList<PaymentItem>>>> itemsByTeam;

    /**
     * Renders one club item as the only row and locks the picker on a Club built from the item's
     * club name. Because it runs instead of the grouping, itemsByTeam stays unset and no picker
     * listener is registered.
     */
    public void showClubItem(final PaymentItem item) {
        final Club clubTeam = new Club();
        clubTeam.name = item.getClub().name;

        final LinearLayout paymentListView = (LinearLayout) findViewById(R.id.payment_list);
        paymentListView.removeAllViews();

        addSingleItemRow(paymentListView, item, item.getPaymentAccount(), item.getCurrency());
        final CircleItemPicker teamPicker = (CircleItemPicker) findViewById(R.id.team_picker);
        teamPicker.selectItem(clubTeam);
        teamPicker.setDisabled(true);



    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        menuAvailable = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_payment);
        progressDialog = new AsyncProgressDialog(this);

        // Check for caller param
        final Intent callerMessage = getIntent();
        // The key is read first as a list. Only when that yields null is it read as one item,
        // which becomes a one-element list unless it is a club item.
        paymentItems = callerMessage.getParcelableArrayListExtra("EXTRA_ITEMS");

        if (paymentItems == null) {
            final PaymentItem singlePaymentItem = callerMessage.getParcelableExtra("EXTRA_ITEMS");
            if (singlePaymentItem != null) {

                if(singlePaymentItem.isClubPaymentItem()) {
                    showClubItem(singlePaymentItem);
                    return;
                }

                paymentItems = new ArrayList<>(1);
                paymentItems.add(singlePaymentItem);
            }
        }

        // filterPayable accepts null, and input that ends up null or empty closes the screen.
        filterPayable(paymentItems);
        if (paymentItems == null || paymentItems.isEmpty()) {
            finish();
        } else {
            itemsByTeam = new LinkedHashMap<>();
            for (final PaymentItem item : paymentItems) {
                // Items missing a team, account or currency are skipped here; team-less items get
                // through filterPayable, so this is where they drop out.
                if (item.getTeam() == null || item.getPaymentAccount() == null || item.getCurrency() == null) {
                }else {
                    final Team team = item.getTeam();
                    Map<PaymentAccount, Map<Currency,ArrayList<PaymentItem>>> accountMap = itemsByTeam.get(team);
                    if (accountMap == null) {
                        accountMap = new LinkedHashMap<>();
                        itemsByTeam.put(team, accountMap);
                    }
                    final PaymentAccount account = item.getPaymentAccount();
                    Map<Currency,ArrayList<PaymentItem>> currencyMap = accountMap.get(account);
                    if(currencyMap == null) {
                        currencyMap = new LinkedHashMap<>();
                        accountMap.put(account,currencyMap);
                    }
                    final Currency currency = item.getCurrency();
                    if (currencyMap.get(currency) == null) {
                        currencyMap.put(currency, new ArrayList<PaymentItem>());
                    }
                    // Lists are created only when an item is about to be added, so every stored
                    // list is non-empty; addGroupRows relies on this when it reads the fee from
                    // index 0.
                    currencyMap.get(currency).add(item);
                }
            }
            populateTeamPicker(itemsByTeam);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.INSTANCE.trackScreen("Make Payment", getApplicationContext());
    }

    /**
     * Removes items in place through the iterator, among them items without a payment account.
     * Items with no team pass through.
     */
    private void filterPayable(ArrayList<PaymentItem> pis) {
        // keep only non-cash items with Stripe fees; drop team items whose team has no id
        if(pis != null) {
            final Iterator<PaymentItem> itemIterator = pis.iterator();
            while(itemIterator.hasNext()) {
                final PaymentItem item = itemIterator.next();

                // The account is null-checked before isCashAccount is called. Removing from the
                // list itself while iterating would throw ConcurrentModificationException.
                if (item.getPaymentAccount() == null || item.getPaymentAccount().isCashAccount() ||item.getStripeFees() == null) {
                    itemIterator.remove();
                } else if(item.getTeam()!=null && item.getTeam().id==null) {
                    itemIterator.remove();
                }

            }
        }
    }

    private void populateTeamPicker(Map<Team, Map<PaymentAccount, Map<Currency,ArrayList<PaymentItem>>>> byTeams) {
        final CircleItemPicker<Team> teamPicker = (CircleItemPicker<Team>) findViewById(R.id.team_picker);
        teamPicker.setItemClickListener(this);

        ArrayList<Team> teams = new ArrayList<>(byTeams.keySet());
        CircleItemPicker.CircleItemAdapter<Team> teamPickerAdapter = new CircleItemPicker.CircleItemAdapter<>(
                teams);
        teamPicker.setItemAdapter(teamPickerAdapter);
    }


    @Override
    public void onPickerClosed() {
        final LinearLayout groupContainer = (LinearLayout) findViewById(R.id.payment_list);
        ViewHelpers.setEnabledRecursive(false, groupContainer);
    }

    @Override
    public void onItemClick(Team item, View clickedView) {
        if (item == selectedTeam) {
            final LinearLayout groupContainer = (LinearLayout) findViewById(R.id.payment_list);
            ViewHelpers.setEnabledRecursive(true, groupContainer);
        } else {
            selectedTeam = item;

            final LinearLayout groupContainer = (LinearLayout) findViewById(R.id.payment_list);
            groupContainer.removeAllViews();
            Map<PaymentAccount, Map<Currency, ArrayList<PaymentItem>>> selectedAccounts = itemsByTeam.get(item);

            // A single row is used only when the team has one account with one currency holding
            // one item, e.g. {P:{EUR:[A]}}. {P:{EUR:[A,B]}} or {P:{EUR:[A],GBP:[B]}} gets group
            // rows instead.
            if( selectedAccounts.size() == 1 &&
                selectedAccounts.entrySet().iterator().next().getValue().size() == 1 &&
                selectedAccounts.entrySet().iterator().next().getValue().entrySet().iterator().next().getValue().size() == 1) {

                final PaymentItem paymentItem = selectedAccounts.entrySet().iterator().next().getValue().entrySet().iterator().next().getValue().get(0);
                addSingleItemRow(groupContainer, paymentItem, paymentItem.getPaymentAccount(), paymentItem.getCurrency());

            } else {
                // firstRow holds only for the very first group; first holds for the first currency
                // of each account. For P1{EUR,GBP}, P2{EUR} the calls get (true,true),
                // (false,false) and (false,true): intro text, other-currency text, other-account
                // text.
                boolean firstRow = true;
                for (Map.Entry<PaymentAccount, Map<Currency, ArrayList<PaymentItem>>> entry : selectedAccounts.entrySet()) {
                    PaymentAccount account = entry.getKey();
                    boolean first = true;
                    for (Map.Entry<Currency, ArrayList<PaymentItem>> currencyItems : entry.getValue().entrySet()) {
                        addGroupRows(groupContainer, currencyItems.getValue(), account, currencyItems.getKey(), firstRow, first);
                        first = false;
                        firstRow = false;
                    }
                }
            }
        }
    }

    /**
     * Builds a row without selection whose pay button charges just this item. Its total, fee and
     * button text come from updatePayButton using the item's full outstanding amount.
     */
    private void addSingleItemRow(final LinearLayout groupContainer, final PaymentItem item, final PaymentAccount account, final Currency currency) {
        final LinearLayout singleItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.make_payment_single, groupContainer, false);
        groupContainer.addView(singleItem);

        final LinearLayout footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.make_payment_list_footer, singleItem, false);
        singleItem.addView(footer);

        final TRTextView transactionFee = (TRTextView) footer.findViewById(R.id.transaction_fee);
        final TRTextView payButton = (TRTextView) footer.findViewById(R.id.button);
        final TextView total = (TextView) singleItem.findViewById(R.id.value);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCreditCharge(new ArrayList<PaymentItem>() {{
                    add(item);
                }});
            }
        });

        updatePayButton(payButton, transactionFee, total, currency, item.getOutstandingAmount(), item.getStripeFees());

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) transactionFee.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        transactionFee.setLayoutParams(params);
        transactionFee.setGravity(Gravity.CENTER_HORIZONTAL);

        final TRTextView payee = (TRTextView) singleItem.findViewById(R.id.payee);
        final TextView name = (TextView) singleItem.findViewById(R.id.name);
        payee.setText(String.format("%s %s", payee.getLang().getString(R.string.paying), item.getPaymentAccount().name));
        name.setText(item.getName());

    }

    /**
     * Builds one group for the items of one account and currency. first selects the intro texts
     * for the top group. Otherwise firstAccount chooses between the other-account and
     * other-currency texts, under an upper-case "or" label. The asterisk after "Total" points to
     * the fee footnote.
     */
    private void addGroupRows(final LinearLayout groupContainer, final ArrayList<PaymentItem> items, final PaymentAccount account, final Currency currency, boolean first, boolean firstAccount) {
        final LinearLayout group = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.make_payment_list, groupContainer, false);
        groupContainer.addView(group);

        TRTextView totalText = (TRTextView) group.findViewById(R.id.total_text);
        TRTextView forLabel = (TRTextView) group.findViewById(R.id.for_label);
        TRTextView desc = (TRTextView) group.findViewById(R.id.desc);
        final LinearListView itemList = (LinearListView) group.findViewById(R.id.payment_item_list);
        final LinearLayout footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.make_payment_list_footer, group, false);
        group.addView(footer);
        if (first) {
            desc.setFormattedText(R.string.pay_now_feel_good);
            forLabel.setFormattedText(R.string.str_for);
        } else {
            desc.setFormattedText(firstAccount ? R.string.payable_other_account : R.string.payable_other_currency);
            forLabel.setText(forLabel.getLang().getString(R.string.or).toUpperCase());
        }
        totalText.setText(String.format("%s*", totalText.getLang().getString(R.string.total)));

        final TextView totalView = (TextView) group.findViewById(R.id.total);
        final TRTextView transactionFee = (TRTextView) footer.findViewById(R.id.transaction_fee);
        final TRTextView payButton = (TRTextView) footer.findViewById(R.id.button);

        // Items in a group share account and currency and the list is never empty, so the first
        // item's Stripe fee is used for the whole group.
        final StripeFee fee = items.get(0).getStripeFees();
        final PaymentItemSelectAdapter adapter = new PaymentItemSelectAdapter(account, items, new PageLoadListener<PaymentItem>() {
            @Override
            public void onPageLoaded(ItemSource<PaymentItem> source, int itemCount, boolean hasNext) {
                updatePayButton(payButton, transactionFee, totalView, currency, sumOutstanding(source.getItems()), fee);
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the selection at click time, so rows unticked after the group was built
                // are left out. If none remain, the zero total has already disabled the button.
                final List<PaymentItem> items = adapter.getItems();
                startCreditCharge(items);
            }
        });

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            itemList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
        // The list view is handed over before setAdapter, so getView can mark rows checked when
        // they are first drawn.
        adapter.setListView(itemList);
        itemList.setAdapter(adapter);
        // Every item starts selected, so the first total is the sum of the whole group.
        updatePayButton(payButton, transactionFee, totalView, currency, sumOutstanding(adapter.getItems()), fee);
    }

    /**
     * Adds the outstanding amounts in list order. An empty list gives 0; 12.50 plus 7.50 gives
     * 20.0.
     */
    private double sumOutstanding(List<PaymentItem> subItems) {
        double ret = 0;
        for (int i=0; i< subItems.size(); i++) {
            final PaymentItem paymentItem = subItems.get(i);
            ret += paymentItem.getOutstandingAmount();
        }
        return ret;
    }

    private void startCreditCharge(List<PaymentItem> items) {
        final Intent creditIntent = new Intent(this, CreditChargeActivity.class);
        // The cast holds for both callers: the single row passes an ArrayList subclass, and the
        // adapter's getItems builds an ArrayList.
        creditIntent.putParcelableArrayListExtra("EXTRA_ITEMS", (ArrayList<PaymentItem>) items);
        ActivityNavigator.startActivity(this, creditIntent);
    }

    /**
     * Derives the total, the asterisked fee footnote and the button label from one amount, so they
     * always agree. The Stripe percentage is first turned into a fraction, e.g. 1.4 becomes 0.014.
     * It is passed to computeFeeWithCap with the fixed fee, and amount serves as both the base and
     * the last argument. The button is enabled only for a positive amount.
     */
    private void updatePayButton(final TRTextView payButton, final TRTextView fee, final TextView total, final Currency currency, double amount, final StripeFee stripeFee) {
        // Despite the variable name, this holds the currency symbol for the default locale, and
        // every text shows it.
        final String currencyCode = currency.getSymbol();
        total.setText(DoubleFormatter.formatSpanned(currencyCode, amount));
        fee.setText(String.format("*%s %s", fee.getLang().getString(R.string.transaction_fee), DoubleFormatter.formatWithPrefix(currencyCode, DoubleFormatter.computeFeeWithCap(amount, stripeFee.getFixedAmount(), (stripeFee.getDomesticCardPercent() / 100f), amount))));
        payButton.setText(String.format("%s %s %s*" , payButton.getLang().getString(R.string.pay), DoubleFormatter.formatSpanned(currencyCode, amount), payButton.getLang().getString(R.string.now).toLowerCase()));
        payButton.setEnabled(amount > 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        setTitle(
                R.string.title_pay_now);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        return true;
    }


    /**
     * Lists a group's items with a tick per row. checkedStates stores an entry only for rows that
     * were tapped, and a missing entry reads as checked, so every row starts selected. Each tap
     * flips the entry, mirrors it into the list view and calls the listener so the total is
     * recomputed.
     */
    protected static class PaymentItemSelectAdapter extends BaseAdapter implements ItemSource<PaymentItem> {
        private final PaymentAccount account;
        private final List<PaymentItem> items;
        private final PageLoadListener<PaymentItem> listener;
        private final SparseBooleanArray checkedStates;
        private ListView listView;

        public PaymentItemSelectAdapter(PaymentAccount account, List<PaymentItem> items, PageLoadListener<PaymentItem> listener) {
            this.account = account;
            this.items = items;
            this.listener = listener;
            checkedStates = new SparseBooleanArray(items.size());
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public PaymentItem getItem(int position) {
            return getPaymentItem(position);
        }

        public PaymentItem getPaymentItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setListView(ListView listView) {
            this.listView = listView;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parentGroup) {
            final PaymentItem paymentItem = getPaymentItem(position);

            if (view == null) {
                final LayoutInflater inflater = LayoutInflater.from(parentGroup.getContext());
                view = inflater.inflate(R.layout.make_payment_list_item, parentGroup, false);
            }

            // A new ViewHolder binds the views on every call, recycled views included. The click
            // listener is replaced each time, so it captures the current position.
            final ViewHolder viewHolder = new ViewHolder(view);
            viewHolder.payee.setText(String.format("%s %s", viewHolder.payee.getLang().getString(R.string.paying), account.name));
            viewHolder.value.setText(DoubleFormatter.formatSpanned(paymentItem.getCurrency().getSymbol(), paymentItem.getOutstandingAmount()));
            viewHolder.name.setText(paymentItem.getName());

            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Because a missing entry counts as checked, the first tap on a row stores
                    // false and the second stores true.
                    boolean newState = !checkedStates.get(position, true);
                    checkedStates.put(position, newState);
                    if (listView != null) {
                        listView.setItemChecked(position, newState);
                        notifyDataSetChanged();
                    }
                    // Reuses the paging callback: position goes in as the item count and the new
                    // state as the has-next flag.
                    listener.onPageLoaded(PaymentItemSelectAdapter.this, position, newState);
                }
            });

            if (listView != null) {
                listView.setItemChecked(position, checkedStates.get(position, true));
            }
            return view;
        }



        /**
         * ButterKnife.bind fills these fields through the generated ViewBinding. rootView is kept
         * so getView can attach the row's click listener.
         */
        public static class ViewHolder {
            @BindView(R.id.payee)
            TRTextView payee;
            @BindView(R.id.value)
            TextView value;
            @BindView(R.id.item_name)
            TextView name;
            View rootView;

            public ViewHolder(View rootView) {
                ButterKnife.bind(this, rootView);
                this.rootView = rootView;
            }
        }

        @Override
        public List<PaymentItem> getItems() {
            // Returns a new list of the checked items in their original order. A row that was
            // never tapped counts as checked.
            final ArrayList<PaymentItem> selected = new ArrayList<>(items.size());
            for (int i = 0; i < items.size(); i++) {
                if (checkedStates.get(i, true)) {
                    PaymentItem item = items.get(i);
                    selected.add(item);
                }
            }
            return selected;
        }


        @Override
        public int getSelectedCount() {
            int count=0;
            for(int i=0;i<checkedStates.size();i++){
                if(checkedStates.valueAt(i)){
                    count++;
                }
            }
            return count;
        }

    }
}

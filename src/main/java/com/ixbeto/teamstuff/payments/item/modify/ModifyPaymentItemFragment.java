/*
 * Drives the create-or-edit form for a payment item. The item is fixed in onCreate, taken from
 * saved state, from the arguments or built fresh, and every handler writes straight into it. The
 * package-level fields holder, item, lang, assignCallback and deleteCallback are shared with the
 * separate listener classes. Choosing a team loads its members and payees through service
 * callbacks that fill adapters, and these may pick a payee on their own. Each change ends in
 * onInputChanged, which updates the totals and invalidates the menu so that onPrepareOptionsMenu
 * checks isComplete again. Save copies the member amounts into the item and hands it to the host.
 */
package com.ixbeto.teamstuff.payments.item.modify;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.dialogs.DatePickerFragment;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.model.TeamMembership;
import com.ixbeto.teamstuff.model.payments.Currency;
import com.ixbeto.teamstuff.model.payments.MemberPaymentItem;
import com.ixbeto.teamstuff.model.payments.PaymentAccount;
import com.ixbeto.teamstuff.model.payments.PaymentItem;
import com.ixbeto.teamstuff.model.ui.TeamMemberProfile;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.resources.PaymentService;
import com.ixbeto.teamstuff.service.resources.TeamService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.PaymentSettingsResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.TeamsResponse;
import com.ixbeto.teamstuff.ui.LinearListView;
import com.ixbeto.teamstuff.ui.TREditText;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.ToastHelper;
import com.ixbeto.teamstuff.util.DoubleFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The form for creating or editing a payment item: team, name, description, due date, payee
 * account, currency and the amount each team member owes. The host activity implements
 * {@link Listener} and sends the save and close requests.
 * <p>
 * The click handlers live in their own classes beside this one (TeamLabelClickListener,
 * DeleteItemClickListener and the like), so this class declares no anonymous classes of its own.
 */
public class ModifyPaymentItemFragment extends Fragment implements DatePickerFragment.DateSelectedListener {

    /**
     * Argument keys. ARG_ITEM also keys the item in saved state, so a restored item replaces the
     * argument item.
     */
    private static final String ARG_TEAM_ID = "ARG_TEAM_ID";
    private static final String ARG_ITEM = "ARG_ITEM";
    private static final String ARG_EDITING = "ARG_EDITING";
    /**
     * Request codes matched in onActivityResult. CurrencyClickListener starts the chooser under
     * REQUEST_SELECT_CURRENCY.
     */
    static final int REQUEST_CONNECT_STRIPE = 6002;
    static final int REQUEST_SELECT_CURRENCY = 6003;

    /**
     * The host's side of the form.
     */
    public interface Listener {
        /**
         * Receives the item after storeMemberItems has run and isValid has passed, with the
         * editing flag from the arguments.
         */
        void onSave(PaymentItem item, boolean editing);

        /**
         * Reached through deleteCallback once a delete is confirmed in the dialog.
         */
        void onClose(PaymentItem item);
    }

    /**
     * Applies an amount to the member rows and reports the assigned total.
     */
    interface AssignCallback {
        /**
         * Puts amount as the outstanding value on the rows whose member type is among memberTypes.
         */
        void setOutstanding(double amount, TeamMemberProfile.MemberType... memberTypes);

        /**
         * Paid plus outstanding over all rows. DeleteItemClickListener shows its dialog only when
         * this is 0.
         */
        double getTotal();
    }

    /**
     * Set in onCreate to forward the item to the host's onClose.
     */
    interface DeleteCallback {
        void onDelete(PaymentItem item);
    }

    /**
     * Shared with the listener classes in this package, which read and write them directly. holder
     * is null until onCreateView, and assignCallback stays null until the team's members have
     * loaded.
     */
    ViewHolder holder;
    PaymentItem item;
    TranslationManager lang;
    AssignCallback assignCallback;
    DeleteCallback deleteCallback;

    private Listener listener;
    /**
     * Fixed from the arguments. When true, the team, the payee and the currency cannot be changed.
     */
    private boolean editing;
    /**
     * Team id from the host, read only when the team list arrives, to preselect that team.
     */
    private String initialTeamId;
    /**
     * Null until MembersCallback runs, so every use of the member totals checks it first.
     */
    private MemberPaymentItemEditAdapter memberAdapter;
    private TeamListAdapter teamAdapter;
    private PaymentSettingAdapter payeeAdapter;
    /**
     * Latest payment settings of the member and of the club. Each is null until its request
     * returns, and a setting without an account is never offered.
     */
    private PaymentSettingsResponse.PaymentSetting memberSetting;
    private PaymentSettingsResponse.PaymentSetting clubSetting;
    /**
     * A second tap target for Stripe connect whose visibility always copies the button's.
     */
    private View stripeConnectLabel;

    public static ModifyPaymentItemFragment newInstance(String teamId) {
        // A new item for the given team, not in edit mode.
        return newInstance(teamId, null, false);
    }

    public static ModifyPaymentItemFragment newInstance(String teamId, PaymentItem item, boolean editing) {
        ModifyPaymentItemFragment fragment = new ModifyPaymentItemFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TEAM_ID, teamId);
        // A null item is allowed, and onCreate then builds a new one.
        args.putParcelable(ARG_ITEM, item);
        args.putBoolean(ARG_EDITING, editing);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the team list in place of the chosen team's label.
     */
    static void showTeamList(ModifyPaymentItemFragment fragment, ViewHolder holder) {
        // Does nothing when editing or when the list is already showing as the second child.
        if (!fragment.editing && holder.teamSwitcher.getDisplayedChild() == 0) {
            holder.teamSwitcher.showNext();
        }
    }

    /**
     * Makes the team the item's team, closes the list and loads the team's members and payees.
     */
    static void selectTeam(ModifyPaymentItemFragment fragment, ViewHolder holder, Team team) {
        // item is never null here, since onCreate always sets it.
        fragment.item.setTeam(team);
        fragment.item.setTeamId(team.id);
        fragment.item.setClubId(team.clubId);
        // The payee and member amounts belong to the old team, so both are cleared before the new
        // team's data loads.
        fragment.item.setPaymentAccount(null);
        fragment.item.setMemberPaymentItems(null);
        fragment.bindPayee();
        fragment.bindCurrency();
        holder.teamLabel.setText(team.name);
        if (holder.teamSwitcher.getDisplayedChild() == 1) {
            holder.teamSwitcher.showPrevious();
        }
        // Both loads are asynchronous. Their callbacks fill the member rows and the payee list
        // later.
        fragment.loadMembers(team);
        fragment.loadPayees(team);
        fragment.onInputChanged(holder.teamLabel);
    }

    /**
     * Makes the setting's account the payee. A currency the account does not take is replaced by
     * the setting's own currency, or by the account's first one.
     */
    static void selectPaymentSetting(ModifyPaymentItemFragment fragment, PaymentSettingsResponse.PaymentSetting setting) {
        PaymentAccount account = setting.paymentAccount;
        fragment.item.setPaymentAccount(account);
        Currency[] supported = account.getSupportedCurrencies();
        // The currency changes only when the account lists at least one currency and the item's
        // currency is not among them. E.g. item in EUR, account taking USD and GBP, setting
        // currency GBP: the item becomes GBP. With no setting currency it becomes USD.
        if (supported != null && supported.length > 0 && !fragment.supports(account, fragment.item.getCurrency())) {
            Currency currency = setting.currency != null && fragment.supports(account, setting.currency.convertToJavaCurrency())
                    ? setting.currency : supported[0];
            fragment.item.setCurrency(currency.convertToJavaCurrency());
        }
        // Closes the payee list whether the choice came from the list, from Stripe connect or from
        // auto-selection.
        fragment.holder.payeeList.setVisibility(View.GONE);
        fragment.bindPayee();
        fragment.bindCurrency();
        fragment.onInputChanged(fragment.holder.itemPayeeName);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Listener, or this cast throws ClassCastException.
        listener = (Listener) context;
        lang = TranslationManager.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would not run and the save action would not appear.
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        initialTeamId = args.getString(ARG_TEAM_ID);
        editing = args.getBoolean(ARG_EDITING, false);
        // Saved state takes priority, so edits survive recreation. Otherwise the argument item is
        // used, which may be null.
        item = savedInstanceState != null ? savedInstanceState.<PaymentItem>getParcelable(ARG_ITEM)
                : args.<PaymentItem>getParcelable(ARG_ITEM);
        if (item == null) {
            item = new PaymentItem();
            Calendar due = Calendar.getInstance();
            due.add(Calendar.DAY_OF_YEAR, 7);
            item.setDueAt(due);
            // A new item defaults to a due date seven days from now and the default locale's
            // currency.
            item.setCurrency(java.util.Currency.getInstance(Locale.getDefault()));
        }
        deleteCallback = deleted -> listener.onClose(deleted);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_modify_payment_item, container, false);
        holder = new ViewHolder(view);
        // Both list adapters start empty and are filled by TeamsCallback and fillPayees.
        teamAdapter = new TeamListAdapter(getActivity());
        holder.teamList.setAdapter(teamAdapter);
        payeeAdapter = new PaymentSettingAdapter(getActivity(), android.R.layout.simple_list_item_1);
        holder.payeeList.setAdapter(payeeAdapter);

        holder.teamLabel.setOnClickListener(new TeamLabelClickListener(this));
        holder.teamList.setOnItemClickListener(new TeamListItemClickListener(this));
        holder.payeeList.setOnItemClickListener(new PayeeListItemClickListener(this));
        holder.itemNameInput.setText(item.getName());
        holder.itemNameInput.addTextChangedListener(new ItemNameWatcher(this, holder.itemNameInput));
        holder.itemDescInput.setText(item.getDescription());
        holder.itemDescInput.addTextChangedListener(new ItemDescriptionWatcher(this, holder.itemDescInput));
        holder.itemTimeInput.setOnClickListener(new DueDateClickListener(this));
        holder.itemPayeeStripeConnect.setOnClickListener(new StripeConnectClickListener(this));
        stripeConnectLabel = view.findViewById(R.id.stripe_connect_label);
        stripeConnectLabel.setOnClickListener(new StripeConnectClickListener(this));
        holder.paymentAssignCurrency.setOnClickListener(new CurrencyClickListener(this));
        holder.setOutstandingEveryone.setOnClickListener(new SetOutstandingEveryoneClickListener(this));
        holder.setOutstandingPlayers.setOnClickListener(new SetOutstandingPlayersClickListener(this));
        holder.setOutstandingAdmins.setOnClickListener(new SetOutstandingAdminsClickListener(this));
        holder.deleteButton.setOnClickListener(new DeleteItemClickListener(this));
        // Tapping the payee name toggles the payee list. In edit mode it always hides it.
        holder.itemPayeeName.setOnClickListener(v -> holder.payeeList.setVisibility(
                holder.payeeList.getVisibility() == View.VISIBLE || editing ? View.GONE : View.VISIBLE));

        // Editing keeps the team, payee and currency fixed; only names, date and amounts change.
        holder.newPaymentInputGroup.setVisibility(editing ? View.GONE : View.VISIBLE);
        holder.editPaymentGroup.setVisibility(editing ? View.VISIBLE : View.GONE);
        holder.deleteButton.setVisibility(editing ? View.VISIBLE : View.GONE);
        // The payee list, Stripe connect and the amounts section start hidden. fillPayees and
        // MembersCallback reveal them when data arrives.
        holder.payeeList.setVisibility(View.GONE);
        holder.itemPayeeStripeConnect.setVisibility(View.GONE);
        stripeConnectLabel.setVisibility(View.GONE);
        holder.paymentGroup.setVisibility(View.GONE);

        bindDueDate();
        bindPayee();
        bindCurrency();
        // An item restored or passed in with a team loads that team's data without selectTeam, so
        // its payee and member items are not cleared.
        if (item.getTeam() != null) {
            holder.teamLabel.setText(item.getTeam().name);
            loadMembers(item.getTeam());
            loadPayees(item.getTeam());
        }
        // Only a new item needs the team list.
        if (!editing) {
            loadTeams();
        }
        // Posted so the aligner runs after a layout pass, when view positions are known.
        holder.itemPayeeName.post(new FormEdgeAligner(this));
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the typed member amounts into the item before it is saved, so they survive
        // recreation.
        storeMemberItems();
        outState.putParcelable(ARG_ITEM, item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.form_action_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem save = menu.findItem(R.id.action_complete);
        if (save != null) {
            // Save is enabled only while isComplete holds, and onInputChanged invalidates the menu
            // so this runs again.
            save.setEnabled(isComplete());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_complete) {
            // Amounts are copied into the item first, so isValid and the host see the current
            // rows.
            storeMemberItems();
            // isValid is the item's own check, separate from the isComplete test that enables the
            // button.
            if (item.isValid()) {
                listener.onSave(item, editing);
            } else {
                ToastHelper.showShortToast(getActivity(), R.string.payment_item_incomplete);
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored for both request codes.
        if (resultCode != android.app.Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CONNECT_STRIPE) {
            PaymentSettingsResponse.PaymentSetting setting = data.getParcelableExtra("EXTRA_PAY_ACC");
            if (setting != null && setting.paymentAccount != null) {
                // The newly connected account becomes the member payee and the list is rebuilt. It
                // is then selected at once, which can also switch the currency.
                memberSetting = setting;
                fillPayees();
                selectPaymentSetting(this, setting);
            }
        } else if (requestCode == REQUEST_SELECT_CURRENCY) {
            Currency currency = data.getParcelableExtra("EXTRA_SELECTED_CURRENCY");
            if (currency != null) {
                // No support check is made here, since the chooser only offered the account's
                // currencies.
                item.setCurrency(currency.convertToJavaCurrency());
                bindCurrency();
                onInputChanged(holder.paymentAssignCurrency);
            }
        }
    }

    @Override
    public void onDateSelected(int reqCode, int year, int month, int day) {
        Calendar due = Calendar.getInstance();
        // year, month and day go straight into Calendar.set, so month is zero-based. The time of
        // day stays at the current time.
        due.set(year, month, day);
        item.setDueAt(due);
        bindDueDate();
        onInputChanged(holder.itemTimeInput);
    }

    /**
     * Called whenever a field changes; refreshes the totals and whether the form can be saved.
     */
    void onInputChanged(View view) {
        // Totals appear only once members have loaded, and both use the item's currency symbol.
        if (memberAdapter != null) {
            holder.outstandingTotal.setText(DoubleFormatter.formatSpanned(item.getCurrency().getSymbol(), memberAdapter.getTotalOutstanding()));
            holder.paidTotal.setText(DoubleFormatter.formatSpanned(item.getCurrency().getSymbol(), memberAdapter.getTotalPaid()));
        }
        // Skipped when detached. Invalidating makes onPrepareOptionsMenu run again.
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    private boolean isComplete() {
        // E.g. three members owing 10 each, none paid, gives 30 > 0. With every row at 0, Save
        // stays disabled.
        return !TextUtils.isEmpty(item.getName()) && item.getTeam() != null && item.getPaymentAccount() != null
                && item.getCurrency() != null && item.getDueAt() != null
                && memberAdapter != null && memberAdapter.getTotalOutstanding() + memberAdapter.getTotalPaid() > 0;
    }

    private void storeMemberItems() {
        // Does nothing before members load, so the item keeps whatever member items it already
        // had.
        if (memberAdapter == null) {
            return;
        }
        ArrayList<MemberPaymentItem> memberItems = memberAdapter.getPaymentItems();
        item.setMemberPaymentItems(memberItems);
        item.setBalanceAmount(memberAdapter.getTotalOutstanding());
        item.setPaidAmount(memberAdapter.getTotalPaid());
        // The total is outstanding plus paid. E.g. 20 outstanding and 10 paid store 30.
        item.setTotalAmount(memberAdapter.getTotalOutstanding() + memberAdapter.getTotalPaid());
    }

    private boolean supports(PaymentAccount account, java.util.Currency currency) {
        // A null list or currency counts as unsupported. With a non-empty list,
        // selectPaymentSetting then replaces a null currency.
        if (account.getSupportedCurrencies() == null || currency == null) {
            return false;
        }
        for (Currency supported : account.getSupportedCurrencies()) {
            // Compared by ISO code string, so the app currency and java.util.Currency need not be
            // the same object.
            if (TextUtils.equals(supported.isoCode, currency.getCurrencyCode())) {
                return true;
            }
        }
        return false;
    }

    private void bindDueDate() {
        // Shows an abbreviated month with the year, formatted for the device locale. A null date
        // shows blank.
        holder.itemTimeInput.setText(item.getDueAt() == null ? "" : DateUtils.formatDateTime(getActivity(),
                item.getDueAt().getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH));
    }

    private void bindPayee() {
        PaymentAccount account = item.getPaymentAccount();
        // Without an account the field asks the user to choose a payee. Cash accounts get an extra
        // description line.
        holder.itemPayeeName.setText(account != null ? account.name : lang.getString(R.string.payment_choose_payee));
        holder.itemPayeeDesc.setText(account != null && account.isCashAccount()
                ? lang.getString(R.string.cash_payment) : "");
    }

    private void bindCurrency() {
        // The new-item and edit-mode currency views both show the ISO code, blank when none is
        // set.
        String code = item.getCurrency() != null ? item.getCurrency().getCurrencyCode() : "";
        holder.paymentAssignCurrency.setText(code);
        holder.editPaymentCurrency.setText(code);
        // The chooser is offered only for a new item whose account lists currencies, which
        // CurrencyClickListener relies on.
        holder.paymentAssignCurrency.setEnabled(!editing && item.getPaymentAccount() != null
                && item.getPaymentAccount().getSupportedCurrencies() != null);
        if (editing) {
            // Edit mode shows the stored total amount, not a live sum of the rows.
            holder.editPaymentValue.setText(DoubleFormatter.formatNumber(item.getTotalAmount()));
        }
    }

    /**
     * Lists the teams the member runs, and picks the host's team, or the only one.
     */
    private void loadTeams() {
        TeamService.getTeams(getActivity(), false, new TeamsCallback());
    }

    private static boolean isAdmin(Team team) {
        // A team counts when the member is flagged as its admin or when any membership in its list
        // reports coach or manager.
        if (team.currentMemberIsAdminOfTeam) {
            return true;
        }
        if (team.teamMemberships != null) {
            for (TeamMembership membership : team.teamMemberships) {
                if (membership.isCoachOrManager()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Loads the team's players, coaches and managers into the amount list. Editing also lists
     * members who have an amount on the item but have left the team.
     */
    private void loadMembers(Team team) {
        TeamService.getTeam(getActivity(), team.id, false, new MembersCallback());
    }

    /**
     * The payees are the member's own payment setting and, for a club team, the club's.
     */
    private void loadPayees(Team team) {
        // Both settings are cleared and the list emptied first, so payees of an earlier team are
        // gone while the new ones load.
        memberSetting = null;
        clubSetting = null;
        fillPayees();
        PaymentService.getMemberPaymentSettings(getActivity(), false, new PayeeCallback(false));
        // Teams without a club id get only the member's own setting.
        if (!TextUtils.isEmpty(team.clubId)) {
            PaymentService.getClubPaymentSettings(getActivity(), team.clubId, false, new PayeeCallback(true));
        }
    }

    /**
     * Fills the payee list from the loaded settings. Without a card-paying account of the
     * member's own, the Stripe connect button is offered; the only payee is chosen at once.
     */
    private void fillPayees() {
        payeeAdapter.clear();
        List<PaymentSettingsResponse.PaymentSetting> payees = new ArrayList<>();
        // Member setting first, then club. Settings without an account are left out.
        for (PaymentSettingsResponse.PaymentSetting setting : Arrays.asList(memberSetting, clubSetting)) {
            if (setting != null && setting.paymentAccount != null) {
                payees.add(setting);
            }
        }
        payeeAdapter.addAll(payees);
        // Connected means the member has an account that is not a cash account. Only then is the
        // connect button hidden outside edit mode.
        boolean stripeConnected = memberSetting != null && memberSetting.paymentAccount != null
                && !memberSetting.paymentAccount.isCashAccount();
        holder.itemPayeeStripeConnect.setVisibility(editing || stripeConnected ? View.GONE : View.VISIBLE);
        stripeConnectLabel.setVisibility(holder.itemPayeeStripeConnect.getVisibility());
        // Auto-selects only for a new item with no payee yet and exactly one choice. With both
        // member and club payees the user must pick.
        if (!editing && item.getPaymentAccount() == null && payees.size() == 1) {
            selectPaymentSetting(this, payees.get(0));
        }
    }

    /**
     * Lists the teams the member runs, and picks the host's team, or the only one.
     */
    private final class TeamsCallback extends TeamstuffCallback<TeamsResponse> {
        TeamsCallback() {
            super(false);
        }

        @Override
        public void onSuccess(ServiceResponse<TeamsResponse> response) {
            if (!isAdded() || response.result == null || response.result.teams == null) {
                return;
            }
            // Only teams the member administers are offered.
            List<Team> adminTeams = new ArrayList<>();
            for (Team team : response.result.teams) {
                if (isAdmin(team)) {
                    adminTeams.add(team);
                }
            }
            teamAdapter.clear();
            teamAdapter.addAll(adminTeams);
            // A lone team is picked by default, and a match on initialTeamId overrides that.
            Team initial = adminTeams.size() == 1 ? adminTeams.get(0) : null;
            for (Team team : adminTeams) {
                if (TextUtils.equals(team.id, initialTeamId)) {
                    initial = team;
                }
            }
            // An item that already has a team keeps it. Otherwise the initial team is selected, or
            // the label asks for a choice.
            if (item.getTeam() == null && initial != null) {
                selectTeam(ModifyPaymentItemFragment.this, holder, initial);
            } else if (item.getTeam() == null) {
                holder.teamLabel.setText(lang.getString(R.string.payment_choose_team));
            }
        }

        @Override
        public void onFailure(ServiceResponse<TeamsResponse> response) {
            if (isAdded()) {
                ToastHelper.showShortToast(getActivity(), R.string.retrieval_error);
            }
        }
    }

    /**
     * Loads the team's players, coaches and managers into the amount list. Editing also lists
     * members who have an amount on the item but have left the team.
     */
    private final class MembersCallback extends TeamstuffCallback<Team> {
        MembersCallback() {
            super(false);
        }

        @Override
        public void onSuccess(ServiceResponse<Team> response) {
            if (!isAdded() || response.result == null) {
                return;
            }
            // A team without memberships gives an empty list, which shows the empty view.
            List<TeamMembership> memberships = response.result.teamMemberships != null
                    ? response.result.teamMemberships : new ArrayList<TeamMembership>();
            List<TeamMemberProfile> profiles = TeamMemberProfile.teamMembersToTeamMemberProfiles(memberships,
                    TeamMemberProfile.MemberType.PLAYER, TeamMemberProfile.MemberType.COACH, TeamMemberProfile.MemberType.MANAGER);
            // The observer recalculates the totals whenever the adapter reports changed amounts.
            DataSetObserver observer = new MemberAmountObserver();
            // Existing member items, from edit mode or restore, go to the adapter together with
            // the profiles. Otherwise the rows are built from the profiles alone.
            memberAdapter = item.getMemberPaymentItems() != null
                    ? new MemberPaymentItemEditAdapter(profiles, item.getMemberPaymentItems(), observer)
                    : new MemberPaymentItemEditAdapter(profiles, observer);
            // Rebuilt with every members load, so the delete check always reads the current
            // adapter.
            assignCallback = new AdapterAssignCallback(memberAdapter);
            holder.memberPaymentItemList.setAdapter(memberAdapter);
            holder.paymentGroup.setVisibility(View.VISIBLE);
            // With no rows the empty view replaces the column header.
            holder.emptyView.setVisibility(memberAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            holder.memberPaymentItemListHeader.setVisibility(memberAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
            // Shows the totals for the loaded amounts at once and rechecks Save.
            onInputChanged(holder.memberPaymentItemList);
        }

        @Override
        public void onFailure(ServiceResponse<Team> response) {
            if (isAdded()) {
                ToastHelper.showShortToast(getActivity(), R.string.retrieval_error);
            }
        }
    }

    /**
     * Stores the member's own or the club's payment setting as a payee.
     */
    private final class PayeeCallback extends TeamstuffCallback<PaymentSettingsResponse> {
        private final boolean club;

        PayeeCallback(boolean club) {
            super(false);
            this.club = club;
        }

        @Override
        public void onSuccess(ServiceResponse<PaymentSettingsResponse> response) {
            if (!isAdded() || response.result == null) {
                return;
            }
            // Each response fills only its own slot and fillPayees rebuilds from both, so the
            // order in which the two arrive does not matter.
            if (club) {
                clubSetting = response.result.paymentSetting;
            } else {
                memberSetting = response.result.paymentSetting;
            }
            fillPayees();
        }
    }

    /**
     * Keeps the totals in step with the amounts typed into the member rows.
     */
    private final class MemberAmountObserver extends DataSetObserver {
        MemberAmountObserver() {
        }

        @Override
        public void onChanged() {
            // holder is null before onCreateView, so an early change notification is ignored.
            if (holder != null) {
                onInputChanged(holder.memberPaymentItemList);
            }
        }
    }

    /**
     * The member list adapter as the fragment's assign callback. The total counts paid and
     * outstanding amounts.
     */
    static final class AdapterAssignCallback implements AssignCallback {
        private final MemberPaymentItemEditAdapter adapter;

        AdapterAssignCallback(MemberPaymentItemEditAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void setOutstanding(double amount, TeamMemberProfile.MemberType... memberTypes) {
            adapter.setOutstandingAmount(amount, memberTypes);
        }

        @Override
        public double getTotal() {
            // E.g. 15 outstanding and 5 paid give 20, so the delete button does nothing.
            return adapter.getTotalOutstanding() + adapter.getTotalPaid();
        }
    }

    /**
     * One row per team, showing the team name.
     */
    static final class TeamListAdapter extends ArrayAdapter<Team> {
        TeamListAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // super builds or reuses the row. The text is then replaced with the team name instead
            // of the item's toString.
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setText(getItem(position).name);
            return view;
        }
    }

    /**
     * Filled by ModifyPaymentItemFragment$ViewHolder_ViewBinding.
     */
    static class ViewHolder {
        TRTextView teamGroupHeading;
        TextView teamLabel;
        ListView teamList;
        ViewSwitcher teamSwitcher;
        ViewGroup itemInfoGroup;
        TextView itemNameTitle;
        TREditText itemNameInput;
        TextView itemDescTitle;
        TREditText itemDescInput;
        TextView itemTimeTitle;
        TRTextView itemTimeInput;
        ViewGroup itemPayeeGroup;
        TextView itemPayeeName;
        TRTextView itemPayeeDesc;
        ListView payeeList;
        ImageView itemPayeeStripeConnect;
        ViewGroup paymentGroup;
        LinearListView memberPaymentItemList;
        ViewGroup memberPaymentItemListHeader;
        TRTextView emptyView;
        ViewGroup memberPaymentItemListFooter;
        TextView outstandingTotal;
        TextView paidTotal;
        ViewGroup newPaymentInputGroup;
        TRTextView paymentAssignTitle;
        TextView paymentAssignCurrency;
        EditText paymentAssignValueInput;
        TRTextView setOutstandingEveryone;
        TRTextView setOutstandingPlayers;
        TRTextView setOutstandingAdmins;
        ViewGroup editPaymentGroup;
        TextView editPaymentCurrency;
        TextView editPaymentValue;
        TRTextView deleteButton;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}

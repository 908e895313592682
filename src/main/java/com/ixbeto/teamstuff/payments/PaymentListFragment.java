/*
 * Shows a payment item list whose kind is chosen by the subclass: isManaged picks whether the
 * items are ones the member collects or ones the member owes, and createAdapter supplies the
 * adapter. Each load sends two requests, one for current items and one for history. Each request
 * gets its own ListCallback, which writes its half into the one shared adapter. The pendingLoads
 * counter, shared by both callbacks, keeps the refresh spinner on until both responses have
 * arrived, in whichever order. Views are built in onCreateView before onResume starts the first
 * load, so adapter and swipeLayout exist by the time a callback runs.
 */
package com.ixbeto.teamstuff.payments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.payments.PaymentItem;
import com.ixbeto.teamstuff.payments.item.PaymentItemActivity;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.resources.PaymentService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.PaymentItemList;
import com.ixbeto.teamstuff.ui.ToastHelper;

import java.util.ArrayList;

/**
 * A payment item list with current items on top and the history below. Both lists load again on
 * every resume, so items changed on other screens show at once; a pull reloads past the cache.
 */
public abstract class PaymentListFragment extends Fragment implements
        PaymentItemListBaseAdapter.PaymentItemListener, SwipeRefreshLayout.OnRefreshListener {

    protected PaymentItemListBaseAdapter adapter;
    protected SwipeRefreshLayout swipeLayout;
    protected FloatingActionButton fab;
    /**
     * Responses still awaited for the latest load. It is reset to 2 by every load and counted down
     * once per response in ListCallback.onResponse.
     */
    private int pendingLoads;

    /**
     * True for the payments the member collects, false for the ones the member owes.
     */
    protected abstract boolean isManaged();

    /**
     * Called once per view creation. The result is the single adapter that both callbacks fill and
     * that the click and toggle handlers act on.
     */
    protected abstract PaymentItemListBaseAdapter createAdapter();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.refreshable_recycler_layout, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = createAdapter();
        list.setAdapter(adapter);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);
        swipeLayout.setOnRefreshListener(this);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // This class never shows the button again. The field is protected, so a subclass can.
        fab.hide();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes refresh false, so the service may answer from its cache. onResume runs on first
        // display and on every return to the screen.
        load(false);
    }

    @Override
    public void onRefresh() {
        // A pull passes refresh true, which is the only difference from a load on resume.
        load(true);
    }

    private void load(boolean refresh) {
        // The count is set before either request goes out, so a callback that answers at once
        // still finds 2. E.g. current items answer first: 2 goes to 1 and the spinner stays on;
        // history answers next: 1 goes to 0 and the spinner stops.
        pendingLoads = 2;
        swipeLayout.setRefreshing(true);
        // The two calls differ only in their first two flags and in the callback. The
        // ListCallback(false) result fills the upcoming half and ListCallback(true) fills history.
        // isManaged and its negation go to the service in both.
        PaymentService.getPaymentList(getActivity(), true, false, isManaged(), !isManaged(), false, refresh, new ListCallback(false));
        PaymentService.getPaymentList(getActivity(), false, true, isManaged(), !isManaged(), false, refresh, new ListCallback(true));
    }

    @Override
    public void onItemClick(PaymentItem item) {
        Intent intent = new Intent(getActivity(), PaymentItemActivity.class);
        // The item is sent whole and by id. Admin mode follows isManaged, so only collected
        // payments open as manageable.
        intent.putExtra("EXTRA_ITEM", item);
        intent.putExtra("EXTRA_ITEM_ID", item.getId());
        intent.putExtra("EXTRA_ADMIN_MODE", isManaged());
        startActivity(intent);
    }

    @Override
    public void onHistoryToggle() {
        adapter.toggleHistory();
    }

    /**
     * Left empty, so the adapter's primary action does nothing on this list.
     */
    @Override
    public void onPrimaryAction() {
    }

    /**
     * Puts the current or the past items into the adapter.
     */
    private final class ListCallback extends TeamstuffCallback<PaymentItemList> {
        /**
         * Chooses which half of the adapter this response replaces and the history flag set on
         * each item.
         */
        private final boolean history;

        ListCallback(boolean history) {
            super(false);
            this.history = history;
        }

        @Override
        public void onSuccess(ServiceResponse<PaymentItemList> response) {
            // A response that arrives after the fragment is detached is dropped, because
            // getActivity and the views can no longer be relied on. A null result leaves the
            // adapter unchanged.
            if (!isAdded() || response.result == null) {
                return;
            }
            ArrayList<PaymentItem> items = new ArrayList<>();
            // paymentItems is read without a null check, so a result must carry a list. An empty
            // list clears that half of the adapter.
            for (PaymentItemList.PaymentItem listItem : response.result.paymentItems) {
                PaymentItem item = new PaymentItem(listItem);
                item.setIsHistory(history);
                items.add(item);
            }
            // Each half is replaced whole, so the two responses never overwrite each other's
            // items.
            if (history) {
                adapter.setHistoryItems(items);
            } else {
                adapter.setUpcomingItems(items);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(ServiceResponse<PaymentItemList> response) {
            if (isAdded()) {
                ToastHelper.showShortToast(getActivity(), R.string.retrieval_error);
            }
        }

        @Override
        public void onResponse(ServiceResponse<PaymentItemList> response) {
            // Every response lowers the count, whether or not it succeeded, as far as onResponse
            // is reached for it. The spinner stops at 0 or below, and only once the views exist.
            super.onResponse(response);
            if (--pendingLoads <= 0 && swipeLayout != null) {
                swipeLayout.setRefreshing(false);
            }
        }
    }
}

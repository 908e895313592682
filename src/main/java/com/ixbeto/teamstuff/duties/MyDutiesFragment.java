/*
 * Shows one list fed by two loaders, splits the current loader's duties into the member's own and
 * open ones, and hands the adapter's row actions on to other screens or to the duty service.
 * Pull-to-refresh, a successful result from the choose or transfer screen and a successful
 * transfer answer all go through reload, which restarts both loaders with the cache bypassed. The
 * swipe layout's spinner is the only loading indicator and is shared by both loaders and by
 * transfer answers.
 */
package com.ixbeto.teamstuff.duties;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.event.MemberDutiesLoader;
import com.ixbeto.teamstuff.events.EventActivity;
import com.ixbeto.teamstuff.model.Duty;
import com.ixbeto.teamstuff.service.HttpCacheService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.resources.DutyService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.ui.ToastHelper;
import com.ixbeto.teamstuff.util.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The member's duties. Loader 0 brings the current and incoming duties together with the team's
 * unassigned ones (which only decide whether the volunteer row shows); loader 1 the past duties.
 */
public class MyDutiesFragment extends Fragment implements MemberDutiesAdapter.DutyActionListener,
        LoaderManager.LoaderCallbacks<ServiceResponse<Duty[]>>, SwipeRefreshLayout.OnRefreshListener {

    private static final int LOADER_CURRENT = 0;
    private static final int LOADER_HISTORY = 1;
    /**
     * Request codes of the two screens this fragment starts for a result; a RESULT_OK from either
     * one reloads both lists.
     */
    private static final int REQUEST_CHOOSE_DUTIES = 6010;
    private static final int REQUEST_TRANSFER_DUTY = 6011;
    /**
     * Bundle flag read by onCreateLoader; only reload sets it.
     */
    private static final String ARG_REFRESH = "refresh_cache";

    private MemberDutiesAdapter adapter;
    private SwipeRefreshLayout swipeLayout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.refreshable_recycler_layout, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MemberDutiesAdapter(this);
        list.setAdapter(adapter);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);
        swipeLayout.setOnRefreshListener(this);
        // The shared layout's floating button has no use on this screen.
        view.findViewById(R.id.fab).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shown before the first results arrive; initLoader reuses a loader that survived a
        // configuration change, and its kept result comes back at once.
        swipeLayout.setRefreshing(true);
        getLoaderManager().initLoader(LOADER_CURRENT, null, this);
        getLoaderManager().initLoader(LOADER_HISTORY, null, this);
    }

    @Override
    public void onRefresh() {
        reload();
    }

    private void reload() {
        Bundle args = new Bundle();
        args.putBoolean(ARG_REFRESH, true);
        swipeLayout.setRefreshing(true);
        // restartLoader drops the old loader and builds a new one from these args, so both
        // requests bypass the cache.
        getLoaderManager().restartLoader(LOADER_CURRENT, args, this);
        getLoaderManager().restartLoader(LOADER_HISTORY, args, this);
    }

    @NonNull
    @Override
    public Loader<ServiceResponse<Duty[]>> onCreateLoader(int id, Bundle args) {
        // Null args from initLoader give refresh false, so the first load may come from the cache.
        // The loader flags run unassigned, incoming, current, completed: the current loader asks
        // for the first three, the history loader for completed only.
        boolean refresh = args != null && args.getBoolean(ARG_REFRESH);
        // The last flag makes the request skip the cached copy.
        return id == LOADER_CURRENT
                ? new MemberDutiesLoader(getActivity(), true, true, true, false, refresh)
                : new MemberDutiesLoader(getActivity(), false, false, false, true, refresh);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<ServiceResponse<Duty[]>> loader, ServiceResponse<Duty[]> response) {
        // One spinner serves both loaders, so whichever finishes first stops it.
        swipeLayout.setRefreshing(false);
        if (response == null || response.result == null) {
            // On error the adapter keeps what it had; a toast shows once for each failed loader.
            ToastHelper.showShortToast(getActivity(), R.string.retrieval_error);
            return;
        }
        if (loader.getId() == LOADER_CURRENT) {
            // Ids of all the member's profiles, so a duty held by any of them counts as the
            // member's.
            List<String> memberIds = Preferences.getInstance(getActivity()).getCredentials().getAllProfileIds();
            ArrayList<Duty> current = new ArrayList<>();
            ArrayList<Duty> signup = new ArrayList<>();
            for (Duty duty : response.result) {
                boolean mine = memberIds.contains(duty.memberId) || duty.hasPendingTransferForMembers(memberIds);
                // Only a duty with no member and no transfer pending to these profiles is open for
                // signup. A duty with an empty memberId but a transfer pending to one of the
                // profiles stays in current, and so does any duty that has a member id, even
                // someone else's.
                if (TextUtils.isEmpty(duty.memberId) && !mine) {
                    signup.add(duty);
                } else {
                    current.add(duty);
                }
            }
            adapter.setCurrentAndSignupDuties(current, signup);
        } else {
            ArrayList<Duty> history = new ArrayList<>();
            for (Duty duty : response.result) {
                history.add(duty);
            }
            adapter.setHistoricDuties(history);
        }
        // One notify covers either list, since the adapter holds both.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<ServiceResponse<Duty[]>> loader) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result leaves the lists as they are.
        if ((requestCode == REQUEST_CHOOSE_DUTIES || requestCode == REQUEST_TRANSFER_DUTY) && resultCode == android.app.Activity.RESULT_OK) {
            reload();
        }
    }

    @Override
    public void onHistoryToggle() {
        adapter.toggleExpanded();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDutyClicked(Duty duty, MemberDutiesAdapter.CurrentDutyViewHolder holder) {
        // A duty with no event opens nothing.
        if (duty.event != null) {
            Intent intent = new Intent(getActivity(), EventActivity.class);
            intent.putExtra(EventActivity.EventExtras.getEventKey(), duty.event);
            startActivity(intent);
        }
    }

    @Override
    public void onSignupClicked() {
        startActivityForResult(new Intent(getActivity(), ChooseDutiesActivity.class), REQUEST_CHOOSE_DUTIES);
    }

    @Override
    public void onTransferRequested(Duty duty, MemberDutiesAdapter.CurrentDutyViewHolder holder) {
        Intent intent = new Intent(getActivity(), TransferDutyActivity.class);
        // Duty, event and team travel under plain string keys, so the receiving screen must read
        // the same keys.
        intent.putExtra("EXTRA_DUTY", duty);
        intent.putExtra("EXTRA_EVENT", duty.event);
        intent.putExtra("EXTRA_TEAM", duty.team);
        startActivityForResult(intent, REQUEST_TRANSFER_DUTY);
    }

    @Override
    public void onTransferAccepted(Duty duty, MemberDutiesAdapter.CurrentDutyViewHolder holder) {
        answerTransfer(duty, true);
    }

    @Override
    public void onTransferDeclined(Duty duty, MemberDutiesAdapter.CurrentDutyViewHolder holder) {
        answerTransfer(duty, false);
    }

    private void answerTransfer(Duty duty, boolean accept) {
        Duty.DutyTransfer transfer = duty.getPendingTransfer();
        // Without a pending transfer the tap does nothing and no spinner starts.
        if (transfer == null) {
            return;
        }
        // The spinner runs until the callback either reloads the lists or stops it.
        swipeLayout.setRefreshing(true);
        DutyService.dutyTransferResponse(getActivity(), transfer.id, accept, new TransferAnswerCallback());
    }

    /**
     * After an answer the cached duty lists are stale, so both lists load again.
     */
    private final class TransferAnswerCallback extends TeamstuffCallback<Duty.DutyTransfer> {
        TransferAnswerCallback() {
            super(false);
        }

        @Override
        public void onSuccess(ServiceResponse<Duty.DutyTransfer> response) {
            // The answer may come back after the fragment has left its activity; getActivity() is
            // then null, so nothing is done.
            if (isAdded()) {
                // Cached responses under the "duties" tag are dropped as well, on top of the
                // refresh flag that reload sets.
                HttpCacheService.clearByTag(getActivity(), "duties");
                reload();
            }
        }

        @Override
        public void onFailure(ServiceResponse<Duty.DutyTransfer> response) {
            if (isAdded()) {
                // Stops the spinner that answerTransfer started; the lists keep their state.
                swipeLayout.setRefreshing(false);
                ToastHelper.showShortToast(getActivity(), R.string.generic_error_message);
            }
        }
    }
}

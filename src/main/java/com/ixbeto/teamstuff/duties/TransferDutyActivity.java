/*
 * Shows the duty being transferred and lets the user pick the team member who takes it over.
 * onCreate takes duty, event and team from the intent and starts loader 1 for the teams list.
 * Results go from onLoadFinished to deliverResult, which notifies the loader callback handler
 * where this activity is registered as listener for id 1; handleTeams then fills the picker.
 * Picking a member enables the form. The button sends the transfer request, switches to a success
 * panel and closes the screen after the animation.
 */
package com.ixbeto.teamstuff.duties;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TeamstuffMenuActivity;
import com.ixbeto.teamstuff.event.TeamsLoader;
import com.ixbeto.teamstuff.model.Duty;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.model.TeamMembership;
import com.ixbeto.teamstuff.model.data.Event;
import com.ixbeto.teamstuff.model.ui.TeamMemberProfile;
import com.ixbeto.teamstuff.service.HttpCacheService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.request.DutyTransferRequest;
import com.ixbeto.teamstuff.service.resources.DutyService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.TeamsResponse;
import com.ixbeto.teamstuff.ui.AnimatedSuccessButton;
import com.ixbeto.teamstuff.ui.CircleItemPicker;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.ToastHelper;
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog;
import com.ixbeto.teamstuff.ui.image.ProfileDrawee;
import com.ixbeto.teamstuff.util.Preferences;
import com.ixbeto.teamstuff.util.ViewHelpers;
import com.ixbeto.teamstuff.util.AnalyticsExtensionsKt;
import com.ixbeto.teamstuff.util.NetworkErrorHandler;
import com.ixbeto.teamstuff.util.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen in which users can see details of the duty they're transferring and pick
 * the team member who takes it over.
 */
public class TransferDutyActivity extends TeamstuffMenuActivity
        implements LoaderManager.LoaderCallbacks, Loader.OnLoadCompleteListener,
        CircleItemPicker.ItemClickListener<TeamMembership> {

    /**
     * Members eligible to take the duty, rebuilt by handleTeams each time the teams load; the
     * picker adapter wraps this list.
     */
    private List<TeamMembership> memberships;
    private Duty duty;
    private Team team;
    private Event event;
    /**
     * Set by onItemClick; the submit button does nothing while it is null.
     */
    private TeamMembership selectedMembership;
    /**
     * Delayed finish posted on the button once the success animation ends.
     */
    private Runnable finishRunnable;

    @Override
    public void onLoadComplete(Loader loader, Object data) {
        // The only loader started here is a TeamsLoader, so the data is cast to its response type.
        handleTeams(loader, (ServiceResponse) data);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        deliverResult(loader, (ServiceResponse) data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class sees it during its own setup.
        menuAvailable = false;

        super.onCreate(savedInstanceState);
        setTitle(lang.getString(R.string.transfer_duty));

        Intent intent = getIntent();
        duty = intent.getParcelableExtra("EXTRA_DUTY");
        // The event and team embedded in the duty take priority; the intent extras are used only
        // when the duty lacks them.
        if (duty != null && duty.event != null) {
            event = duty.event;
        } else {
            event = intent.getParcelableExtra("EXTRA_EVENT");
        }

        if (duty != null && duty.team != null) {
            team = duty.team;
        } else {
            team = intent.getParcelableExtra("EXTRA_TEAM");
        }

        // Without a duty there is nothing to show or transfer, so the screen closes before any
        // layout is set.
        if (duty == null) {
            finish();
        } else {
            setContentView(R.layout.activity_transfer_duty);
            bindViews();

            progressDialog = new AsyncProgressDialog(this);

            // Attaches the progress dialog and this activity to id 1, so that loader's state and
            // results reach both.
            if (getLoaderCallbackHandler() != null) {
                getLoaderCallbackHandler().addTarget(1, progressDialog);
                getLoaderCallbackHandler().addListener(1, this);
            }

            // Marked as loading before initLoader; on a configuration change initLoader reuses a
            // loader that already exists for id 1 instead of creating a new one.
            loaderCallbackHandler.setLoadingState(1, true);
            getSupportLoaderManager().initLoader(1, null, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.INSTANCE.trackScreen("Transfer Duties", getApplicationContext());
    }

    @Override
    public Loader<ServiceResponse<TeamsResponse>> onCreateLoader(int id, Bundle args) {
        // progressDialog already exists here, because onCreate creates it before calling
        // initLoader.
        progressDialog.setMessage(lang.getString(R.string.loading));
        return new TeamsLoader(this, false);
    }

    public void deliverResult(Loader<ServiceResponse<TeamsResponse>> loader, ServiceResponse<TeamsResponse> data) {
        getLoaderCallbackHandler().notifyLoadComplete(loader, data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    public void handleTeams(Loader<ServiceResponse<TeamsResponse>> loader, ServiceResponse<TeamsResponse> response) {
        // On error the shared handler reports the problem and is given a retry that reloads id 1
        // with this activity as callbacks.
        if (response.error != null) {
            NetworkErrorHandler.INSTANCE.handleError(this, response.error,
                    new Runnable() {
                        @Override
                        public void run() {
                            refresh(1, TransferDutyActivity.this);
                        }
                    }
            );
        } else if (response.result != null) {
            // Only the team whose id matches this.team.id is used, and the loop stops after it. If
            // none matches, memberships keeps its previous value and the picker is still set up.
            for (Team team : response.result.teams) {
                if (!team.id.equals(this.team.id)) {
                    continue;
                }

                memberships = new ArrayList<>();
                List<String> myMemberIds = Preferences.getInstance(this).getCredentials().getAllProfileIds();
                for (TeamMembership teamMembership : team.teamMemberships) {
                    // A member qualifies only if not of parent type, not already listed (checked
                    // with TeamMembership equality), not the duty's current holder and not one of
                    // the user's own profile ids. Example: members A (holder), B (one of the
                    // user's ids), C and a parent P leave only C.
                    if (!teamMembership.isMemberType(TeamMemberProfile.MemberType.PARENT.getModelType()) &&
                            !memberships.contains(teamMembership) &&
                            !TextUtils.equals(teamMembership.member.id, duty.member.id) &&
                            !myMemberIds.contains(teamMembership.member.id)) {
                        memberships.add(teamMembership);
                    }
                }
                break;
            }

            setupMemberPicker();
        }
    }

    /**
     * Fills in the duty details and wires the submit button. Each view lookup is null-checked, so
     * a layout that lacks a view skips that step.
     */
    private void bindViews() {
        CircleItemPicker memberPicker = (CircleItemPicker) findViewById(R.id.member_picker);

        if (memberPicker != null) {
            memberPicker.getPickerText().setText(R.string.who_taking_duty);
        }

        TextView name = (TextView) findViewById(R.id.duty_name);
        if (name != null) {
            name.setText(duty.name);
        }

        TextView teamName = (TextView) findViewById(R.id.team_name);
        if (teamName != null) {
            teamName.setText(team.name);
        }

        TRTextView time = (TRTextView) findViewById(R.id.duty_time);
        if (time != null) {
            // Shows the game label and the event's date and time, formatted by DateUtils with a
            // fixed flag value.
            time.setText(String.format("%s - %s", lang.getString(R.string.game),
                    DateUtils.formatDateTime(this,
                    event.getDateAndTime().getTime(),
                    98326)));
        }

        final AnimatedSuccessButton button = (AnimatedSuccessButton) findViewById(R.id.btn);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards the click, since a transfer needs both a chosen member and a duty.
                    if (selectedMembership != null && duty != null) {
                        submitTransfer();
                    }
                }
            });
        }

        // bindViews runs only from onCreate, before any pick, so the details and the button start
        // disabled; onItemClick enables the whole content view again.
        if (selectedMembership == null) {
            if (name != null) name.setEnabled(false);
            if (teamName != null) teamName.setEnabled(false);
            if (time != null) time.setEnabled(false);
            if (button != null) button.setEnabled(false);
        }
    }

    /**
     * Shows the saving dialog and asks the duty service to hand duty.id to the chosen member's id.
     * On success it returns the transfer to the caller, clears cached responses tagged "duties",
     * shows the success panel and sends an analytics hit. On failure it shows a toast: a
     * no-connection message when the error is a connection error, otherwise a generic message.
     */
    private void submitTransfer() {
        progressDialog.setMessage(lang.getString(R.string.saving));

        progressDialog.show();
        DutyService.createDutyTransfer(this, duty.id,
                new DutyTransferRequest(selectedMembership.member.id),
                new TeamstuffCallback<Duty.DutyTransfer>() {
                    @Override
                    public void onSuccess(ServiceResponse<Duty.DutyTransfer> response) {
                        // The transfer result goes back to the calling screen as EXTRA_DUTY_RESULT
                        // with RESULT_OK.
                        setResult(RESULT_OK, new Intent().putExtra("EXTRA_DUTY_RESULT", response.result));
                        // Drops cached "duties" responses so that later duty lists are fetched
                        // again rather than served stale.
                        HttpCacheService.clearByTag(TransferDutyActivity.this, "duties");
                        showTransferSuccess();
                        AnalyticsExtensionsKt.sendHitInContext(
                                AnalyticsTracker.INSTANCE.newEventBuilder()
                                .setCategory("Duties")
                                .setAction("Transfer Duty")
                                .setLabel("Requested"),
                                TransferDutyActivity.this);
                    }

                    @Override
                    public void onFailure(ServiceResponse<Duty.DutyTransfer> response) {
                        if (response.error != null && response.error.connectionError) {
                            ToastHelper.showShortToast(TransferDutyActivity.this, R.string.no_connection);
                        } else {
                            ToastHelper.showShortToast(TransferDutyActivity.this, R.string.generic_error_message);
                        }
                    }

                    @Override
                    public void onResponse(ServiceResponse<Duty.DutyTransfer> response) {
                        // Calls super first, then dismisses the dialog shown at the start of
                        // submitTransfer.
                        super.onResponse(response);
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Switches the screen to its second child and fills in the chosen member's nickname plus a
     * response-time text formatted with the argument 3.
     */
    private void showTransferSuccess() {
        ViewSwitcher switcher = (ViewSwitcher) findViewById(R.id.switcher);

        TextView memberName = (TextView) findViewById(R.id.member_name);
        if (memberName != null) {
            // selectedMembership is set here, because submitTransfer runs only when it is
            // non-null.
            memberName.setText(selectedMembership.getNickname());
        }

        TRTextView timeToRespond = (TRTextView) findViewById(R.id.time_to_respond);
        if (timeToRespond != null) {
            timeToRespond.setFormattedText(R.string.duty_transfer_time_to_respond, 3);
        }

        if (switcher != null) {
            switcher.setDisplayedChild(1);
        }

        final AnimatedSuccessButton button = (AnimatedSuccessButton) findViewById(R.id.btn);
        if (button != null) {
            button.showSuccess(new AnimatedSuccessButton.SuccessAnimationListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd() {
                    // After the animation, tapping the button closes the screen, and a runnable
                    // also finishes it 3000 ms later if the user does not tap.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    finishRunnable = new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    };
                    button.postDelayed(finishRunnable, 3000);
                }
            });
        }
    }

    /**
     * Runs after each teams load with a result and installs a fresh adapter over the current
     * memberships. It also registers this activity for item clicks and picker close events.
     */
    private void setupMemberPicker() {
        CircleItemPicker memberPicker =
                (CircleItemPicker) findViewById(R.id.member_picker);
        memberPicker.setItemClickListener(this);
        memberPicker.setItemAdapter(new MemberItemPickerAdapter(memberships));
        memberPicker.getPickerText().setText(R.string.who_taking_duty);
        // Sets the text size for the selected item's label to 16.
        memberPicker.getSelectedItemText().setTextSize(16);
    }

    @Override
    public void onPickerClosed() {
        // Closing the picker disables everything in the content view; a later item click enables
        // it again.
        ViewHelpers.setEnabledRecursive(false, (ViewGroup)findViewById(R.id.content_view));
    }

    public void onItemClick(TeamMembership item, View view) {
        ViewHelpers.setEnabledRecursive(true, (ViewGroup)findViewById(R.id.content_view));
        // Remembered for submitTransfer, which sends this member's id.
        selectedMembership = item;
    }

    /**
     * Draws each membership as a circle with the member's photo and nickname. The member's parent
     * names are added in brackets when there are any.
     */
    protected static class MemberItemPickerAdapter extends CircleItemPicker.CircleItemAdapter<TeamMembership> {

        public MemberItemPickerAdapter(List<TeamMembership> memberships) {
            super(memberships);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.member_payment_circle_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final TeamMembership teamMembership = getItem(position);
            final ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.photoView.setImageItem(teamMembership.member);
            viewHolder.photoSubtext.setText(teamMembership.getNickname());

            // Visibility is set in both branches because a recycled holder keeps the visibility
            // from its previous item.
            if (!TextUtils.isEmpty(teamMembership.member.getParentNames())) {
                viewHolder.photoExtraSubtext.setVisibility(View.VISIBLE);
                viewHolder.photoExtraSubtext.setText(
                        String.format("(%s)", teamMembership.member.getParentNames()));
            } else {
                viewHolder.photoExtraSubtext.setVisibility(View.GONE);
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads getAdapterPosition when the click happens, not the position captured
                    // at bind time, which can be stale after the list changes.
                    picker.selectItem(getItem(viewHolder.getAdapterPosition()));
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.photo_view) ProfileDrawee photoView;
            @BindView(R.id.photo_text) TextView photoSubtext;
            @BindView(R.id.profile_value) TextView photoExtraSubtext;

            public ViewHolder(View view) {
                super(view);
                // Fills the three annotated fields through the generated ViewHolder_ViewBinding
                // class.
                ButterKnife.bind(this, view);
            }
        }

        @Override
        public int getTextWidth(Resources res) {
            return res.getDimensionPixelSize(R.dimen.circle_picker_text_width);
        }

        @Override
        public int getCircleSize(Resources res) {
            // Circle size is a fixed 140 dp converted to pixels, while text width and padding come
            // from dimension resources.
            return ViewHelpers.dpToPx(140);
        }

        @Override
        public int getPadding(Resources res) {
            return res.getDimensionPixelSize(R.dimen.list_padding);
        }
    }
}

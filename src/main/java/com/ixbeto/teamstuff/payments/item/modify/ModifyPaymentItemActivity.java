/*
 * Hosts ModifyPaymentItemFragment for creating or editing a payment item, and carries out the save
 * and close actions the fragment reports through its Listener callbacks. The fragment gets a team
 * id from stored credentials, plus the item and editing flag from the intent, and is kept across
 * recreation through the fragment manager. Save and close requests go to PaymentService while a
 * progress dialog is shown. On success, each sends an analytics event and clears cached responses
 * tagged "member_payments" so payment lists reload. A save then finishes this activity, and a
 * close returns to ManagePaymentsActivity.
 */
package com.ixbeto.teamstuff.payments.item.modify;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Menu;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TeamstuffMenuActivity;
import com.ixbeto.teamstuff.model.payments.PaymentItem;
import com.ixbeto.teamstuff.payments.ManagePaymentsActivity;
import com.ixbeto.teamstuff.service.HttpCacheService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.request.PaymentItemUpdateRequest;
import com.ixbeto.teamstuff.service.resources.PaymentService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.ui.ToastHelper;
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog;
import com.ixbeto.teamstuff.util.ActivityNavigator;
import com.ixbeto.teamstuff.util.AnalyticsExtensionsKt;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.ixbeto.teamstuff.util.Preferences;

public class ModifyPaymentItemActivity extends TeamstuffMenuActivity implements ModifyPaymentItemFragment.Listener {

    private Fragment fragment;

    @Override protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The fragment reference is stored in the saved state so onCreate can fetch the same
        // instance rather than building a new one.
        getSupportFragmentManager().putFragment(outState, "EXTRA_FRAGMENT", fragment);
    }

    @Override public void onCreate(final Bundle savedInstanceState) {
        // Menu options are handled here, so don't use the default one
        menuAvailable = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_holder);
        setTitle(lang.getString(R.string.payment_item_action_title));
        setActionBarTitle(R.string.payment_item_action_title);
        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            final String teamId = Preferences.getInstance(this).getCredentials().teamId;
            final PaymentItem paymentItem = intent.getParcelableExtra("PAYMENT_DATA");
            final boolean editing = intent.getBooleanExtra("ARG_EDITING_STATE", false);
            if (editing) {
                setTitle(lang.getString(R.string.edit_payment_item_title));
                setActionBarTitle(R.string.edit_payment_item_title);
            } else {
                setTitle(lang.getString(R.string.new_payment_item_title));
                setActionBarTitle(R.string.new_payment_item_title);
            }
            // Without a payment item in the intent, the fragment gets only the team id and the
            // editing flag is not passed.
            fragment = paymentItem == null ? ModifyPaymentItemFragment.newInstance(teamId) :
                    ModifyPaymentItemFragment.newInstance(teamId, paymentItem, editing);

        } else {
            fragment = getSupportFragmentManager().getFragment(savedInstanceState, "EXTRA_FRAGMENT");
        }
        addFragment();
    }

    @Override protected void onStart() {
        super.onStart();
        // A new progress dialog is made on every start. saveItem and closeItem rely on it
        // existing, so they must not run before onStart.
        progressDialog = new AsyncProgressDialog(this);
    }

    @Override public boolean onCreateOptionsMenu(final Menu menu) {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        return true;
    }

    private void addFragment() {
        // After recreation the fragment manager has already restored the tagged fragment, so
        // adding it again would put a second copy in the container.
        if (getSupportFragmentManager().findFragmentByTag("ModifyPaymentItemFragment") == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, "ModifyPaymentItemFragment")
                    .commit();
        }
    }

    @Override public void finish() {
        super.finish();
        // Pull the parent down instead of the default behaviour
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_to_bottom);
    }

    /**
     * A null or invalid request shows the generic error toast and sends nothing. Otherwise editing
     * chooses between updating paymentItemId and creating a new item for teamId. The analytics
     * action is "Edit" or "Create" to match.
     */
    public void saveItem(final PaymentItemUpdateRequest request, final String teamId, final String paymentItemId,
            final boolean editing) {
        if (request != null && request.isValid()) {
            progressDialog.setMessage(lang.getString(R.string.saving));
            progressDialog.show();
            TeamstuffCallback<Void> callback = new TeamstuffCallback<Void>(false) {
                @Override public void onSuccess(final ServiceResponse<Void> response) {
                    super.onSuccess(response);
                    AnalyticsExtensionsKt.sendHitInContext(
                            AnalyticsTracker.newEventBuilder()
                                    .setCategory("Payments")
                                    .setAction(editing ? "Edit" : "Create"),
                            ModifyPaymentItemActivity.this
                    );
                    HttpCacheService.clearByTag(ModifyPaymentItemActivity.this, "member_payments");
                    // Finishing after clearing the cache means the screen returned to loads fresh
                    // payment data.
                    ModifyPaymentItemActivity.this.finish();
                }
                
                @Override public void onFailure(final ServiceResponse<Void> response) {
                    ToastHelper.showShortToast(ModifyPaymentItemActivity.this, R.string.generic_error_message);
                }
                
                @Override public void onResponse(final ServiceResponse<Void> response) {
                    // The progress dialog is dismissed in onResponse before the base callback
                    // continues.
                    ModifyPaymentItemActivity.this.progressDialog.dismiss();
                    super.onResponse(response);
                }
            };
            if (editing) {
                PaymentService.updateTeamPaymentItem(this, teamId, paymentItemId, request, callback);
            } else {
                PaymentService.createTeamPaymentItem(this, teamId, request, callback);
            }
        } else {
            ToastHelper.showShortToast(ModifyPaymentItemActivity.this, R.string.generic_error_message);
        }
    }

    private void closeItem(final String teamId, final String paymentItemId) {
        progressDialog.setMessage(lang.getString(R.string.deleting));
        progressDialog.show();
        PaymentService.closeTeamPaymentItem(this, teamId, paymentItemId, new TeamstuffCallback<Void>(false) {
            @Override public void onSuccess(final ServiceResponse<Void> response) {
                super.onSuccess(response);
                AnalyticsExtensionsKt.sendHitInContext(
                        AnalyticsTracker.newEventBuilder()
                                .setCategory("Payments")
                                .setAction("Close"),
                        ModifyPaymentItemActivity.this
                );
                HttpCacheService.clearByTag(ModifyPaymentItemActivity.this, "member_payments");
                final Intent intent = new Intent(ModifyPaymentItemActivity.this, ManagePaymentsActivity.class);
                // CLEAR_TOP brings back an existing ManagePaymentsActivity in the task and removes
                // the activities above it, so a closed item's screens are not left on the back
                // stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityNavigator.startActivity(ModifyPaymentItemActivity.this, intent);
            }

            @Override public void onFailure(final ServiceResponse<Void> response) {
                ToastHelper.showShortToast(ModifyPaymentItemActivity.this, R.string.generic_error_message);
            }

            @Override public void onResponse(final ServiceResponse<Void> response) {
                ModifyPaymentItemActivity.this.progressDialog.dismiss();
                super.onResponse(response);
            }
        });
    }

    @Override public void onSave(final PaymentItem item, final boolean editing) {
        // The team id and item id come from the item itself, not from the values used to start
        // this activity.
        saveItem(new PaymentItemUpdateRequest(item, editing), item.getTeamId(), item.getId(), editing);
    }

    @Override public void onClose(final PaymentItem item) {
        closeItem(item.getTeamId(), item.getId());
    }

}

/*
 * Shows and edits payment settings: whether owing members are notified, the currency, and the
 * linked payment account. onCreate starts loader 15 with a progress dialog through the base
 * class's loaderCallbackHandler. The result reaches applyLoadResponse through onLoadFinished and
 * onLoadComplete, which stores paymentSetting and calls updateViews. A currency change from
 * CurrencyChooserActivity or a switch toggle sets hasChanges, and then back or up navigation saves
 * to the server before it goes on. Connecting an account opens StripeConnectActivity for a result;
 * disconnecting goes through a confirmation dialog and a service call.
 */
package com.ixbeto.teamstuff.payments.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TeamstuffMenuActivity;
import com.ixbeto.teamstuff.event.MemberPaymentSettingsLoader;
import com.ixbeto.teamstuff.model.payments.Currency;
import com.ixbeto.teamstuff.model.payments.PaymentAccount;
import com.ixbeto.teamstuff.payments.stripe.StripeConnectActivity;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.request.PaymentSettingsUpdateRequest;
import com.ixbeto.teamstuff.service.resources.PaymentService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.PaymentSettingsResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.TeamstuffResponse;
import com.ixbeto.teamstuff.ui.TRSwitch;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.ToastHelper;
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog;
import com.ixbeto.teamstuff.util.ActivityNavigator;
import com.ixbeto.teamstuff.util.AnalyticsExtensionsKt;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.ixbeto.teamstuff.util.NetworkErrorHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class PaymentSettingsActivity extends TeamstuffMenuActivity
    implements LoaderManager.LoaderCallbacks, Loader.OnLoadCompleteListener, DisconnectDialogFragment.DisconnectListener {
  /**
   * Request codes for the activities started for a result; onActivityResult tells results apart by
   * them.
   */
  private static final int REQUEST_SELECT_CURRENCY = 6003;
  private static final int REQUEST_CONNECT_STRIPE = 6002;
  private ViewHolder viewHolder;
  /**
   * Settings as last loaded or edited. This is null until the first successful load, and
   * updateViews then only creates the holder.
   */
  private PaymentSettingsResponse.PaymentSetting paymentSetting;
  /**
   * Set by local edits; when true, back and up navigation wait for a save first.
   */
  private boolean hasChanges = false;

  /**
   * onLoadComplete applies the response to the screen, while onLoadFinished only forwards it to
   * the handler with which this activity registers as listener in onCreate.
   */
  @Override
  public void onLoadComplete(Loader loader, Object data) {
    ServiceResponse<PaymentSettingsResponse> response = (ServiceResponse<PaymentSettingsResponse>) data;
    this.applyLoadResponse(loader, response);
  }

  @Override
  public void onLoadFinished(Loader loader, Object data) {
    ServiceResponse<PaymentSettingsResponse> response = (ServiceResponse<PaymentSettingsResponse>) data;
    this.deliverLoadResult(loader, response);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    menuAvailable = false;
    super.onCreate(savedInstanceState);
    progressDialog = new AsyncProgressDialog(this);
    progressDialog.setMessage(lang.getString(R.string.loading));
    setContentView(R.layout.activity_payment_settings);
    // The dialog and listener are registered under id 15 before initLoader starts the loader with
    // that same id.
    loaderCallbackHandler.addTarget(15, progressDialog);
    loaderCallbackHandler.addListener(15, this);
    this.getSupportLoaderManager().initLoader(15, null, this);
  }

  @Override
  public void onResume() {
    super.onResume();
    AnalyticsTracker.INSTANCE.trackScreen("Payments Settings", getApplicationContext());
  }

  @Override
  public void finish() {
    super.finish();
    overridePendingTransition(R.anim.fade_in, R.anim.slide_out_to_bottom);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only successful results are handled, so a cancelled chooser or connect flow leaves the
    // settings unchanged.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case REQUEST_CONNECT_STRIPE: {
          // A connect result replaces the whole settings object, not just the account, and does
          // not set hasChanges.
          PaymentSettingsResponse.PaymentSetting paymentAccount = data.getParcelableExtra("EXTRA_PAY_ACC");
          if (paymentAccount != null) {
            setPaymentSetting(paymentAccount);
            AnalyticsExtensionsKt.sendHitInContext(
                AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Payments").setAction("Connect Stripe"),
                PaymentSettingsActivity.this);
          }
          break;
        }
        case REQUEST_SELECT_CURRENCY:
          // A currency change marks the settings for saving on exit.
          Currency currency = data.getParcelableExtra(CurrencyChooserActivity.EXTRA_SELECTED_CURRENCY);
          if (currency != null) {
            setCurrency(currency);
            hasChanges = true;
          }
          break;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // With unsaved edits, back navigation runs only from the save callback, after the server
    // responds.
    if (hasChanges) {
      saveSettings(new Runnable() {
        @Override
        public void run() {
          PaymentSettingsActivity.super.onBackPressed();
        }
      });
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    ActionBar actionBar = getSupportActionBar();
    setTitle(R.string.payment_settings_title);
    int uiOptions = ActionBar.DISPLAY_SHOW_HOME |
        ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP;
    actionBar.setDisplayOptions(uiOptions);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    boolean handled;
    // Only the up button waits for a save; every other item goes straight to the base class.
    if (hasChanges && item.getItemId() == android.R.id.home) {
      saveSettings(new Runnable() {
        @Override
        public void run() {
          PaymentSettingsActivity.super.onOptionsItemSelected(item);
        }
      });
      handled = true;
    } else {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  /**
   * Creates the holder on the first call, then redraws everything from paymentSetting and attaches
   * all listeners again.
   */
  private void updateViews() {
    if (viewHolder == null) {
      viewHolder = new ViewHolder(findViewById(R.id.content_view));
    }
    if (paymentSetting != null) {
      // A connected account shows its name and the deactivate label and hides the connect image;
      // otherwise the connect image shows.
      if (isStripeConnected(paymentSetting)) {
        viewHolder.stripeInfo.setVisibility(View.VISIBLE);
        viewHolder.payAccountDeactivated.setVisibility(View.VISIBLE);
        viewHolder.stripeConnect.setVisibility(View.GONE);
        viewHolder.stripeInfo.setVisibility(View.GONE);
        viewHolder.payAccountName.setText(paymentSetting.paymentAccount.name);
      } else {
        viewHolder.stripeInfo.setVisibility(View.GONE);
        viewHolder.payAccountDeactivated.setVisibility(View.GONE);
        viewHolder.stripeConnect.setVisibility(View.VISIBLE);
        viewHolder.stripeInfo.setVisibility(View.VISIBLE);
      }
      viewHolder.payNotifSwitch.setChecked(paymentSetting.notifyOwingMembers);
      // With no currency set, shows the code for the device locale, for example USD for en_US;
      // saveSettings sends the same fallback.
      viewHolder.payCurrency.setText(paymentSetting.currency == null ?
          java.util.Currency.getInstance(Locale.getDefault()).getCurrencyCode() :
          paymentSetting.currency.isoCode);

      // On the first call the listener is attached after setChecked, so the loaded value is not
      // counted as an edit.
      viewHolder.payNotifSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          PaymentSettingsActivity.this.hasChanges = true;
          PaymentSettingsActivity.this.paymentSetting.notifyOwingMembers = isChecked;
        }
      });

      // Tapping anywhere in the row toggles the switch, which fires the listener above.
      viewHolder.payNotifGroup.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          PaymentSettingsActivity.this.viewHolder.payNotifSwitch.toggle();
        }
      });

      viewHolder.payCurrencyGroup.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Without an account there is no supported-currency list, so the tap does nothing.
            if (paymentSetting.paymentAccount == null) {
              return;
            }
            Intent intent = new Intent(PaymentSettingsActivity.this, CurrencyChooserActivity.class);
            // The supported currencies are copied into an ArrayList because the parcelable list
            // extra needs one.
            intent.putParcelableArrayListExtra(CurrencyChooserActivity.EXTRA_CURRENCY_LIST,
                new ArrayList<>(Arrays.asList(paymentSetting.paymentAccount.getSupportedCurrencies())));
            intent.putExtra(CurrencyChooserActivity.EXTRA_SELECTED_CURRENCY, paymentSetting.currency);
            ActivityNavigator.startForResult(PaymentSettingsActivity.this, intent, REQUEST_SELECT_CURRENCY);
          }
        }
      );

      viewHolder.payAccountGroup.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // A tap starts the connect flow when no account is connected, and otherwise asks to
          // confirm a disconnect.
          if (!isStripeConnected(paymentSetting)) {
            Intent connectStripe = new Intent(PaymentSettingsActivity.this, StripeConnectActivity.class);
            ActivityNavigator.startForResult(PaymentSettingsActivity.this, connectStripe, REQUEST_CONNECT_STRIPE);
          } else {
            DisconnectDialogFragment fragment = DisconnectDialogFragment.newInstance(paymentSetting.paymentAccount, PaymentSettingsActivity.this);
            fragment.show(getSupportFragmentManager(), "DisconnectDialogFragment");
          }
        }
      });
    }
  }

  private boolean isStripeConnected(PaymentSettingsResponse.PaymentSetting paymentSetting1) {
    // Connected means an account is present and is not a cash account.
    return paymentSetting1.paymentAccount != null && !paymentSetting1.paymentAccount.isCashAccount();
  }

  private void setCurrency(Currency currency) {
    paymentSetting.currency = currency;
    updateViews();
  }


  private void setPaymentSetting(PaymentSettingsResponse.PaymentSetting paymentAccount) {
    paymentSetting = paymentAccount;
    updateViews();
  }

  /**
   * Called only after the server has confirmed the disconnect; this drops the account locally and
   * redraws.
   */
  private void clearPaymentAccount() {
    paymentSetting.paymentAccount = null;
    updateViews();
    AnalyticsExtensionsKt.sendHitInContext(
        AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Payments").setAction("Disconnect Stripe"),
        PaymentSettingsActivity.this);
  }

  /**
   * LoaderManager calls this only when no loader with this id exists yet.
   */
  @Override
  public Loader<ServiceResponse<PaymentSettingsResponse>> onCreateLoader(int id, Bundle args) {
    this.loaderCallbackHandler.setLoadingState(15, true);
    return new MemberPaymentSettingsLoader(this, true);
  }

  @Override
  public void onLoaderReset(Loader loader) {

  }

  public void deliverLoadResult(Loader<ServiceResponse<PaymentSettingsResponse>> loader, ServiceResponse<PaymentSettingsResponse> result) {
    this.getLoaderCallbackHandler().notifyLoadComplete(loader, result);
  }

  public void applyLoadResponse(Loader<ServiceResponse<PaymentSettingsResponse>> loader, ServiceResponse<PaymentSettingsResponse> response) {
    // On error, the network error handler gets a retry that refreshes loader 15. A response
    // without settings shows a toast and leaves the screen unchanged. The dialog is dismissed in
    // all three cases.
    if (response.error != null) {
      NetworkErrorHandler.INSTANCE.handleError(this, response.error, new Runnable() {
        @Override
        public void run() {
          refresh(15, PaymentSettingsActivity.this);
        }
      });
    } else {
      if (response.result != null && response.result.paymentSetting != null) {
        this.paymentSetting = response.result.paymentSetting;
        this.updateViews();
      } else {
        ToastHelper.showShortToast(this, R.string.retrieval_error);
      }
    }
    progressDialog.dismiss();
  }

  public void disconnectPaymentAccount(String paymentAccountId) {
    // A null or empty id only shows a toast; otherwise the request runs and its onResponse
    // dismisses the dialog.
    if (!TextUtils.isEmpty(paymentAccountId)) {
      progressDialog.setMessage(lang.getString(R.string.saving));
      progressDialog.show();
      PaymentService.disconnectPaymentAccount(this, paymentAccountId, new TeamstuffCallback<TeamstuffResponse>(false) {
        @Override
        public void onSuccess(ServiceResponse<TeamstuffResponse> response) {
          PaymentSettingsActivity.this.clearPaymentAccount();
        }

        @Override
        public void onFailure(ServiceResponse<TeamstuffResponse> response) {
          // Translates the first server error key; an unknown key falls back to the generic
          // message in the alert, and a failure with no error keys gets only a toast.
          if (response.result != null && response.result.errors != null && !response.result.errors.isEmpty()) {
            String message = lang.getStringByKey(response.result.errors.get(0));
            if (TextUtils.isEmpty(message)) {
              showSaveError(lang.getString(R.string.generic_error_message));
            } else {
              showSaveError(message);
            }
          } else {
            ToastHelper.showShortToast(PaymentSettingsActivity.this, R.string.generic_error_message);
          }
        }

        @Override
        public void onResponse(ServiceResponse<TeamstuffResponse> response) {
          // A response that carries error keys goes to onFailure even if it arrived normally;
          // other responses go to the base handling.
          if (response.result != null && response.result.errors != null && !response.result.errors.isEmpty()) {
            onFailure(response);
          } else {
            super.onResponse(response);
          }
          PaymentSettingsActivity.this.progressDialog.dismiss();
        }
      });
    } else {
      ToastHelper.showShortToast(this, R.string.generic_error_message);
    }
  }

  private void showSaveError(String serverMessage) {
    // The title joins the save-failed and try-again strings as "X. Y.", and the server text
    // becomes the message body.
    AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setTitle(String.format("%s. %s.", lang.getString(R.string.save_failed), lang.getString(R.string.try_again_later)))
        .setPositiveButton(lang.getString(R.string.ok), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        })
        .setMessage(serverMessage);
    builder.show();
  }

  /**
   * Sends only the notify flag and the currency ISO code, using the locale fallback when no
   * currency is set. afterSave runs at the end of onResponse, after the base handling, so the
   * pending navigation goes ahead whenever onResponse is called.
   */
  public void saveSettings(final Runnable afterSave) {
    progressDialog.setMessage(lang.getString(R.string.saving));
    progressDialog.show();
    PaymentService.updatePaymentSettings(
        this,
        new PaymentSettingsUpdateRequest(
            paymentSetting.notifyOwingMembers,
            paymentSetting.currency == null ? java.util.Currency.getInstance(Locale.getDefault()).getCurrencyCode() : paymentSetting.currency.isoCode
        ),
        new TeamstuffCallback<PaymentSettingsResponse.PaymentSetting>() {

          @Override
          public void onFailure(ServiceResponse<PaymentSettingsResponse.PaymentSetting> response) {
            ToastHelper.showShortToast(PaymentSettingsActivity.this, R.string.generic_error_message);
          }

          @Override
          public void onResponse(ServiceResponse<PaymentSettingsResponse.PaymentSetting> response) {
            progressDialog.dismiss();
            super.onResponse(response);
            afterSave.run();
          }
        }
    );
  }

  @Override
  public void onDisconnectConfirmed(DialogFragment dialog, PaymentAccount account) {
    dialog.dismiss();
    // Uses the account id held in paymentSetting, not the account the dialog passes in.
    this.disconnectPaymentAccount(paymentSetting.paymentAccount.id);
  }

  /**
   * Views of the settings screen, bound by ButterKnife from the content_view root; the fields are
   * not private so the binding class can set them.
   */
  protected class ViewHolder {
    View rootView;
    @BindView(R.id.pay_notif_group)
    RelativeLayout payNotifGroup;

    @BindView(R.id.pay_notif_switch)
    TRSwitch payNotifSwitch;

    @BindView(R.id.pay_currency_group)
    RelativeLayout payCurrencyGroup;

    @BindView(R.id.pay_currency)
    TRTextView payCurrency;

    @BindView(R.id.pay_account_group)
    RelativeLayout payAccountGroup;

    @BindView(R.id.pay_account_name)
    TRTextView payAccountName;

    @BindView(R.id.stripe_connect)
    ImageView stripeConnect;

    @BindView(R.id.info_text)
    TRTextView stripeInfo;

    @BindView(R.id.pay_account_deactivate)
    TRTextView payAccountDeactivated;

    public ViewHolder(View rootView) {
      this.rootView = rootView;
      ButterKnife.bind(this, rootView);
    }
  }
}

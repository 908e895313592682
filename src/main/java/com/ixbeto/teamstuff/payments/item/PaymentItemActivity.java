/*
 * Shows one payment item in a list and loads it through a PaymentLoader whose id is 14 for admin
 * views and 13 for member views. An item passed in the intent is drawn at once, and otherwise only
 * its id is needed. Each load result goes through onLoadFinished to the loader callback handler,
 * and because this activity is registered there as a listener, the result then reaches
 * onLoadComplete and showPaymentItem. That method replaces the item, updates the adapter and sets
 * up the floating action menu. Adapter, dialog and menu callbacks start payment, reminder or edit
 * screens using the latest item.
 */
package com.ixbeto.teamstuff.payments.item;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;

import kotlin.Pair;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TeamstuffMenuActivity;
import com.ixbeto.teamstuff.event.PaymentLoader;
import com.ixbeto.teamstuff.model.payments.PaymentItem;
import com.ixbeto.teamstuff.payments.item.modify.ModifyPaymentItemActivity;
import com.ixbeto.teamstuff.payments.pay.MakePaymentActivity;
import com.ixbeto.teamstuff.payments.pay.ReceiveCashActivity;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.resources.PaymentService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.PaymentItemList;
import com.ixbeto.teamstuff.ui.RecyclerView.UniformSpacingDecoration;
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog;
import com.ixbeto.teamstuff.ui.view.FabMenuCoordinator;
import com.ixbeto.teamstuff.util.AnalyticsExtensionsKt;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.ixbeto.teamstuff.util.NetworkErrorHandler;
import com.ixbeto.teamstuff.util.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the details for a {@link PaymentItem}. This display is run by a {@link PaymentItemAdapter}.
 */
public class PaymentItemActivity extends TeamstuffMenuActivity implements
    LoaderManager.LoaderCallbacks,
    Loader.OnLoadCompleteListener,
    SwipeRefreshLayout.OnRefreshListener,
    PaymentItemAdapter.PaymentActionListener,
    PaymentRemindDialog.RemindListener,
    FabMenuCoordinator.OnFabMenuItemClickListener {

  /**
   * Each pair holds a label string resource and an icon string resource; onFabMenuItemClicked
   * treats action 0 as edit and action 1 as remind, the same order as these entries.
   */
  private static final List<Pair<Integer, Integer>> fabMenuItems = new ArrayList<Pair<Integer, Integer>>() {{
    add(new Pair<>(R.string.fab_edit_payment, R.string.ic_edit));
    add(new Pair<>(R.string.fab_remind_payment_owing, R.string.ic_reminder));
  }};

  /**
   * The {@link PaymentItem} displayed by this {@link Activity}
   */
  private PaymentItem item;

  /**
   * The ID of the {@link PaymentItem} whose {@link Activity} was launched
   */
  private String itemId;

  /**
   * The {@link RecyclerView} used to display the payment item
   */
  private RecyclerView recyclerView;

  /**
   * The {@link RecyclerView.Adapter} used to generate this {@link Activity}'s {@link RecyclerView.ViewHolder}s
   */
  private PaymentItemAdapter adapter;
  /**
   * Read from the intent; it picks the loader id, the adapter mode, the payment screen, the title
   * and the analytics screen name.
   */
  private boolean adminMode = false;

  /**
   * Listener call for the id registered in onCreate; the unchecked cast relies on PaymentLoader
   * delivering a ServiceResponse<PaymentItemList>.
   */
  @Override
  public void onLoadComplete(Loader loader, Object data) {
    //noinspection unchecked
    showPaymentItem(loader, (ServiceResponse<PaymentItemList>) data);
  }

  /**
   * LoaderManager callback; instead of drawing here, it passes the result to the loader callback
   * handler.
   */
  @Override
  public void onLoadFinished(Loader loader, Object data) {
    //noinspection unchecked
    handleLoaderResult(loader, (ServiceResponse<PaymentItemList>) data);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate, so the value is already in place during the superclass's setup.
    menuAvailable = false;
    super.onCreate(savedInstanceState);

    Intent startIntent = getIntent();
    // A parcelled item wins, and its id is used, so EXTRA_ITEM_ID is read only when no item was
    // passed.
    item = startIntent.getParcelableExtra("EXTRA_ITEM");
    if (item != null) {
      itemId = item.getId();
    } else {
      itemId = startIntent.getStringExtra("EXTRA_ITEM_ID");
    }

    // Without an id there is nothing to load, so the activity closes before any layout or loader
    // is set up.
    if (itemId == null) {
      finish();
      return;
    }

    adminMode = startIntent.getBooleanExtra("EXTRA_ADMIN_MODE", false);

    setContentView(R.layout.refreshable_recycler_layout);
    progressDialog = new AsyncProgressDialog(this);

    recyclerView = (RecyclerView) findViewById(R.id.list);
    recyclerView.setLayoutManager(new LinearLayoutManager(PaymentItemActivity.this));
    recyclerView.addItemDecoration(new UniformSpacingDecoration(
            getResources().getDimensionPixelSize(R.dimen.list_halfwidth_padding), 0));

    FabMenuCoordinator fab = (FabMenuCoordinator) findViewById(R.id.fabCoordinator);
    FloatingActionButton toggleFab = (FloatingActionButton) findViewById(R.id.fab);
    View fader = findViewById(R.id.fader);
    fab.attachFader(fader);
    fab.attachToggleFab(toggleFab);

    SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
    // Admin and member views use separate loader ids
    int loaderId = adminMode ? 14 : 13;

    // The refresh layout is optional; when present, it is registered with the handler for this
    // loader id and pull-to-refresh calls onRefresh.
    if (swipeLayout != null) {
      getLoaderCallbackHandler().addTarget(loaderId, swipeLayout);
      swipeLayout.setOnRefreshListener(this);
    }

    getLoaderCallbackHandler().addListener(loaderId, this);

    getSupportLoaderManager().initLoader(loaderId, null, this);
    loaderCallbackHandler.setLoadingState(loaderId, true);

    // With a parcelled item, the screen is drawn before any load; in admin mode the menu is shown,
    // and showPaymentItem can hide it later once the loaded status is PAID.
    if (item != null) {
      if (adminMode) {
        toggleFab.show();
        configureFabMenu(fab, item);
      } else {
        toggleFab.hide();
      }

      // The third argument is false here but true when showPaymentItem builds the adapter, where
      // an existing adapter instead gets setShowMembers(true).
      adapter = new PaymentItemAdapter(item, adminMode, false, this);
      recyclerView.setAdapter(adapter);

    }
  }

  @Override
  public void onResume() {
    // Destroying and restarting the loader makes every resume, including the first one after
    // onCreate and each return from the pay or edit screens, fetch fresh data; the null args mean
    // refresh_cache is false.
    int loaderId = adminMode ? 14 : 13;
    getSupportLoaderManager().destroyLoader(loaderId);
    loaderCallbackHandler.setLoadingState(loaderId, true);
    getSupportLoaderManager().restartLoader(loaderId, null, this);

    super.onResume();

    AnalyticsTracker.INSTANCE.trackScreen(adminMode ? "Collection Details" : "Payment Details", this.getApplicationContext());
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    ActionBar actionBar = getSupportActionBar();
    setTitle(adminMode ? R.string.payment_item_admin_title : R.string.payment_item_member_title);
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
    return true;
  }

  @Override
  public Loader<ServiceResponse<PaymentItemList>> onCreateLoader(final int id, final Bundle args) {

    // A missing args bundle counts as no cache refresh.
    return new PaymentLoader(this, itemId, adminMode, args != null && args.getBoolean("refresh_cache"));

  }

  /**
   * Delegate the response to the {@link LoaderCallbackHandler}
   *
   * @param loader   The {@link PaymentLoader} that loaded the data
   * @param response The {@link ServiceResponse} from the API call
   */
  public void handleLoaderResult(final Loader<ServiceResponse<PaymentItemList>> loader,
                                 final ServiceResponse<PaymentItemList> response) {
    getLoaderCallbackHandler().notifyLoadComplete(loader, response);
  }

  @Override
  public void onLoaderReset(Loader loader) {
    // The loader result is dropped on reset, so any progress dialog still showing is closed.
    progressDialog.dismiss();
  }

  public void showPaymentItem(final Loader<ServiceResponse<PaymentItemList>> loader,
                              final ServiceResponse<PaymentItemList> response) {

    // An error is checked before the result; the handler gets a retry that refreshes the same
    // loader id for the current mode.
    if (response.error != null) {
      NetworkErrorHandler.INSTANCE.handleError(this, response.error, new Runnable() {
        @Override
        public void run() {
          refresh(adminMode ? 14 : 13,
                  PaymentItemActivity.this);
        }
      });
    } else if (response.result != null) {
      PaymentItemList result = response.result;

      // A result with zero or several entries is ignored and leaves the screen as it was.
      if (result.paymentItems != null && result.paymentItems.size() == 1) {
        //There should only be one result
        final PaymentItemList.PaymentItem listItem = result.paymentItems.get(0);
        // The loaded copy replaces the parcelled one, so later payment, reminder and edit actions
        // use server data.
        item = new PaymentItem(listItem);

        // The adapter already exists when the activity started with a parcelled item, and then it
        // is updated in place rather than rebuilt.
        if (adapter != null) {
          adapter.setPaymentItem(item);
          adapter.setShowMembers(true);
          supportInvalidateOptionsMenu();
        } else {
          adapter = new PaymentItemAdapter(item, adminMode, true, PaymentItemActivity.this);
          recyclerView.setAdapter(adapter);
        }

        FloatingActionButton toggleFab = (FloatingActionButton) findViewById(R.id.fab);

        // Only admins see the menu, and only while the status is not PAID.
        if (adminMode && item.getStatus() != PaymentItem.PaymentStatus.PAID) {
          FabMenuCoordinator fab = (FabMenuCoordinator) findViewById(R.id.fabCoordinator);
          configureFabMenu(fab, item);
          toggleFab.show();
        } else {
          toggleFab.hide();
        }
      }
    }
  }

  public void configureFabMenu(FabMenuCoordinator fab, PaymentItem item) {
    final List<Pair<Integer, Integer>> menuItems = getFabMenuItems(item);
    // An empty entry list hides the toggle button instead of showing an empty menu.
    if (menuItems == null || menuItems.isEmpty()) {
      fab.getMenuToggleFab().hide();
    } else {
      fab.getMenuToggleFab().show();
      fab.setMenuEntries(menuItems, this);
    }
  }

  public List<Pair<Integer, Integer>> getFabMenuItems(PaymentItem item) {
    // A paid item gets a new empty list, which makes configureFabMenu hide the toggle; an unpaid
    // one shares the static list.
    return item.isPaid() ? new ArrayList<Pair<Integer, Integer>>(0) : fabMenuItems;
  }

  @Override
  public void onRefresh() {
    int loader = adminMode ? 14 : 13;

    refresh(loader, this);
  }

  @Override
  public void onPaymentRequested() {
    Intent paymentIntent;

    // Admins record a cash receipt, and members pay themselves; the member screen receives the
    // single item under EXTRA_ITEMS.
    if (adminMode) {
      paymentIntent = new Intent(this, ReceiveCashActivity.class);
      paymentIntent.putExtra("EXTRA_ITEM", item);
    } else {
      paymentIntent = new Intent(this, MakePaymentActivity.class);
      paymentIntent.putExtra("EXTRA_ITEMS", item);
    }

    ActivityNavigator.startActivity(PaymentItemActivity.this, paymentIntent);
  }

  @Override
  public void onRemindRequested() {
    // The dialog is given this activity as its listener, and confirming it leads to the
    // two-argument onRemindRequested below.
    PaymentRemindDialog.newInstance(item, this)
        .show(getSupportFragmentManager(), "RemindDialogFragment");
  }

  /**
   * Callback method for when the user requests a payment reminder to be sent
   *
   * @param dialog the dialog that requested the payment reminder
   */
  @Override
  public void onRemindRequested(final DialogFragment dialog, final PaymentItem paymentItem) {

    // The dialog is closed in the callback whether or not the response holds an error.
    PaymentService.sendPaymentItemReminder(this, paymentItem.getId(), new TeamstuffCallback<Void>() {
      @Override
      public void onResponse(final ServiceResponse<Void> response) {
        dialog.dismiss();
      }
    });

    // The analytics event is sent as soon as the request starts, without waiting for the response.
    AnalyticsExtensionsKt.sendHitInContext(
            AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Payments").setAction("Remind"),
            this);
  }

  @Override
  public void onFabMenuItemClicked(int action) {
    // Because && binds tighter than ||, this reads (paid and action 0) or action 1: action 1
    // always reminds, and action 0 reminds for a paid item but edits an unpaid one.
    if (item.isPaid() && action == 0 || action == 1) {
      onRemindRequested();
    } else if (action == 0 && !item.isPaid()) {
      // The editor receives the current item and a flag marking it as an edit of an existing item.
      Intent editIntent = new Intent(this, ModifyPaymentItemActivity.class);
      editIntent.putExtra("PAYMENT_DATA", item);
      editIntent.putExtra("ARG_EDITING_STATE", true);
      ActivityNavigator.startActivity(PaymentItemActivity.this, editIntent);
    }
  }
}

/*
 * Lets a user record a cash payment from one member toward a payment item passed in the launching
 * intent. Creation drops already-paid members, binds the views and fills a circular member picker;
 * picking a member sets selectedMember and prefills the amount, the debounced amount input caps
 * and validates it into paidAmount, and the button then sends one payment request. A successful
 * reply sets paymentMade, swaps in a summary pane and closes the screen after a delay or a tap.
 * Finishing clears cached member payment responses once a payment went through.
 */
package com.ixbeto.teamstuff.payments.pay;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TeamstuffMenuActivity;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.model.payments.MemberPaymentItem;
import com.ixbeto.teamstuff.model.payments.PaymentItem;
import com.ixbeto.teamstuff.service.HttpCacheService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.request.PaymentItemPaymentRequest;
import com.ixbeto.teamstuff.service.resources.PaymentService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.TeamstuffResponse;
import com.ixbeto.teamstuff.ui.AnimatedSuccessButton;
import com.ixbeto.teamstuff.ui.CircleItemPicker;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog;
import com.ixbeto.teamstuff.ui.listener.DebouncedTextWatcher;
import com.ixbeto.teamstuff.ui.image.ProfileDrawee;
import com.ixbeto.teamstuff.util.AnalyticsExtensionsKt;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.ixbeto.teamstuff.util.DoubleFormatter;
import com.ixbeto.teamstuff.util.KeyboardUtils;
import com.ixbeto.teamstuff.util.ViewHelpers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReceiveCashActivity extends TeamstuffMenuActivity implements CircleItemPicker.ItemClickListener<MemberPaymentItem>
{
	/**
	 * Holder for the screen's views; stays null when onCreate closes early for lack of members,
	 * which is why finish checks it.
	 */
	private ViewHolder        viewHolder;
	/**
	 * Member currently chosen in the picker, compared by reference in onItemClick; null until the
	 * first pick, which keeps the pay button and the value switcher inert.
	 */
	private MemberPaymentItem selectedMember;
	/**
	 * Amount that makePayment sends; set from the input after capping, or to the full balance when
	 * the chosen member is tapped again.
	 */
	private double            paidAmount;
	private PaymentItem       paymentItem;
	/**
	 * Delayed auto-close posted after the success animation; kept so finish can cancel it.
	 */
	private Runnable          hideRunnable;

	/**
	 * Set once a payment succeeds so finish knows to clear the cached payment lists.
	 */
	private boolean paymentMade = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// trick to remove side menu
		menuAvailable = false;
		super.onCreate(savedInstanceState);
		paymentItem = getIntent().getParcelableExtra("EXTRA_ITEM");
		// The screen needs an item with at least one member entry; otherwise it closes without
		// inflating a layout.
		if (paymentItem != null && paymentItem.getMemberPaymentItems() != null && !paymentItem.getMemberPaymentItems().isEmpty()) {
			// Paid entries are removed in place from the item's own list, which the picker adapter
			// then shows.
			removePaidMembers(paymentItem.getMemberPaymentItems());
			setContentView(R.layout.activity_receive_cash);
			bindViews(paymentItem);
			progressDialog = new AsyncProgressDialog(this);
		} else {
			finish();
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
		AnalyticsTracker.INSTANCE.trackScreen("Receive Cash", this.getApplicationContext());
	}

	@Override
	public void onPause()
	{
		KeyboardUtils.hideKeyboard(this, viewHolder.rootView);
		super.onPause();
	}

	@Override
	public void finish()
	{
		if (viewHolder != null) {
			// Cancels a pending auto-close so finishing by hand does not lead to a second finish
			// later.
			viewHolder.rootView.removeCallbacks(hideRunnable);
		}
		if (paymentMade) {
			// Cached responses tagged member_payments are dropped so they are not served after
			// this payment changed the balances.
			HttpCacheService.clearByTag(this, "member_payments");
		}
		super.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		ActionBar actionBar = getSupportActionBar();
		this.setTitle(R.string.title_receive_payment);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		return true;
	}

	private void removePaidMembers(ArrayList<MemberPaymentItem> memberPaymentItems)
	{
		if (memberPaymentItems != null) {
			// Removing through the iterator avoids the ConcurrentModificationException that
			// calling list.remove inside a for-each loop would raise.
			Iterator<MemberPaymentItem> iterator = memberPaymentItems.iterator();
			while (iterator.hasNext()) {
				if (iterator.next().isPaid()) {
					iterator.remove();
				}
			}
		}
	}

	private void bindViews(final PaymentItem item)
	{
		// The holder is rooted at the scroll view, so every bound id must lie inside it.
		viewHolder = new ViewHolder(findViewById(R.id.scrollView));
		viewHolder.successButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping before any member is picked does nothing.
				if (selectedMember != null) {
					makePayment(selectedMember);
				}
			}
		});
		viewHolder.itemName.setText(item.getName());
		viewHolder.itemTeam.setText(item.getTeam().getName());
		// No member is picked yet at this point, so this shows a zero amount in the item's
		// currency.
		viewHolder.paidValue.setText(DoubleFormatter.formatSpanned(item.getCurrency().getSymbol(), selectedMember == null ? 0 : selectedMember.getBalanceAmount()));

		// Each debounced edit of the amount field goes through updatePaidValue, including the text
		// that onItemClick sets programmatically.
		ViewHelpers.replaceTextWatcher(viewHolder.paidValueInput, new DebouncedTextWatcher()
		{
			@Override
			public void onTextDebounced(String value)
			{
				updatePaidValue(value);
			}
		});

		viewHolder.valueSwitcher.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (selectedMember != null) {
					// Child 1 is the editable amount input; child 0 is the read-only balance text,
					// restored on each new pick.
					viewHolder.valueSwitcher.setDisplayedChild(1);
				}
			}
		});
		viewHolder.circleItemPicker.setItemClickListener(this);
		viewHolder.circleItemPicker.setItemAdapter(new MemberItemPickerAdapter(item, item.getMemberPaymentItems()));
		viewHolder.circleItemPicker.getPickerText().setFormattedText(R.string.who_is_paying);
	}

	/**
	 * Parses the typed amount. For example, with a balance of 20, typing 25 shows the exceeds
	 * error naming the member and sets paidAmount to 20, while an empty or non-numeric entry
	 * disables the button and shows the invalid-value message.
	 */
	private void updatePaidValue(String value)
	{
		if (selectedMember != null) {
			try {
				double test = Double.parseDouble(value);
				// Any earlier error is hidden first, so only the cap message can remain.
				showError(null);
				// an amount above the outstanding balance is capped to the balance
				if (test > selectedMember.getBalanceAmount()) {
					showError(TextUtils.join(" ", new CharSequence[] { lang.getString(R.string.error_cash_exceeds_1), selectedMember.getMember().nickname, lang.getString(R.string.error_cash_exceeds_2), "(", DoubleFormatter.formatSpanned(paymentItem.getCurrency().getSymbol(), selectedMember.getBalanceAmount()), ")" }));
					test = selectedMember.getBalanceAmount();
				}
				paidAmount = test;
				// The button label repeats the accepted amount, so it shows what makePayment will
				// send.
				viewHolder.successButton.setEnabled(true);
				viewHolder.successButton.setText(TextUtils.join(" ", new CharSequence[] { lang.getString(R.string.receive_value_cash_1), DoubleFormatter.formatSpanned(paymentItem.getCurrency().getSymbol(), paidAmount), lang.getString(R.string.receive_value_cash_2) }));
			} catch (NumberFormatException e) {
				viewHolder.successButton.setEnabled(false);
				showError(lang.getString(R.string.value_invalid));
			}
		}
	}

	@Override
	public void onPickerClosed()
	{
		// Closing the picker disables the payment list controls and the pay button; the button is
		// enabled again only when updatePaidValue accepts an amount.
		ViewHelpers.setEnabledRecursive(false, viewHolder.paymentList);
		viewHolder.successButton.setEnabled(false);
	}

	@Override
	public void onItemClick(MemberPaymentItem item, View clickedView)
	{
		// Tapping the selected member again resets the amount and the input to the full balance.
		// Picking a new member shows the read-only value again and prefills the input
		// with the full balance.
		if (item == selectedMember) {
			paidAmount = item.getBalanceAmount();
			viewHolder.paidValueInput.setText(DoubleFormatter.formatNumber(item.getBalanceAmount()));
		} else {
			selectedMember = item;
			viewHolder.valueSwitcher.setDisplayedChild(0);
			viewHolder.paidValue.setText(DoubleFormatter.formatSpanned(paymentItem.getCurrency().getSymbol(), item.getBalanceAmount()));
			viewHolder.paidValueCurrencySymbol.setText(paymentItem.getCurrency().getSymbol());
			viewHolder.paidValueInput.setText(DoubleFormatter.formatNumber(item.getBalanceAmount()));
		}
	}

	private void makePayment(MemberPaymentItem selectedMember)
	{
		progressDialog.show();
		// The request carries the item's currency code and the capped paidAmount; it targets the
		// chosen member's payment entry id.
		PaymentItemPaymentRequest.SinglePayment singlePayment = new PaymentItemPaymentRequest.SinglePayment(this.paymentItem.getCurrency().getCurrencyCode(), paidAmount);
		PaymentService.makePayment(this, selectedMember.getId(), singlePayment, new TeamstuffCallback<TeamstuffResponse>()
		{
			@Override
			public void onSuccess(ServiceResponse<TeamstuffResponse> response)
			{
				showError(null);
				showSuccess();
			}

			@Override
			public void onFailure(ServiceResponse<TeamstuffResponse> response)
			{
				// An error object's message wins. Otherwise the first server error key is
				// translated, and an empty translation falls back to the generic message. If
				// neither is present, no error is shown.
				if (response.error != null) {
					showError(response.error.errorMessage);
				} else if (response.result != null && response.result.errors != null && !response.result.errors.isEmpty()) {
					// The translation manager is fetched again from the activity before the key is
					// looked up.
					lang = TranslationManager.getInstance(ReceiveCashActivity.this);
					String errorMessage = lang.getStringByKey(response.result.errors.get(0));
					if (TextUtils.isEmpty(errorMessage)) {
						showError(lang.getString(R.string.generic_error_message));
					} else {
						showError(errorMessage);
					}
				}
			}

			@Override
			public void onResponse(ServiceResponse<TeamstuffResponse> response)
			{
				// The progress dialog is dismissed on every response before the response is
				// routed.
				progressDialog.dismiss();
				// A result with a non-empty errors list is handled as a failure. Any other response
				// is left to the base callback.
				if (response.result != null && response.result.errors != null && !response.result.errors.isEmpty()) {
					onFailure(response);
				} else {
					super.onResponse(response);
				}
			}
		});
	}

	private void showError(String message)
	{
		if (TextUtils.isEmpty(message)) {
			// Null and empty messages both hide the error line.
			viewHolder.errorMsg.setVisibility(View.GONE);
		} else {
			viewHolder.errorMsg.setVisibility(View.VISIBLE);
			viewHolder.errorMsg.setText(message);
		}
	}

	private void showSuccess()
	{
		// Set before the animation so that finish clears the cache even if the screen is left
		// mid-animation.
		paymentMade = true;
		AnalyticsExtensionsKt.sendHitInContext(AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Payments").setAction("Pay Item By Cash"), this);
		viewHolder.successButton.showSuccess(new AnimatedSuccessButton.SuccessAnimationListener()
		{
			@Override
			public void onStart()
			{
				// Summary fields are filled before switching to pane 1 so it does not appear with
				// stale text.
				viewHolder.finalMember.setText(selectedMember.getMember().nickname);
				viewHolder.finalName.setText(paymentItem.getName());
				viewHolder.finalValue.setText(DoubleFormatter.formatSpanned(paymentItem.getCurrency().getSymbol(), paidAmount));
				viewHolder.switcher.setDisplayedChild(1);
				KeyboardUtils.hideKeyboard(ReceiveCashActivity.this, viewHolder.successButton);
			}

			@Override
			public void onEnd()
			{
				// After the animation the same button only closes the screen.
				viewHolder.successButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						finish();
					}
				});
				// close the screen automatically after a short delay
				hideRunnable = new Runnable()
				{
					@Override
					public void run()
					{
						finish();
					}
				};
				// 3000 ms later the screen finishes, unless finish has already removed this
				// callback.
				viewHolder.rootView.postDelayed(hideRunnable, 3000);
			}
		});
	}

	/**
	 * Views of the screen, bound by ButterKnife against the scroll view; rootView also carries the
	 * delayed auto-close and the keyboard hiding.
	 */
	protected static class ViewHolder
	{
		View rootView;
		@BindView(R.id.item_name)
		TextView                              itemName;
		@BindView(R.id.item_team)
		TextView                              itemTeam;
		@BindView(R.id.item_value)
		TextView                              paidValue;
		@BindView(R.id.item_value_input)
		EditText                              paidValueInput;
		@BindView(R.id.currency_symbol)
		TextView                              paidValueCurrencySymbol;
		@BindView(R.id.button)
		AnimatedSuccessButton                 successButton;
		@BindView(R.id.member_picker)
		CircleItemPicker<MemberPaymentItem>   circleItemPicker;
		@BindView(R.id.error_msg)
		TRTextView                            errorMsg;
		@BindView(R.id.switcher)
		ViewSwitcher                          switcher;
		@BindView(R.id.item_value_switcher)
		ViewSwitcher                          valueSwitcher;
		@BindView(R.id.final_name)
		TextView                              finalName;
		@BindView(R.id.final_member)
		TextView                              finalMember;
		@BindView(R.id.final_value)
		TextView                              finalValue;
		@BindView(R.id.payment_list)
		LinearLayout                          paymentList;

		public ViewHolder(View rootView)
		{
			this.rootView = rootView;
			ButterKnife.bind(this, rootView);
		}
	}

	/**
	 * Supplies member circles to the picker, each showing a photo, a nickname and the balance
	 * formatted in the payment item's currency.
	 */
	protected static class MemberItemPickerAdapter extends CircleItemPicker.CircleItemAdapter<MemberPaymentItem>
	{
		private final PaymentItem paymentItem;

		public MemberItemPickerAdapter(PaymentItem paymentItem, List<MemberPaymentItem> payments)
		{
			super(payments);
			this.paymentItem = paymentItem;
		}

		@Override
		public int getTextWidth(Resources res)
		{
			return res.getDimensionPixelSize(R.dimen.circle_picker_text_width);
		}

		@Override
		public int getCircleSize(Resources res)
		{
			// Circle diameter is fixed at 140 dp converted to pixels; the resources argument is
			// not consulted here.
			return ViewHelpers.dpToPx(140);
		}

		@Override
		public int getPadding(Resources res)
		{
			return res.getDimensionPixelSize(R.dimen.list_padding);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_payment_circle_item, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
		{
			MemberPaymentItem item = getItem(position);
			ViewHolder vh = (ViewHolder) holder;
			vh.photoView.setImageItem(item);
			final Member member = item.getMember();
			// A member entry without a member shows an empty name instead of failing.
			vh.photoSubtext.setText(member != null ? member.nickname : "");
			vh.photoExtraSubtext.setText(DoubleFormatter.formatSpanned(paymentItem.getCurrency().getSymbol(), item.getBalanceAmount()));
			vh.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Selection is routed through the picker rather than handled here; position is
					// the one captured when this holder was last bound.
					picker.selectItem(getItem(position));
				}
			});
		}

		/**
		 * Inner, non-static holder for one circle item; ButterKnife resolves its three views in
		 * the constructor.
		 */
		public class ViewHolder extends RecyclerView.ViewHolder
		{
			@BindView(R.id.photo_view)
			ProfileDrawee photoView;
			@BindView(R.id.photo_text)
			TextView      photoSubtext;
			@BindView(R.id.profile_value)
			TextView      photoExtraSubtext;

			public ViewHolder(View v)
			{
				super(v);
				ButterKnife.bind(this, v);
			}
		}
	}
}

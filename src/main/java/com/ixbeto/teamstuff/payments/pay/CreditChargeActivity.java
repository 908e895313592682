/*
 * Runs the card checkout screen for one or more payment items. onCreate reads the items from saved
 * state or the intent and takes currency, team, club and payment account from the first item. It
 * sums the outstanding amounts and builds the view holder, listeners and summary. Text watchers
 * format the card number and re-validate all card fields, and validation enables or disables the
 * pay button. A tap on that button sends a bulk payment request. Success swaps the layout to the
 * paid summary and later finishes the screen, with a finished payment redirecting to the payments
 * list. An optional camera scan fills the card fields through onActivityResult.
 */
package com.ixbeto.teamstuff.payments.pay;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TeamstuffMenuActivity;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.model.payments.ClubFee;
import com.ixbeto.teamstuff.model.payments.MemberPaymentItem;
import com.ixbeto.teamstuff.model.payments.PaymentAccount;
import com.ixbeto.teamstuff.model.payments.PaymentItem;
import com.ixbeto.teamstuff.model.payments.StripeFee;
import com.ixbeto.teamstuff.payments.MyPaymentsActivity;
import com.ixbeto.teamstuff.service.HttpCacheService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.request.PaymentItemPaymentRequest;
import com.ixbeto.teamstuff.service.resources.PaymentService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.TeamstuffResponse;
import com.ixbeto.teamstuff.ui.AnimatedSuccessButton;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog;
import com.ixbeto.teamstuff.ui.listener.DebouncedTextWatcher;
import com.ixbeto.teamstuff.ui.image.ProfilePhotoView;
import com.ixbeto.teamstuff.util.ActivityNavigator;
import com.ixbeto.teamstuff.util.AnalyticsExtensionsKt;
import com.ixbeto.teamstuff.util.DoubleFormatter;
import com.ixbeto.teamstuff.util.KeyboardUtils;
import com.ixbeto.teamstuff.util.Preferences;
import com.ixbeto.teamstuff.util.TextHelper;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;
import com.ixbeto.teamstuff.util.ViewHelpers;
import com.ixbeto.teamstuff.util.AnalyticsTracker;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class CreditChargeActivity extends TeamstuffMenuActivity
{
	/**
	 * The items being paid. The list is saved in the instance state under the same key the intent
	 * uses, so a recreated activity restores it without reading the intent.
	 */
	private ArrayList<PaymentItem> items;
	/**
	 * The sum of each item's outstanding amount. It feeds the pay button label, the fee line and
	 * the summary value.
	 */
	private double totalAmount;
	private ViewHolder viewHolder;
	private Currency currency;
	private Team team;
	private ClubFee club;
	private PaymentAccount paymentAccount;
	/**
	 * Set once the server accepts the payment. It switches finish from a normal close to a
	 * redirect to the payments list.
	 */
	private boolean paymentCompleted = false;
	/**
	 * The delayed auto-finish posted after the success animation. finish removes it from rootView
	 * so it does not run again.
	 */
	private Runnable finishRunnable;

	@Override
	protected void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("EXTRA_ITEMS", items);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		// This is set before super.onCreate so the flag is already in place while the base class
		// runs its own onCreate.
		menuAvailable = false;
		super.onCreate(savedInstanceState);

		// Saved state is preferred over the intent, so items survive process recreation.
		if (savedInstanceState != null)
		{
			items = savedInstanceState.getParcelableArrayList("EXTRA_ITEMS");
		}
		else
		{
			items = getIntent().getParcelableArrayListExtra("EXTRA_ITEMS");
		}

		// Currency, team, club and payment account are taken from the first item only, so all
		// items are assumed to share them.
		if (items != null && !items.isEmpty())
		{
			currency = items.get(0).getCurrency();
			team = items.get(0).getTeam();
			club = items.get(0).getClub();
			paymentAccount = items.get(0).getPaymentAccount();
			totalAmount = 0;

			// For example, outstanding amounts of 10.00 and 5.50 give a totalAmount of 15.50.
			for (PaymentItem item : items)
			{
				totalAmount += item.getOutstandingAmount();
			}
		}
		else
		{
			// With no items the screen closes before any layout is set. viewHolder then stays
			// null, and finish checks for that.
			finish();
			return;
		}

		progressDialog = new AsyncProgressDialog(this);
		progressDialog.setMessage(lang.getString(R.string.contacting_server));
		setContentView(R.layout.activity_credit_charge);
		bindViews();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// With a camera scanner available, the scan button is shown and the card-type switcher
		// sits to its left. Otherwise the switcher is aligned to the parent's right edge.
		if (CardIOActivity.canReadCardWithCamera())
		{
			viewHolder.cardScanGroup.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams switcherLp = (RelativeLayout.LayoutParams) viewHolder.cardSwitcher.getLayoutParams();

			// removeRule exists only from API 17, so on older versions a rule is only added.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				switcherLp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}

			switcherLp.addRule(RelativeLayout.LEFT_OF, viewHolder.cardScanGroup.getId());
			viewHolder.cardSwitcher.setLayoutParams(switcherLp);
		}
		else
		{
			viewHolder.cardScanGroup.setVisibility(View.GONE);
			RelativeLayout.LayoutParams switcherLp = (RelativeLayout.LayoutParams) viewHolder.cardSwitcher.getLayoutParams();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				switcherLp.removeRule(RelativeLayout.LEFT_OF);
			}

			switcherLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			viewHolder.cardSwitcher.setLayoutParams(switcherLp);
		}

		AnalyticsTracker.trackScreen("Credit Card Payment", getApplicationContext());
	}

	/**
	 * Holds the views of the content_view root. Butter Knife fills the annotated fields from their
	 * ids.
	 */
	protected static class ViewHolder
	{

		/**
		 * The bound root. It is used for posting runnables, and in showPaymentSuccess it is cast
		 * to ScrollView.
		 */
		View rootView;
		@BindView(R.id.switcher)
		ViewSwitcher switcher;
		@BindView(R.id.value)
		TextView paidValue;
		@BindView(R.id.team)
		TextView paidTeam;
		@BindView(R.id.payee)
		TextView paidPayee;
		@BindView(R.id.name)
		TextView paidItemName;
		@BindView(R.id.poweredByTeamstuff)
		View poweredByTeamstuff;
		@BindView(R.id.clubName)
		TextView clubName;
		@BindView(R.id.clubPhoto)
		ProfilePhotoView clubPhoto;
		@BindView(R.id.poweredByTeamstuffLogo)
		View poweredByTeamstuffLogo;
		@BindView(R.id.title)
		TextView title;
		@BindView(R.id.info)
		ImageView infoIcon;
		@BindView(R.id.email)
		TextView email;
		@BindView(R.id.card_number_group)
		View cardNumberGroup;
		@BindView(R.id.card_number)
		EditText cardNumber;
		@BindView(R.id.card_number_switcher)
		ViewSwitcher cardSwitcher;
		@BindView(R.id.card_icon)
		ImageView cardIcon;
		@BindView(R.id.card_expiry_group)
		View cardExpGroup;
		@BindView(R.id.card_expiry_month)
		EditText cardExpMonth;
		@BindView(R.id.card_expiry_year)
		EditText cardExpYear;
		@BindView(R.id.card_cvc_group)
		View cardCvcGroup;
		@BindView(R.id.card_cvc)
		EditText cardCvc;
		@BindView(R.id.error)
		TRTextView error;
		@BindView(R.id.error_msg)
		TRTextView errorMsg;
		@BindView(R.id.transaction_fee)
		TRTextView transactionFee;
		@BindView(R.id.button)
		AnimatedSuccessButton payBtn;
		@BindView(R.id.stripe_logo)
		ImageView stripeLogo;
		@BindView(R.id.scan_group)
		ViewGroup cardScanGroup;

		public ViewHolder(View view)
		{
			this.rootView = view;
			ButterKnife.bind(this, view);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// 6004 is the request code passed to startForResult for the scan intent in setupListeners.
		if (requestCode == 6004)
		{
			String resultDisplayStr;

			if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT))
			{
				CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
				// setText fires the card number watcher, so the scanned digits are formatted and
				// the card type is detected as if they had been typed.
				viewHolder.cardNumber.setText(scanResult.cardNumber);
				resultDisplayStr = "Card Number: " + scanResult.getRedactedCardNumber() + "\n";

				// Expiry and CVV are filled only when the scan supplied them, and fields the scan
				// did not fill keep their earlier text.
				if (scanResult.isExpiryValid())
				{
					viewHolder.cardExpMonth.setText(String.valueOf(scanResult.expiryMonth));
					viewHolder.cardExpYear.setText(String.valueOf(scanResult.expiryYear));
					resultDisplayStr += "Expiration Date: " + scanResult.expiryMonth + "/" + scanResult.expiryYear + "\n";
				}

				if (scanResult.cvv != null)
				{
					viewHolder.cardCvc.setText(scanResult.cvv);
					resultDisplayStr += "CVV has " + scanResult.cvv.length() + " digits.\n";
				}

			}
			else
			{
				resultDisplayStr = "Scan was canceled.";
			}

			// Only the redacted number and the CVV length go into the log line.
			Log.d("CreditChargeActivity", resultDisplayStr);
		}
	}

	@Override
	public void onPause()
	{
		// The keyboard is hidden before the base pause runs while the content view is still
		// attached.
		KeyboardUtils.hideKeyboard(this, findViewById(R.id.content_view));
		super.onPause();
	}

	@Override
	public void finish()
	{
		if (viewHolder != null)
		{
			// Removing finishRunnable stops a pending auto-finish from calling finish a second
			// time after a manual close.
			viewHolder.rootView.removeCallbacks(finishRunnable);
		}

		// After a completed payment, the member_payments cache is cleared so the payments list
		// reloads. CLEAR_TOP returns to an existing MyPaymentsActivity in the task, and
		// super.finish is not called in this branch.
		if (paymentCompleted)
		{
			HttpCacheService.clearByTag(this, "member_payments");
			Intent i = new Intent(this, MyPaymentsActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ActivityNavigator.startActivity(this, i);
			overridePendingTransition(R.anim.activity_in_from_left, R.anim.activity_out_to_right);
		}
		else
		{
			super.finish();
		}
	}

	/**
	 * Regroups the typed digits with spaces according to the card type and keeps the caret
	 * sensible. Spaces are stripped first, so reformatting already formatted text does not double
	 * them.
	 */
	private void formatCardNumber(final String chars, final String ccType)
	{
		int selectionEnd = viewHolder.cardNumber.getSelectionEnd();
		String[] formatted;

		if (TextUtils.equals(ccType, "American Express"))
		{
			// This pattern groups American Express digits as 4, 6 and 5. For example,
			// 378282246310005 becomes 3782 822463 10005.
			formatted = TextHelper.regexGroups(chars.replace(" ", ""), "(\\d{1,4})(\\d{1,6})?(\\d{1,5})?");
		}
		else
		{
			// Other card types use four groups of up to four digits. For example, 4111111111111111
			// becomes 4111 1111 1111 1111.
			formatted = TextHelper.regexGroups(chars.replace(" ", ""), "(\\d{1,4})(\\d{1,4})?(\\d{1,4})?(\\d{1,4})?");
		}

		if (formatted != null)
		{
			String formattedString = TextUtils.join(" ", formatted);
			viewHolder.cardNumber.setText(formattedString);

			// When a space was added, the caret moves to the end. For example, typing a fifth
			// digit turns 41111 into 4111 1, and the length grows from 5 to 6. Otherwise the old
			// caret position is restored if it still fits.
			if (formattedString.length() > chars.length() || selectionEnd > formattedString.length())
			{
				viewHolder.cardNumber.setSelection(formattedString.length());
			}
			else
			{
				viewHolder.cardNumber.setSelection(selectionEnd);
			}
		}
	}

	/**
	 * An empty type shows switcher child 0. A known type caps the number and CVC lengths for that
	 * type and shows its logo on child 1.
	 */
	private void updateCardIcon(final String ccType)
	{
		if (TextUtils.isEmpty(ccType))
		{
			viewHolder.cardSwitcher.setDisplayedChild(0);
		}
		else
		{
			InputFilter[] filters = new InputFilter[] {new InputFilter.LengthFilter(com.ixbeto.teamstuff.model.payments.CreditCard.lengthForCardType(ccType))};
			viewHolder.cardNumber.setFilters(filters);
			InputFilter[] cvcFilters = new InputFilter[] {new InputFilter.LengthFilter(com.ixbeto.teamstuff.model.payments.CreditCard.maxCVCLengthForCardType(ccType))};
			viewHolder.cardCvc.setFilters(cvcFilters);

			// The string cases must match the type names returned by the card model's getType.
			// Unknown falls back to child 0, and any other name leaves the switcher as it is.
			switch (ccType)
			{
				case "American Express":
					viewHolder.cardSwitcher.setDisplayedChild(1);
					viewHolder.cardIcon.setImageResource(R.drawable.ic_card_amex);
					break;

				case "Visa":
					viewHolder.cardSwitcher.setDisplayedChild(1);
					viewHolder.cardIcon.setImageResource(R.drawable.ic_card_visa);
					break;

				case "MasterCard":
					viewHolder.cardSwitcher.setDisplayedChild(1);
					viewHolder.cardIcon.setImageResource(R.drawable.ic_card_mastercard);
					break;

				case "Discover":
					viewHolder.cardSwitcher.setDisplayedChild(1);
					viewHolder.cardIcon.setImageResource(R.drawable.ic_card_discover);
					break;

				case "JCB":
					viewHolder.cardSwitcher.setDisplayedChild(1);
					viewHolder.cardIcon.setImageResource(R.drawable.ic_card_jcb);
					break;

				case "Diners Club":
					viewHolder.cardSwitcher.setDisplayedChild(1);
					viewHolder.cardIcon.setImageResource(R.drawable.ic_card_dinersclub);
					break;

				case "Unknown":
					viewHolder.cardSwitcher.setDisplayedChild(0);
					break;

				default:
					break;
			}

			viewHolder.cardNumber.setFilters(filters);
		}
	}

	private void bindViews()
	{
		// The holder must exist before listeners and summary are set up, because both read its
		// fields.
		viewHolder = new ViewHolder(findViewById(R.id.content_view));
		setupListeners();
		populateSummary();
	}

	private void setupListeners()
	{
		String email = Preferences.getInstance(this).getCredentials().email;
		viewHolder.email.setText(email);
		// The label reads as the pay text, the formatted total and the lowercased now text, ending
		// with an asterisk. The asterisk ties the label to the fee note below.
		viewHolder.payBtn.setText(String.format("%s %s %s*", viewHolder.payBtn.getLang().getString(R.string.pay), DoubleFormatter.formatSpanned(currency.getSymbol(), totalAmount),
			viewHolder.payBtn.getLang().getString(R.string.now).toLowerCase()));
		// Fee settings come from the first item only.
		StripeFee stripeFees = items.get(0).getStripeFees();

		// The fee note repeats the asterisk and shows the fee computed on totalAmount from the
		// fixed amount and the domestic card percentage.
		viewHolder.transactionFee.setText(String.format("*%s %s %s", viewHolder.transactionFee.getLang().getString(R.string.transaction_fee_added_1),
			DoubleFormatter.formatSpanned(currency.getSymbol(),
				calculateTransactionFee(totalAmount, stripeFees.getFixedAmount(), stripeFees.getDomesticCardPercent())),
			viewHolder.transactionFee.getLang().getString(R.string.transaction_fee_added_2).toLowerCase()));

		viewHolder.payBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				submitPayment();
			}
		});

		ViewHelpers.replaceTextWatcher(viewHolder.cardNumber, new DebouncedTextWatcher()
		{
			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
			{
				// The watcher detaches itself because formatCardNumber calls setText, which would
				// otherwise call this method again without end.
				viewHolder.cardNumber.removeTextChangedListener(this);
				String ccType = com.ixbeto.teamstuff.model.payments.CreditCard.getType(s.toString());
				formatCardNumber(s.toString(), ccType);
				updateCardIcon(ccType);
				// The watcher is re-attached after formatting, so the next keystroke is handled
				// again.
				viewHolder.cardNumber.addTextChangedListener(this);
			}

			@Override
			public void onTextDebounced(final String newText)
			{
				validateCardInput();
			}
		});
		// One watcher instance is shared by the CVC, year and month fields. Each field re-runs
		// full validation after input settles.
		DebouncedTextWatcher tw = new DebouncedTextWatcher()
		{
			@Override
			public void onTextDebounced(final String newText)
			{
				validateCardInput();
			}
		};
		ViewHelpers.replaceTextWatcher(viewHolder.cardCvc, tw);
		ViewHelpers.replaceTextWatcher(viewHolder.cardExpYear, tw);
		ViewHelpers.replaceTextWatcher(viewHolder.cardExpMonth, tw);
		// Month also gets a watcher that moves focus to the year once two characters are present,
		// for example 07, and then validates.
		ViewHelpers.replaceTextWatcher(viewHolder.cardExpMonth, new DebouncedTextWatcher()
		{
			@Override
			public void onTextDebounced(final String newText)
			{
				if (newText.length() == 2)
				{
					viewHolder.cardExpYear.requestFocus();
				}

				validateCardInput();
			}
		});
		// Both expiry fields highlight the same group, so the group is highlighted while either
		// field has focus.
		bindFocusBackground(viewHolder.cardExpYear, viewHolder.cardExpGroup);
		bindFocusBackground(viewHolder.cardExpMonth, viewHolder.cardExpGroup);
		bindFocusBackground(viewHolder.cardNumber, viewHolder.cardNumberGroup);
		bindFocusBackground(viewHolder.cardCvc, viewHolder.cardCvcGroup);
		viewHolder.infoIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				ActivityNavigator.startWithTransition(CreditChargeActivity.this, StripeInfoActivity.class, viewHolder.infoIcon, "info_icon");
			}
		});
		viewHolder.cardScanGroup.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				Intent scanIntent = new Intent(CreditChargeActivity.this, CardIOActivity.class);

				// The scanner is told to read expiry, skip confirmation and manual entry, keep the
				// app theme and use the app's guide colour.
				scanIntent.putExtra("io.card.payment.scanExpiry", true);
				scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
				scanIntent.putExtra("io.card.payment.capturedCardImage", false);
				scanIntent.putExtra(CardIOActivity.EXTRA_USE_CARDIO_LOGO, true);
				scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);
				scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
				scanIntent.putExtra(CardIOActivity.EXTRA_KEEP_APPLICATION_THEME, true);
				scanIntent.putExtra(CardIOActivity.EXTRA_GUIDE_COLOR, getResources().getColor(R.color.teamstuff_lightblue));

				ActivityNavigator.startForResult(CreditChargeActivity.this, scanIntent, 6004);
			}
		});
	}

	private void populateSummary()
	{
		// The summary shows the same total as the pay button.
		viewHolder.paidValue.setText(DoubleFormatter.formatSpanned(currency.getSymbol(), totalAmount));

		// The team name is shown when there is a team, otherwise the club name. This assumes that
		// at least one of them is set.
		if (team != null)
		{
			viewHolder.paidTeam.setText(team.getName());
		}
		else
		{
			viewHolder.paidTeam.setText(club.name);
		}

		viewHolder.paidPayee.setText(paymentAccount.name);

		List<String> names = new ArrayList<>();

		for (PaymentItem item : items)
		{
			names.add(item.getName());
		}

		// All item names are joined into one line for the paid summary.
		viewHolder.paidItemName.setText(TeamstuffUtilsKt.joinWithAmpersand(names, true, null));

		// The club header is filled only when the first item has a club. The photo source is the
		// first item's team.
		if (items.get(0) != null)
		{
			if (items.get(0).getClub() != null)
			{

				viewHolder.clubName.setText(items.get(0).getClub().name);
				viewHolder.clubPhoto.setImageSource(items.get(0).getTeam());
			}
		}
	}

	/**
	 * Swaps setFocusTo between the selected and plain rounded backgrounds as target gains and
	 * loses focus, keeping the view's padding.
	 */
	private void bindFocusBackground(final View target, final View setFocusTo)
	{
		target.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(final View v, final boolean hasFocus)
			{
				ViewHelpers.setBackgroundKeepPadding(setFocusTo, hasFocus ? R.drawable.bg_white_rounded_selected : R.drawable.bg_white_rounded);
			}
		});
	}

	/**
	 * Builds a card from the four fields and checks number, then expiry, then CVC. The first
	 * failure shows its field error and disables the pay button. Only when all three pass is the
	 * error cleared and the button enabled.
	 */
	private boolean validateCardInput()
	{
		try
		{
			String cardNumber = viewHolder.cardNumber.getText().toString();
			// An empty or non-numeric month or year throws NumberFormatException here, before any
			// check runs.
			Integer month = Integer.valueOf(viewHolder.cardExpMonth.getText().toString());
			Integer year = Integer.valueOf(viewHolder.cardExpYear.getText().toString());
			String cvc = viewHolder.cardCvc.getText().toString();
			com.ixbeto.teamstuff.model.payments.CreditCard card = new com.ixbeto.teamstuff.model.payments.CreditCard(cardNumber, month, year, cvc);

			if (!card.validateNumber())
			{
				showCardFieldError(0);
				viewHolder.payBtn.setEnabled(false);
				return false;
			}
			else if (!card.validateExpiryDate())
			{
				showCardFieldError(1);
				viewHolder.payBtn.setEnabled(false);
				return false;
			}
			else if (!card.validateCVC())
			{
				showCardFieldError(2);
				viewHolder.payBtn.setEnabled(false);
				return false;
			}
			else
			{
				showCardFieldError(-1);
				viewHolder.payBtn.setEnabled(true);
				return true;
			}
		}
		catch (NumberFormatException e)
		{
			// On a parse failure only the button is disabled. Any earlier field error stays on
			// screen.
			viewHolder.payBtn.setEnabled(false);
			return false;
		}
	}

	/**
	 * Sends only when validation passes. The request carries the ids of every unpaid member
	 * payment item across all items.
	 */
	private void submitPayment()
	{
		if (validateCardInput())
		{
			String cardNumber = viewHolder.cardNumber.getText().toString();
			// These parses cannot throw, because validateCardInput has just parsed the same text
			// without error.
			Integer month = Integer.valueOf(viewHolder.cardExpMonth.getText().toString());
			Integer year = Integer.valueOf(viewHolder.cardExpYear.getText().toString());
			String cvc = viewHolder.cardCvc.getText().toString();

			// The size given is only the starting capacity, since each item can add any number of
			// ids, including none.
			ArrayList<String> memberItemIds = new ArrayList<>(items.size());

			for (PaymentItem item : items)
			{
				for (MemberPaymentItem mpc : item.getMemberPaymentItems())
				{
					// Member items already paid are skipped, so only outstanding ones are charged.
					if (!mpc.isPaid())
					{
						memberItemIds.add(mpc.getId());
					}
				}
			}

			PaymentItemPaymentRequest.BulkPayment p = new PaymentItemPaymentRequest.BulkPayment(memberItemIds, cardNumber, month, year, cvc);
			sendPayment(p);
		}
	}

	/**
	 * Marks the payment complete, optionally reveals the footer, records analytics and plays the
	 * button's success animation. The animation's start and end drive the layout change and the
	 * delayed finish.
	 */
	private void showPaymentSuccess()
	{
		// This is set first, so any finish from here on redirects to the payments list.
		paymentCompleted = true;
		// The footer is shown only when the first item belongs to a club. That same flag later
		// picks the auto-finish delay.
		boolean goToPoweredBy = items.get(0).getClub() != null;

		if (goToPoweredBy)
		{
			viewHolder.poweredByTeamstuff.setVisibility(View.VISIBLE);
			viewHolder.poweredByTeamstuffLogo.setVisibility(View.VISIBLE);

			// Views are faded from alpha 0 to 1 only from API 11. Earlier versions just become
			// visible.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				ObjectAnimator.ofFloat(viewHolder.poweredByTeamstuff, "alpha", 0, 1).start();
				ObjectAnimator.ofFloat(viewHolder.poweredByTeamstuffLogo, "alpha", 0, 1).start();
				viewHolder.poweredByTeamstuffLogo.requestFocus();
			}
		}

		// The event value is the number of items paid.
		AnalyticsExtensionsKt.sendHitInContext(AnalyticsTracker.newEventBuilder().setCategory("Payments").setAction("Pay Item By Card").setLabel("Count")
								 .setValue(items.size()), this);

		final boolean goToPoweredByFinal = goToPoweredBy;
		viewHolder.payBtn.showSuccess(new AnimatedSuccessButton.SuccessAnimationListener()
		{
			@Override
			public void onStart()
			{
				// Child 1 of the switcher is the paid summary. The fee note and logo are hidden
				// because the payment is done.
				viewHolder.switcher.setDisplayedChild(1);
				viewHolder.stripeLogo.setVisibility(View.INVISIBLE);
				viewHolder.transactionFee.setVisibility(View.INVISIBLE);
				KeyboardUtils.hideKeyboard(CreditChargeActivity.this, viewHolder.payBtn);

				if (goToPoweredByFinal)
				{
					// Wait until the layout has positioned the footer before scrolling to it
					viewHolder.rootView.post(new Runnable()
					{
						public void run()
						{
							// A top of 0 is read as not laid out yet, so the check is posted again
							// for the next pass. Only after layout is the ScrollView scrolled to
							// the bottom.
							if (viewHolder.poweredByTeamstuff.getTop() == 0)
							{
								viewHolder.rootView.post(this);
							}
							else
							{
								((ScrollView) viewHolder.rootView).fullScroll(ScrollView.FOCUS_DOWN);
							}
						}
					});
				}
			}

			@Override
			public void onEnd()
			{
				// After the animation, tapping the button finishes the screen, which leads to the
				// payments list.
				viewHolder.payBtn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(final View v)
					{
						finish();
					}
				});

				finishRunnable = new Runnable()
				{
					@Override
					public void run()
					{
						finish();
					}
				};

				// The auto-finish waits 10 seconds when the footer is shown and 3 seconds
				// otherwise.
				viewHolder.rootView.postDelayed(finishRunnable, goToPoweredByFinal ? 10000L : 3000L);
			}
		});
	}

	/**
	 * Shows the progress dialog and sends the bulk payment. Success and failure are both handled
	 * on the callback, and the dialog is dismissed in onResponse.
	 */
	private void sendPayment(final PaymentItemPaymentRequest.BulkPayment paymentItemPayment)
	{
		progressDialog.show();
		PaymentService.makePayment(this, paymentItemPayment, new TeamstuffCallback<TeamstuffResponse>()
		{
			@Override
			public void onResponse(ServiceResponse<TeamstuffResponse> response)
			{
				progressDialog.dismiss();

				// A response that carries a non-empty errors list is treated as a failure even if it
				// otherwise arrived normally. Anything else is handled by the base callback.
				if ((response.result != null && response.result.errors != null && !response.result.errors.isEmpty()))
				{
					// onFailure is called directly here, so super.onResponse does not handle this
					// response.
					onFailure(response);
				}
				else
				{
					super.onResponse(response);
				}
			}

			@Override
			public void onSuccess(final ServiceResponse<TeamstuffResponse> response)
			{
				// Any earlier error is cleared before the success state is shown.
				showErrorMessage(null, false);
				showPaymentSuccess();
			}

			@Override
			public void onFailure(final ServiceResponse<TeamstuffResponse> response)
			{
				// A transport-level error message takes priority over server error keys.
				if (response.error != null)
				{
					showErrorMessage(response.error.errorMessage, true);
				}
				else if (response.result != null && response.result.errors != null && !response.result.errors.isEmpty())
				{
					// Only the first server error key is shown, translated through the language
					// manager.
					String serverErrorKey = response.result.errors.get(0);
					String serverError = lang.getStringByKey(serverErrorKey);

					// A key with no translation falls back to the generic error text.
					if (TextUtils.isEmpty(serverError))
					{
						showErrorMessage(lang.getString(R.string.generic_error_message), true);
					}
					else
					{
						showErrorMessage(serverError, true);
					}
				}
			}
		});
	}

	/**
	 * Resets all three groups to the plain background, then marks one. 0 is the number, 1 is the
	 * expiry, 2 is the CVC, and -1 clears the message. Any other value only resets the
	 * backgrounds.
	 */
	private void showCardFieldError(final int errorType)
	{
		TranslationManager lang = TranslationManager.getInstance(this);
		// The reset also clears any focus highlight, so at most one group shows the error
		// background.
		ViewHelpers.setBackgroundKeepPadding(viewHolder.cardNumberGroup, R.drawable.bg_white_rounded);
		ViewHelpers.setBackgroundKeepPadding(viewHolder.cardExpGroup, R.drawable.bg_white_rounded);
		ViewHelpers.setBackgroundKeepPadding(viewHolder.cardCvcGroup, R.drawable.bg_white_rounded);

		if (errorType == 0)
		{
			showErrorMessage(lang.getString(R.string.payment_cc_bad_number), false);
			ViewHelpers.setBackgroundKeepPadding(viewHolder.cardNumberGroup, R.drawable.bg_white_rounded_error);
		}
		else if (errorType == 1)
		{
			showErrorMessage(lang.getString(R.string.payment_cc_bad_expiry), false);
			ViewHelpers.setBackgroundKeepPadding(viewHolder.cardExpGroup, R.drawable.bg_white_rounded_error);
		}
		else if (errorType == 2)
		{
			showErrorMessage(lang.getString(R.string.payment_cc_bad_cvc), false);
			ViewHelpers.setBackgroundKeepPadding(viewHolder.cardCvcGroup, R.drawable.bg_white_rounded_error);
		}
		else if (errorType == -1)
		{
			showErrorMessage(null, false);
		}
	}

	private void showErrorMessage(final String error, final boolean animate)
	{
		// Null or empty hides both error views.
		if (TextUtils.isEmpty(error))
		{
			viewHolder.error.setVisibility(View.GONE);
			viewHolder.errorMsg.setVisibility(View.GONE);
		}
		else
		{
			// The error view is shown only when animate is true, so field errors show just the
			// message and server errors show both views.
			viewHolder.error.setVisibility(animate ? View.VISIBLE : View.GONE);
			viewHolder.errorMsg.setVisibility(View.VISIBLE);
			viewHolder.errorMsg.setText(error);
		}
	}

	/**
	 * Turns the percentage into a fraction and passes the amount both as the amount and as the
	 * last argument of computeFeeWithCap. For example, a percentFee of 2.9 becomes 0.029.
	 */
	private double calculateTransactionFee(final double amount, final float fixedFee, final float percentFee)
	{
		float percentAsFloat = percentFee / 100.0F;
		return DoubleFormatter.computeFeeWithCap(amount, fixedFee, percentAsFloat, amount);
	}
}

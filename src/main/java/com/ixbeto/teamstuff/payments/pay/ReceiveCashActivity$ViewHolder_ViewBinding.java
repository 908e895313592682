/*
 * Looks up every view of the cash-receipt screen under the given root and assigns it to the
 * matching field of the screen's holder, and later drops those references. Each lookup fails at
 * once if the id is missing or the view has another type, so the layout must contain all fourteen
 * ids.
 */
package com.ixbeto.teamstuff.payments.pay;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.AnimatedSuccessButton;
import com.ixbeto.teamstuff.ui.CircleItemPicker;
import com.ixbeto.teamstuff.ui.TRTextView;

public class ReceiveCashActivity$ViewHolder_ViewBinding implements Unbinder
{
	private ReceiveCashActivity.ViewHolder target;

	public ReceiveCashActivity$ViewHolder_ViewBinding(ReceiveCashActivity.ViewHolder target, View source)
	{
		this.target = target;

		// The quoted field name only feeds the error message raised when a lookup fails.
		target.switcher = Utils.findRequiredViewAsType(source, R.id.switcher, "field 'switcher'", ViewSwitcher.class);
		target.itemTeam = Utils.findRequiredViewAsType(source, R.id.item_team, "field 'itemTeam'", TextView.class);
		target.itemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'itemName'", TextView.class);
		target.valueSwitcher = Utils.findRequiredViewAsType(source, R.id.item_value_switcher, "field 'valueSwitcher'", ViewSwitcher.class);
		target.paidValue = Utils.findRequiredViewAsType(source, R.id.item_value, "field 'paidValue'", TextView.class);
		target.paidValueInput = Utils.findRequiredViewAsType(source, R.id.item_value_input, "field 'paidValueInput'", EditText.class);
		target.paidValueCurrencySymbol = Utils.findRequiredViewAsType(source, R.id.currency_symbol, "field 'paidValueCurrencySymbol'", TextView.class);
		target.errorMsg = Utils.findRequiredViewAsType(source, R.id.error_msg, "field 'errorMsg'", TRTextView.class);
		target.paymentList = Utils.findRequiredViewAsType(source, R.id.payment_list, "field 'paymentList'", LinearLayout.class);
		// The picker is fetched by its raw class; the holder's field carries the member item type
		// parameter, which is erased at run time.
		target.circleItemPicker = Utils.findRequiredViewAsType(source, R.id.member_picker, "field 'circleItemPicker'", CircleItemPicker.class);
		target.finalValue = Utils.findRequiredViewAsType(source, R.id.final_value, "field 'finalValue'", TextView.class);
		target.finalMember = Utils.findRequiredViewAsType(source, R.id.final_member, "field 'finalMember'", TextView.class);
		target.finalName = Utils.findRequiredViewAsType(source, R.id.final_name, "field 'finalName'", TextView.class);
		target.successButton = Utils.findRequiredViewAsType(source, R.id.button, "field 'successButton'", AnimatedSuccessButton.class);
	}

	@Override
	public void unbind()
	{
		ReceiveCashActivity.ViewHolder target = this.target;
		// A null target means unbind already ran; the target is cleared before the fields so a
		// repeated call is refused.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Nulling every field lets the views be collected even while the holder object is still
		// referenced.
		target.switcher = null;
		target.itemTeam = null;
		target.itemName = null;
		target.valueSwitcher = null;
		target.paidValue = null;
		target.paidValueInput = null;
		target.paidValueCurrencySymbol = null;
		target.errorMsg = null;
		target.paymentList = null;
		target.circleItemPicker = null;
		target.finalValue = null;
		target.finalMember = null;
		target.finalName = null;
		target.successButton = null;
	}
}

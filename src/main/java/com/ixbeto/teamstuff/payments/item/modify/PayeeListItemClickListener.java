/*
 * Turns a tap on a row of the payee list into a payment-setting selection on the modify-item
 * fragment, through the fragment's static selectPaymentSetting.
 */
package com.ixbeto.teamstuff.payments.item.modify;

import android.view.View;
import android.widget.AdapterView;

import com.ixbeto.teamstuff.service.response.teamstuff.PaymentSettingsResponse;

class PayeeListItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * The fragment passed to selectPaymentSetting on every tap; set once by the constructor.
     */
    final ModifyPaymentItemFragment fragment;

    PayeeListItemClickListener(ModifyPaymentItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row is cast to PaymentSetting, so the list's adapter must hold only those
        // items, as PaymentSettingAdapter does.
        ModifyPaymentItemFragment.selectPaymentSetting(this.fragment, (PaymentSettingsResponse.PaymentSetting) parent.getItemAtPosition(position));
    }

}

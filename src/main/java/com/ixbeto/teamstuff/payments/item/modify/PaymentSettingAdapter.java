/*
 * Turns a list of payment settings into single-line rows that show each setting's account name as
 * link-styled text, reusing a recycled row when the list supplies one.
 */
package com.ixbeto.teamstuff.payments.item.modify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.payments.PaymentAccount;
import com.ixbeto.teamstuff.service.response.teamstuff.PaymentSettingsResponse;

public class PaymentSettingAdapter extends ArrayAdapter<PaymentSettingsResponse.PaymentSetting> {
    public PaymentSettingAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The account is read before any row is inflated; a setting whose account is null fails at
        // `setText`.
        PaymentAccount account = ((PaymentSettingsResponse.PaymentSetting) getItem(position)).paymentAccount;
        if (convertView == null) {
            // Inflated only when no recycled row is given; recycled rows already contain the
            // `text1` view.
            convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView tab = (TextView) convertView.findViewById(android.R.id.text1);
        tab.setText(account.name);
        // A color state list lets the text color follow the row's pressed or selected state rather
        // than staying fixed.
        tab.setTextColor(getContext().getResources().getColorStateList(R.color.link_text_selector));
        return convertView;
    }
}

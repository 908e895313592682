/*
 * Opens the currency chooser for the item being edited. It passes the item's payment account's
 * supported currencies and the current choice, and requests a result under the form's currency
 * request code. ModifyPaymentItemFragment.onActivityResult then sets the chosen currency on the
 * item and redraws it.
 */
package com.ixbeto.teamstuff.payments.item.modify;

import android.content.Intent;
import android.view.View;

import com.ixbeto.teamstuff.model.payments.Currency;
import com.ixbeto.teamstuff.payments.settings.CurrencyChooserActivity;
import com.ixbeto.teamstuff.util.ActivityNavigator;

import java.util.ArrayList;
import java.util.Arrays;

class CurrencyClickListener implements View.OnClickListener {

    /**
     * The form whose item supplies the chooser data. It is read at click time, so a payee changed
     * earlier is seen.
     */
    final ModifyPaymentItemFragment fragment;

    CurrencyClickListener(ModifyPaymentItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.fragment.getActivity(), CurrencyChooserActivity.class);
        // The chooser offers only the currencies the item's payment account supports, so item and
        // its payment account must be non-null.
        intent.putParcelableArrayListExtra("EXTRA_CURRENCY_LIST", new ArrayList<>(Arrays.asList(this.fragment.item.getPaymentAccount().getSupportedCurrencies())));
        // The current java.util.Currency is converted to the app's Currency type so the chooser
        // can mark it. The result returns under REQUEST_SELECT_CURRENCY.
        intent.putExtra("EXTRA_SELECTED_CURRENCY", Currency.fromJavaCurrency(this.fragment.item.getCurrency()));
        // A result with this code is handled by the fragment's onActivityResult, which ignores a
        // cancel or missing data.
        ActivityNavigator.startForResult(this.fragment, intent, ModifyPaymentItemFragment.REQUEST_SELECT_CURRENCY);
    }
}

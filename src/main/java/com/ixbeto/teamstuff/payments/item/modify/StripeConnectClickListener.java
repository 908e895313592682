/*
 * Starts StripeConnectActivity for a result through ActivityNavigator when its view is clicked.
 * The modify-item fragment is passed as the caller, so that fragment receives the result.
 */
package com.ixbeto.teamstuff.payments.item.modify;

import android.content.Intent;
import android.view.View;

import com.ixbeto.teamstuff.payments.stripe.StripeConnectActivity;
import com.ixbeto.teamstuff.util.ActivityNavigator;

class StripeConnectClickListener implements View.OnClickListener {

    /**
     * The caller of the started activity. Its getActivity() is also the context the Intent is
     * built with.
     */
    final ModifyPaymentItemFragment fragment;

    StripeConnectClickListener(ModifyPaymentItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The Stripe Connect result comes back to this fragment under REQUEST_CONNECT_STRIPE, which
        // identifies it among other results.
        ActivityNavigator.startForResult(this.fragment, new Intent(this.fragment.getActivity(), StripeConnectActivity.class), ModifyPaymentItemFragment.REQUEST_CONNECT_STRIPE);
    }

}

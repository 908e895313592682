package com.ixbeto.teamstuff.payments;

import android.content.Intent;
import android.view.View;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.payments.item.modify.ModifyPaymentItemActivity;
import com.ixbeto.teamstuff.util.ActivityNavigator;

/**
 * Click handler that opens ModifyPaymentItemActivity for a result, sliding in from the bottom over
 * a fade.
 */
class ManagePaymentsFragment$1 implements View.OnClickListener {
    final ManagePaymentsFragment fragment;

    ManagePaymentsFragment$1(ManagePaymentsFragment managepaymentsfragment) {
        fragment = managepaymentsfragment;
    }

    @Override
    public void onClick(View view) {
        // getActivity() is null once the fragment is detached.
        Intent intent = new Intent(fragment.getActivity(), ModifyPaymentItemActivity.class);
        ActivityNavigator.startForResult(fragment.getActivity(), intent, false, false, R.anim.abc_slide_in_bottom, R.anim.abc_fade_out, 6005);
    }
}

/*
 * A PaymentListFragment variant for the items the member owes. It is not managed and uses the
 * member adapter, and its primary action opens MakePaymentActivity with every unpaid item.
 */
package com.ixbeto.teamstuff.payments;

import android.content.Intent;

import com.ixbeto.teamstuff.payments.pay.MakePaymentActivity;

/**
 * The payment items the member owes. The summary header's button pays every unpaid item at once.
 */
public class MyPaymentsFragment extends PaymentListFragment {

    public static MyPaymentsFragment newInstance() {
        return new MyPaymentsFragment();
    }

    @Override
    protected boolean isManaged() {
        return false;
    }

    @Override
    protected PaymentItemListBaseAdapter createAdapter() {
        return new PaymentItemListMemberAdapter(this);
    }

    @Override
    public void onPrimaryAction() {
        Intent intent = new Intent(getActivity(), MakePaymentActivity.class);
        // The items travel as a parcelable list under the key EXTRA_ITEMS, so the receiving screen
        // must read them with that same key.
        intent.putParcelableArrayListExtra("EXTRA_ITEMS", adapter.getUnpaidItems());
        startActivity(intent);
    }
}

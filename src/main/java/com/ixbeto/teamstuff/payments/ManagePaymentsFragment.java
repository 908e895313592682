package com.ixbeto.teamstuff.payments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.animation.IconDrawable;

/**
 * The payment items the member collects, with a button that creates a new one.
 */
public class ManagePaymentsFragment extends PaymentListFragment {

    public static ManagePaymentsFragment newInstance() {
        return new ManagePaymentsFragment();
    }

    @Override
    protected boolean isManaged() {
        return true;
    }

    @Override
    protected PaymentItemListBaseAdapter createAdapter() {
        return new PaymentItemListPlainAdapter(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        fab.setImageDrawable(new IconDrawable(getActivity(), R.string.ic_plus, R.color.white, R.dimen.text_size_fab));
        fab.setOnClickListener(new ManagePaymentsFragment$1(this));
        fab.show();
        return view;
    }
}

/*
 * A PaymentListFragment variant for the items the member collects. isManaged answers true and the
 * list uses the plain adapter. onCreateView puts a plus icon on the inherited floating button and
 * shows it. Tapping the button opens ModifyPaymentItemActivity for a result with request code
 * 6005.
 */
package com.ixbeto.teamstuff.payments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.payments.item.modify.ModifyPaymentItemActivity;
import com.ixbeto.teamstuff.ui.animation.IconDrawable;
import com.ixbeto.teamstuff.util.ActivityNavigator;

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
        // The superclass builds the view first, and fab is used only after that call.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        fab.setImageDrawable(new IconDrawable(getActivity(), R.string.ic_plus, R.color.white, R.dimen.text_size_fab));
        fab.setOnClickListener(new NewPaymentItemClickListener(this));
        fab.show();
        return view;
    }

    /**
     * Click handler that opens ModifyPaymentItemActivity for a result, sliding in from the bottom over
     * a fade.
     */
    private static class NewPaymentItemClickListener implements View.OnClickListener {
        /**
         * The listener holds the fragment instead of its activity, so the activity is looked up
         * when the click happens.
         */
        final ManagePaymentsFragment fragment;

        NewPaymentItemClickListener(ManagePaymentsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            // getActivity() is null once the fragment is detached.
            Intent intent = new Intent(fragment.getActivity(), ModifyPaymentItemActivity.class);
            // The screen is started from the activity with request code 6005, so the code that
            // handles the result must check for that same code.
            ActivityNavigator.startForResult(fragment.getActivity(), intent, false, false, R.anim.abc_slide_in_bottom, R.anim.abc_fade_out, 6005);
        }
    }
}

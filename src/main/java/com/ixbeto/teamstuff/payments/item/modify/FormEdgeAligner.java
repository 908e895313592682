/*
 * Lines up the left edges of form fields that sit in different parent layouts.
 * ModifyPaymentItemFragment.onCreateView posts it once, so it runs after the first layout. It
 * reads the laid-out positions from the fragment's view holder and picks the rightmost edge among
 * the payee name, the date input and, when its row has wrapped, the currency label. It then widens
 * the other views' left margins to reach that edge. Each change goes through setLayoutParams, and
 * the runnable is never posted again.
 */
package com.ixbeto.teamstuff.payments.item.modify;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

class FormEdgeAligner implements Runnable {

    /**
     * Its holder must already be bound when run executes, since every view is read through it.
     */
    final ModifyPaymentItemFragment fragment;

    FormEdgeAligner(ModifyPaymentItemFragment fragment) {
        this.fragment = fragment;
    }

    // Lines up the left edges of the payee name, Stripe button, date input and (when wrapped) the currency label.
    @Override
    public void run() {
        // The currency label counts as wrapped when its top lies below the title's bottom, meaning
        // the row broke onto a second line.
        boolean vertical = this.fragment.holder.paymentAssignCurrency.getTop() > this.fragment.holder.paymentAssignTitle.getBottom();
        // Work is skipped when the date input already matches the payee name and, if wrapped, the
        // currency label does too. The Stripe button's position is not part of this test.
        if (this.fragment.holder.itemTimeInput.getLeft() != this.fragment.holder.itemPayeeName.getLeft() || (vertical && this.fragment.holder.itemPayeeName.getLeft() != this.fragment.holder.paymentAssignCurrency.getLeft())) {
            // The rightmost left edge among the candidates becomes the target. E.g. name at 40 and
            // date at 56 give left 56, so the name's margin grows by 16.
            int left = this.fragment.holder.itemPayeeName.getLeft();
            View targetView = this.fragment.holder.itemPayeeName;
            if (this.fragment.holder.itemTimeInput.getLeft() > left) {
                left = this.fragment.holder.itemTimeInput.getLeft();
                targetView = this.fragment.holder.itemTimeInput;
            }
            if (this.fragment.holder.itemTimeInput.getLeft() > left) {
                left = this.fragment.holder.itemTimeInput.getLeft();
                targetView = this.fragment.holder.itemTimeInput;
            }
            if (vertical && this.fragment.holder.paymentAssignCurrency.getLeft() > left) {
                left = this.fragment.holder.paymentAssignCurrency.getLeft();
                targetView = this.fragment.holder.paymentAssignCurrency;
            }
            // Nothing moves while the target edge is 0, which is also every view's left before
            // layout has run.
            if (left > 0) {
                // An unwrapped currency label is never moved, and a wrapped one is moved unless it
                // is the target itself.
                if (vertical && targetView != this.fragment.holder.paymentAssignCurrency) {
                    // The casts below fix the parent types: the currency label and date input must
                    // sit in a LinearLayout, the payee name and Stripe button in a RelativeLayout.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.fragment.holder.paymentAssignCurrency.getLayoutParams();
                    // The margin grows by the gap to the target. E.g. a label at 32 with target 56
                    // gets 24 added to its leftMargin.
                    params.leftMargin += left - this.fragment.holder.paymentAssignCurrency.getLeft();
                    this.fragment.holder.paymentAssignCurrency.setLayoutParams(params);
                }
                if (targetView != this.fragment.holder.itemPayeeName) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.fragment.holder.itemPayeeName.getLayoutParams();
                    params.leftMargin += left - this.fragment.holder.itemPayeeName.getLeft();
                    this.fragment.holder.itemPayeeName.setLayoutParams(params);
                }
                // The Stripe button is never a candidate, so it is always shifted to the target
                // edge, in either direction.
                if (targetView != this.fragment.holder.itemPayeeStripeConnect) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.fragment.holder.itemPayeeStripeConnect.getLayoutParams();
                    // For the Stripe button the gap can be negative. E.g. a button at 72 with
                    // target 56 loses 16 from its margin.
                    params.leftMargin += left - this.fragment.holder.itemPayeeStripeConnect.getLeft();
                    this.fragment.holder.itemPayeeStripeConnect.setLayoutParams(params);
                }
                // The date input moves only when the name or the wrapped currency label reaches
                // further right.
                if (targetView != this.fragment.holder.itemTimeInput) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.fragment.holder.itemTimeInput.getLayoutParams();
                    params.leftMargin += left - this.fragment.holder.itemTimeInput.getLeft();
                    this.fragment.holder.itemTimeInput.setLayoutParams(params);
                }
            }
        }
    }
}

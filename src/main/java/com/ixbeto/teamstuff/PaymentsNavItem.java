/*
 * Drawer row for payments that opens MyPaymentsActivity and may carry a status badge.
 */
package com.ixbeto.teamstuff;

import android.annotation.SuppressLint;
import android.support.v7.app.AppCompatActivity;

import com.ixbeto.teamstuff.payments.MyPaymentsActivity;

@SuppressLint("ResourceType")
public final class PaymentsNavItem extends NavGroupViewHolder {

    private final boolean hasNewItems;
    private final boolean hasOverdueItems;

    public PaymentsNavItem(AppCompatActivity activityContext, boolean hasNewItems, boolean hasOverdueItems) {
        super(activityContext);
        
        this.hasNewItems = hasNewItems;
        this.hasOverdueItems = hasOverdueItems;

        // New items take precedence over overdue ones. Both true gives new_str on an orange
        // background; only overdue gives overdue on red; neither passes null for both text and
        // background.
        NavGroupViewHolder.bind$default(this,
                R.drawable.ic_nav_payment,
                R.string.payments,
                null,
                this.hasNewItems ? Integer.valueOf(R.string.new_str) : this.hasOverdueItems ? Integer.valueOf(R.string.overdue) : null,
                this.hasNewItems ? Integer.valueOf(R.drawable.bg_orange_rounded) : this.hasOverdueItems ? Integer.valueOf(R.drawable.bg_red_rounded) : null,
                null,
                null,
                100,
                null);
        
        bindNavOnClick(activityContext, MyPaymentsActivity.class, "");
    }
}

/*
 * Adapts a single payment fetch to the list type: the item response is turned into a
 * PaymentItemList response whose only entry is that item.
 */
package com.ixbeto.teamstuff.event;

import android.content.Context;

import com.ixbeto.teamstuff.service.resources.PaymentService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.PaymentItemList;

/**
 * Loads one payment item, as managed by an admin or as one of the member's own payments, as a
 * one-item list.
 */
public final class PaymentLoader extends BaseLoader<PaymentItemList> {
    private final String itemId;
    private final boolean adminMode;

    public PaymentLoader(Context context, String itemId, boolean adminMode, boolean replaceCache) {
        super(context, replaceCache);
        this.itemId = itemId;
        this.adminMode = adminMode;
    }

    @Override
    public ServiceResponse<PaymentItemList> loadInBackground() {
        // The two mode flags are adminMode and its negation, so exactly one of them is true on
        // every call.
        ServiceResponse<PaymentItemList.PaymentItem> itemResponse = PaymentService.getPayment(getContext(), itemId, adminMode, !adminMode, forceRefresh);
        // The list response is built from the item response; a list is set as result only when an
        // item came back, never an empty list.
        ServiceResponse<PaymentItemList> response = new ServiceResponse<>(itemResponse);
        if (itemResponse.result != null) {
            response.result = new PaymentItemList();
            response.result.paymentItems.add(itemResponse.result);
        }
        return response;
    }
}

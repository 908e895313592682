/*
 * Fetches the signed-in member's payment settings on the loader's background thread through
 * PaymentService, passing on the base loader's forceRefresh flag.
 */
package com.ixbeto.teamstuff.event;

import android.content.Context;

import com.ixbeto.teamstuff.service.resources.PaymentService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.PaymentSettingsResponse;

/**
 * Loads the member's payment settings.
 */
public final class MemberPaymentSettingsLoader extends BaseLoader<PaymentSettingsResponse> {

    public MemberPaymentSettingsLoader(Context context, boolean replaceCache) {
        super(context, replaceCache);
    }

    @Override
    public ServiceResponse<PaymentSettingsResponse> loadInBackground() {
        // The service response comes back unchanged, a failed request included.
        return PaymentService.getMemberPaymentSettings(getContext(), forceRefresh);
    }
}

/*
 * Opens the dialer or a text-message screen for one phone number on tap, chosen by a flag fixed at
 * construction; the two-argument constructor means dialing. A null or empty number makes the tap
 * do nothing. When no app can handle the chosen intent, a short toast is shown instead.
 */
package com.ixbeto.teamstuff.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.ToastHelper;
import com.ixbeto.teamstuff.util.ActivityNavigator;

public final class PhoneClickListener implements View.OnClickListener {

    private final Context context;
    private final String phoneNumber;
    private final boolean isCall;

    public PhoneClickListener(Context context, String phoneNumber) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.isCall = true;
    }

    public PhoneClickListener(Context context, String phoneNumber, boolean isCall) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.isCall = isCall;
    }

    public void onClick(View v) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            if (this.isCall) {
                // make phone call
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only fills in the dialer with the tel: number, and the user still
                // places the call.
                callIntent.setData(Uri.parse("tel:" + phoneNumber));
                if (ActivityNavigator.canHandle(context, callIntent)) {
                    context.startActivity(callIntent);
                }
                else {
                    ToastHelper.showShortToast(context, R.string.no_calls_handler);
                }
            }
            else {
                // send text message
                Intent messageIntent = new Intent(Intent.ACTION_VIEW);
                // The smsto: scheme opens a messaging screen addressed to the number.
                messageIntent.setData(Uri.parse("smsto:" + phoneNumber));
                if (ActivityNavigator.canHandle(context, messageIntent)) {
                    context.startActivity(messageIntent);
                }
                else {
                    ToastHelper.showShortToast(context, R.string.no_texts_handler);
                }
            }
        }
    }

}

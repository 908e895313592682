/*
 * Opens an email compose screen for one recipient through a chooser titled with a translated
 * string, with an optional subject and body; the two-argument constructor leaves both null. When
 * no installed app can handle the intent, a short toast is shown instead.
 */
package com.ixbeto.teamstuff.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.ui.ToastHelper;
import com.ixbeto.teamstuff.util.ActivityNavigator;

public final class EmailClickListener implements View.OnClickListener {

    private final Context context;
    private final String email;

    private final String subject;
    private final String body;

    public EmailClickListener(Context context, String email) {
        this.context = context;
        this.email = email;
        this.subject = null;
        this.body = null;
    }

    public EmailClickListener(Context context, String email, String subject, String body) {
        this.context = context;
        this.email = email;
        this.subject = subject;
        this.body = body;
    }

    public void onClick(View v) {
        // create the intent to open email client
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // The address goes both into the mailto data URI, which ACTION_SENDTO uses to match email
        // apps, and into EXTRA_EMAIL as a one-element array for apps that read the extra.
        emailIntent.setData(Uri.parse(String.format("mailto:%s", email)));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        if (ActivityNavigator.canHandle(context, emailIntent)) {
            context.startActivity(Intent
                    .createChooser(emailIntent, TranslationManager.getInstance(context)
                            .getString(R.string.send_email)));
        }
        else {
            ToastHelper.showShortToast(context, R.string.no_email_handler);
        }
    }

}

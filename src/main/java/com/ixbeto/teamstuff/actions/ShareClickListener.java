/*
 * Opens the system share chooser for a plain-text message, with an optional subject, when the view
 * is clicked. The constructors chain so that each one sets one more field. All of them fetch the
 * TranslationManager that supplies the chooser title and the error text. When no text was given,
 * or it is empty, a short error toast is shown instead of the chooser.
 */
package com.ixbeto.teamstuff.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.ui.ToastHelper;

public class ShareClickListener implements View.OnClickListener {

    private final Context context;
    private final TranslationManager resources;

    /**
     * Stays null unless the three-argument constructor sets it, and the subject extra is added
     * only when it is non-null.
     */
    private String subject;
    private String text;

    public ShareClickListener(@NonNull Context context) {
        this.context = context;
        resources = TranslationManager.getInstance(context);
    }

    public ShareClickListener(@NonNull Context context, @NonNull String text) {
        this(context);
        this.text = text;
    }

    public ShareClickListener(@NonNull Context context, @NonNull String text, @NonNull String subject) {
        this(context, text);
        this.subject = subject;
    }

    @Override
    public void onClick(View v) {
        if(!TextUtils.isEmpty(text)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // FLAG_ACTIVITY_NEW_DOCUMENT exists only from API 21, where it replaces the deprecated
            // CLEAR_WHEN_TASK_RESET, so older devices get the older flag.
            if(Build.VERSION.SDK_INT < 21) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            }
            intent.setType("text/plain");
            if(subject != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
            intent.putExtra(Intent.EXTRA_TEXT, text);
            // Wrapping the intent in a chooser makes the user pick a target each time instead of
            // using a saved default share app.
            context.startActivity(Intent.createChooser(intent, resources.getString(R.string.share)));
        } else {
            ToastHelper.showShortToast(context, resources.getString(R.string.generic_error_message));
        }
    }
}

/*
 * Static helpers that show short or long toasts, either from ready text or from a string resource
 * translated with format arguments through TranslationManager. A null context makes every call do
 * nothing.
 */
package com.ixbeto.teamstuff.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ixbeto.teamstuff.TranslationManager;

public final class ToastHelper {

    public static void showToastOnMainThread(final Context context, final int reference, final Object... args) {
        if (context != null) {
            final TranslationManager localizer = TranslationManager.getInstance(context);
            // Posting to the main looper lets this method be called from any thread. The string is
            // fetched and the toast shown when the main thread runs the task.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showShortToast(context, localizer.getString(reference, args));
                }
            });
        }
    }

    public static void showShortToast(Context context, int reference, Object... args) {
        if (context != null) {
            TranslationManager localizer = TranslationManager.getInstance(context);
            showShortToast(context, localizer.getString(reference, args));
        }
    }

    public static void showShortToast(Context context, CharSequence value) {
        // Null text is dropped as well, so a lookup that yields null shows nothing.
        if (context != null && value != null) {
            Toast toast = Toast.makeText(context, value, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public static void showLongToast(Context context, int reference, Object... args) {
        if (context != null) {
            TranslationManager localizer = TranslationManager.getInstance(context);
            showLongToast(context, localizer.getString(reference, args));
        }
    }

    public static void showLongToast(Context context, CharSequence value) {
        if (context != null) {
            Toast toast = Toast.makeText(context, value, Toast.LENGTH_LONG);
            toast.show();
        }
    }
}

/*
 * Holds the permissions, request code, callback and optional rationale text of one request; the
 * factories fix these once, and each request call checks the grant state anew. request first
 * checks that every permission is granted, then asks needsRationale whether to show the dialog,
 * and otherwise goes straight to the system request. The activity overload sends the answer to the
 * activity and the fragment overload sends it to the fragment. Grant checks and the rationale
 * dialog always use the host activity.
 */
package com.ixbeto.teamstuff.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;

/**
 * One runtime-permission request. When every permission is already granted the callback's
 * onGranted runs at once. Otherwise the system dialog is shown (after the rationale dialog, when
 * one was given and the system asks for it) and the answer arrives in the host's
 * onRequestPermissionsResult under the request code; dismissing the rationale calls onDenied.
 */
public final class PermissionHelper {

    /**
     * onGranted is called from here only when nothing had to be asked, and onDenied only when the
     * rationale dialog is cancelled.
     */
    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    private final int requestCode;
    private final String rationaleTitle;
    private final String rationaleMessage;
    private final PermissionCallback callback;
    private final String[] permissions;

    private PermissionHelper(int requestCode, String rationaleTitle, String rationaleMessage, PermissionCallback callback, String... permissions) {
        this.requestCode = requestCode;
        this.rationaleTitle = rationaleTitle;
        this.rationaleMessage = rationaleMessage;
        this.callback = callback;
        this.permissions = permissions;
    }

    /**
     * Without a message needsRationale is always false, so a missing grant goes straight to the
     * system dialog.
     */
    public static PermissionHelper create(int requestCode, PermissionCallback callback, String... permissions) {
        return new PermissionHelper(requestCode, null, null, callback, permissions);
    }

    public static PermissionHelper createWithRationale(int requestCode, String title, String message, PermissionCallback callback, String... permissions) {
        return new PermissionHelper(requestCode, title, message, callback, permissions);
    }

    /**
     * Reads a grantResults array: {DENIED, GRANTED} gives true, and an empty array, which the
     * system passes when the request was interrupted, gives false.
     */
    public static boolean anyGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public void request(final Activity activity) {
        // One missing permission is enough to request the whole array again, granted ones
        // included.
        if (allGranted(activity)) {
            callback.onGranted();
        } else if (needsRationale(activity)) {
            showRationale(activity, new Runnable() {
                @Override
                public void run() {
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                }
            });
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * The answer arrives in the fragment's onRequestPermissionsResult.
     */
    public void request(final Fragment fragment) {
        // Grant state and the rationale dialog need the host activity; only the request itself
        // goes through the fragment.
        Activity activity = fragment.getActivity();
        if (allGranted(activity)) {
            callback.onGranted();
        } else if (needsRationale(activity)) {
            showRationale(activity, new Runnable() {
                @Override
                public void run() {
                    fragment.requestPermissions(permissions, requestCode);
                }
            });
        } else {
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    private boolean allGranted(Context context) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private boolean needsRationale(Activity activity) {
        // A title alone does not bring up the dialog; only the message decides.
        if (rationaleMessage == null) {
            return false;
        }
        for (String permission : permissions) {
            // The system returns true when a permission was denied before but may still be asked;
            // one such permission is enough.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    private void showRationale(Activity activity, final Runnable onAccepted) {
        TranslationManager lang = TranslationManager.getInstance(activity);
        new AlertDialog.Builder(activity)
                .setTitle(rationaleTitle)
                .setMessage(rationaleMessage)
                .setPositiveButton(lang.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK is the only button, and only it leads on to the system request.
                        onAccepted.run();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or a touch outside the dialog cancels it; dismissing it through the
                        // OK button does not reach this listener.
                        callback.onDenied();
                    }
                })
                .show();
    }
}

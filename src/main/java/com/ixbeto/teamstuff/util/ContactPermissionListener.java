/*
 * Receives the outcome of the contacts permission request started by ContactPicker and, on
 * approval, opens the email picker for the same activity; a refusal is ignored.
 */
package com.ixbeto.teamstuff.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public final class ContactPermissionListener implements PermissionHelper.PermissionCallback {
    /**
     * The permission check and the picker launch both run against this activity.
     */
    final Activity activity;

    ContactPermissionListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        // Checks the permission again before opening the picker.
        if(ActivityCompat.checkSelfPermission(this.activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            ContactPicker.INSTANCE.openEmailPicker(this.activity);
        }
    }

    @Override
    public void onDenied() {
    }

}

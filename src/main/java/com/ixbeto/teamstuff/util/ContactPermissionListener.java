package com.ixbeto.teamstuff.util;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

public final class ContactPermissionListener implements PermissionHelper.PermissionCallback {
    final Activity activity;

    ContactPermissionListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        // Checks the permission again before opening the picker; 0 is
        // PackageManager.PERMISSION_GRANTED.
        if(ActivityCompat.checkSelfPermission(this.activity, "android.permission.READ_CONTACTS") == 0) {
            ContactPicker.INSTANCE.openEmailPicker(this.activity);
        }
    }

    @Override
    public void onDenied() {
    }

}

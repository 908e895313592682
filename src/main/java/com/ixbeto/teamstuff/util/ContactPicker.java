/*
 * Stateless singleton that reaches device email contacts in two ways. One path asks for the
 * contacts permission through PermissionHelper, whose listener launches the system email picker
 * with startActivityForResult. The caller then passes the returned Intent to readPickedContact,
 * which reads one row. The other path, loadEmailContacts, reads every email row straight from the
 * contacts provider. Both show a toast rather than throwing when no rows come back, and both close
 * their cursor before returning.
 */
package com.ixbeto.teamstuff.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.util.Log;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ContactPicker {
    public static final ContactPicker INSTANCE = new ContactPicker();

    private ContactPicker() {
    }

    public final void requestContactsPermission(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // Request code 102 identifies this permission request; the listener gets the activity so
        // that it can start the picker on approval.
        PermissionHelper.create(102, new ContactPermissionListener(activity), Manifest.permission.READ_CONTACTS).request(activity);
    }

    public final void openEmailPicker(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intent contactIntent = new Intent(Intent.ACTION_PICK, Email.CONTENT_URI);
        contactIntent.setType(Email.CONTENT_TYPE);
        // resolveActivity returns null when no installed app handles the pick, and
        // startActivityForResult would then throw, so a toast is shown instead.
        if (contactIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(contactIntent, 1888);
        } else {
            ToastHelper.showShortToast(activity, R.string.no_intent_handler, new Object[0]);
        }
    }

    /**
     * Expects the result Intent of the picker launched with request code 1888. A null intent, URI
     * or cursor raises a NullPointerException through throwNpe. With no rows, the returned entry
     * keeps a null email and name.
     */
    public final ContactEntry readPickedContact(Activity activity, Intent intent) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        ContactEntry contactEntry = new ContactEntry();
        if (intent == null) {
            Intrinsics.throwNpe();
        }
        Uri data = intent.getData();
        if (data == null) {
            Intrinsics.throwNpe();
        }
        Cursor cursor = activity.getContentResolver().query(data, new String[]{"data1", "data1", "data4"}, null, null, null);
        if (cursor == null) {
            Intrinsics.throwNpe();
        }
        cursor.moveToFirst();
        int numRows = cursor.getCount();
        if (numRows > 0) {
            String contactEmail = cursor.getString(cursor.getColumnIndex("data1"));
            // Reads the same data1 column as the email and is used only in the log line.
            String numberNotUsed = cursor.getString(cursor.getColumnIndex("data1"));
            String contactDisplayName = cursor.getString(cursor.getColumnIndex("data4"));
            contactEntry.setEmail(contactEmail);
            contactEntry.setName(contactDisplayName);
            Log.d(LogUtils.getClassName(this), "Email : " + contactEmail + " , name : " + contactDisplayName + ",  data: " + numberNotUsed);
        } else {
            ToastHelper.showLongToast(activity, R.string.contact_picker_error);
        }
        cursor.close();
        return contactEntry;
    }

    public final List<ContactEntry> loadEmailContacts(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        List<ContactEntry> returnList = new ArrayList<>();
        Cursor cursor = activity.getContentResolver().query(Email.CONTENT_URI, new String[]{"data1", "data1", "data4"}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (true) {
                // The cursor starts before the first row, so moveToNext visits every row from the
                // first; a null or empty cursor leaves the list empty.
                if (!cursor.moveToNext()) {
                    break;
                }
                String contactEmail = cursor.getString(cursor.getColumnIndex("data1"));
                String contactDisplayName = cursor.getString(cursor.getColumnIndex("data4"));
                ContactEntry contactEntry = new ContactEntry();
                contactEntry.setEmail(contactEmail);
                contactEntry.setName(contactDisplayName);
                returnList.add(contactEntry);
            }
        } else {
            ToastHelper.showLongToast(activity, R.string.contact_picker_error);
        }
        if (cursor != null) {
            cursor.close();
        }
        return returnList;
    }
}

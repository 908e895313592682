/*
 * Opens directions for a place when a view is tapped. It builds a geo URI for a maps app, plus a
 * web maps URL as fallback, from a location string and a display label. Both values can be given
 * at construction or set later, and they are read at click time. If neither URI can be opened, an
 * alert says no handler exists; with neither value set, the tap does nothing.
 */
package com.ixbeto.teamstuff.actions;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;

public final class DirectionsClickListener implements View.OnClickListener {

    private final Context context;
    private String location;
    private String label;

    private final TranslationManager strings;

    public DirectionsClickListener(Context context) {
        this.context = context;
        strings = TranslationManager.getInstance(context);
    }

    public DirectionsClickListener(Context context, String location, String label) {
        this.context = context;
        strings = TranslationManager.getInstance(context);
        this.location = location;
        this.label = label;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void onClick(View v) {
        final Uri uri;
        final Uri browserUri;

        if (!TextUtils.isEmpty(label) && !TextUtils.isEmpty(location)) {
            // Only the text before the first comma is used as the pin label, e.g. "Central Park,
            // Field 3" becomes "Central Park"; it is then URI-encoded so spaces and parentheses
            // don't break the query.
            String firstHalfLabel = label.indexOf(',') == -1 ? label : label.substring(0,
                    label.indexOf(','));

            String encodedLabel = Uri.encode(firstHalfLabel);

            // The 0,0 coordinates let the q parameter decide the place; the query carries the
            // location with the label in parentheses, and z=13 sets the zoom.
            uri = Uri.parse(String.format("geo:0,0?q=%s(%s)&z=%d",
                    location,
                    encodedLabel,
                    13));

            // The web fallback requests directions to the location through daddr and does not use
            // the label.
            browserUri = Uri
                    .parse(String.format("http://maps.google.com.au/maps"))
                    .buildUpon()
                    .appendQueryParameter("daddr", location)
                    .build();
        }
        else if (!TextUtils.isEmpty(location)) {
            uri = Uri.parse(String.format("geo:0,0?q=%s&z=%d", location, 13));

            browserUri = Uri
                    .parse(String.format("http://maps.google.com.au/maps"))
                    .buildUpon()
                    .appendQueryParameter("daddr", location)
                    .build();
        }
        else if (!TextUtils.isEmpty(label)) {
            String firstHalfLabel = label.indexOf(',') == -1 ? label : label.substring(0,
                    label.indexOf(','));

            String encodedLabel = Uri.encode(firstHalfLabel);

            // With only a label, the app query uses the shortened, encoded label, while the
            // browser fallback searches the full label.
            uri = Uri.parse(String.format("geo:0,0?q=%s&z=%d", encodedLabel, 13));

            browserUri = Uri.parse("http://maps.google.com.au/maps")
                    .buildUpon()
                    .appendQueryParameter("q", label)
                    .build();
        }
        else {
            // no location or label is present
            uri = null;
            browserUri = null;
        }

        // Both URIs are either set together or null together, so this skips only the case with no
        // location and no label.
        if (uri != null && browserUri != null) {
            if (!launchFirstHandler(uri, browserUri)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true);
                builder.setTitle(R.string.no_directions_handler_title);
                builder.setMessage(strings.getString(R.string.no_directions_handler));
                builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog deleteDialog = builder.create();
                deleteDialog.show();
            }
        }
    }

    /**
     * Tries each URI in order and stops at the first one an activity accepts; a missing handler is
     * logged and the next URI is tried. Returns false when every URI failed or none was given.
     */
    public boolean launchFirstHandler(Uri... uris) {
        boolean launchedGoodIntent = false;
        for (Uri uri : uris) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                launchedGoodIntent = true;
                break;
            }
            catch (ActivityNotFoundException e) {
                Log.d("GeoClickListener", "Could not launch uri " + uri.toString());
            }
        }
        return launchedGoodIntent;
    }

}

package com.ixbeto.teamstuff.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

public class LinkClickListener implements View.OnClickListener {

    private final Context context;
    private final String url;

    public LinkClickListener(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        // A null or empty URL does nothing.
        if(!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(String.format("%s%s", "http://", url))));
            } else {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url)));
            }
        }
    }

}

package com.ixbeto.teamstuff;

import android.annotation.SuppressLint;
import android.support.v7.app.AppCompatActivity;

import com.ixbeto.teamstuff.duties.MyDutiesActivity;

@SuppressLint({"ResourceType"})
public final class DutiesNavGroup extends NavGroupViewHolder {
    private final boolean enabled;

    public DutiesNavGroup(AppCompatActivity activityContext, boolean enabled) {
        super(activityContext);
        this.enabled = enabled;
        // Mask 100 nulls the action image, the font icon text and its background. Only the new_str
        // text badge on bg_orange_rounded remains, shown only when a profile has a new duty.
        bind$default(this, R.drawable.ic_nav_duties, R.string.duties, null, enabled ? Integer.valueOf(R.string.new_str) : null, enabled ? Integer.valueOf(R.drawable.bg_orange_rounded) : null, null, null, 100, null);
        bindNavOnClick$default(this, activityContext, MyDutiesActivity.class, null, 4, null);
    }

}

/*
 * Click handler that holds the starting activity, the target activity class and an optional filter
 * key, and passes all three to ActivityNavigator when the view is tapped.
 */
package com.ixbeto.teamstuff;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ixbeto.teamstuff.util.ActivityNavigator;

final class NavClickListener implements View.OnClickListener {
    final AppCompatActivity $context;
    final Class $activity;
    final String $filterKey;

    @Override
    public final void onClick(View it) {
        ActivityNavigator.navigateTo((Activity) this.$context, this.$activity, this.$filterKey);
    }

    NavClickListener(AppCompatActivity context, Class activity, String filterKey) {
        this.$context = context;
        this.$activity = activity;
        this.$filterKey = filterKey;
    }
}

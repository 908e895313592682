/*
 * A click listener that keeps an activity, a target activity class and a title, and hands all
 * three to ActivityNavigator.navigateTo on every tap.
 */
package com.ixbeto.teamstuff;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ixbeto.teamstuff.util.ActivityNavigator;

final class DrawerSubItemClickListener implements View.OnClickListener {
    final AppCompatActivity context;
    final Class activityClass;
    final String title;

    @Override
    public final void onClick(View v) {
        ActivityNavigator.navigateTo((Activity) context, activityClass, title);
    }

    /**
     * title may be null, because DrawerSubItemViewHolder.setClickIntent checks the context and the
     * class but not the title.
     */
    DrawerSubItemClickListener(AppCompatActivity context, Class activityClass, String title) {
        this.context = context;
        this.activityClass = activityClass;
        this.title = title;
    }
}

/*
 * Drawer row for teams that always shows an add icon; tapping that icon opens CreateTeamActivity.
 */
package com.ixbeto.teamstuff;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ixbeto.teamstuff.teams.CreateTeamActivity;
import com.ixbeto.teamstuff.util.ActivityNavigator;

public final class TeamsNavItem extends NavGroupViewHolder {

    /**
     * The parameter is final so the click listener can capture it to build the intent.
     */
    public TeamsNavItem(final AppCompatActivity activityContext) {
        super(activityContext);
        bind$default(
                this,
                R.drawable.ic_nav_teams,
                R.string.teams,
                R.drawable.ic_add_selector,
                null,
                null,
                null,
                null,
                120,
                null);
        setActionClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                ActivityNavigator.startActivity((Activity) activityContext, new Intent((Context) activityContext, CreateTeamActivity.class));
            }
        });
        
    }

}

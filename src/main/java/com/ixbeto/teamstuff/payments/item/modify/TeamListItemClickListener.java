/*
 * Turns a tap on a row of the team list into the fragment's static selectTeam, passing the
 * fragment, its holder and the tapped Team.
 */
package com.ixbeto.teamstuff.payments.item.modify;

import android.view.View;
import android.widget.AdapterView;

import com.ixbeto.teamstuff.model.Team;

class TeamListItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Also the source of the holder handed to selectTeam.
     */
    final ModifyPaymentItemFragment fragment;

    TeamListItemClickListener(ModifyPaymentItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row is cast to Team, so the adapter behind this list must hold only Team
        // objects.
        ModifyPaymentItemFragment.selectTeam(this.fragment, this.fragment.holder, (Team) parent.getItemAtPosition(position));
    }
}

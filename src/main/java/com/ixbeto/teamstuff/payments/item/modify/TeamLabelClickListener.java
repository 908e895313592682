/*
 * Opens the team list on the modify-item fragment when its view is clicked, through the fragment's
 * static showTeamList.
 */
package com.ixbeto.teamstuff.payments.item.modify;

import android.view.View;

class TeamLabelClickListener implements View.OnClickListener {

    final ModifyPaymentItemFragment fragment;

    TeamLabelClickListener(ModifyPaymentItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Opens the team picker for this fragment's holder. The clicked view itself is not used.
        ModifyPaymentItemFragment.showTeamList(this.fragment, this.fragment.holder);
    }

}

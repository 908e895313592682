/*
 * Forwards a click on whatever view it is attached to into the edit callback of the profile action
 * listener, and does nothing else.
 */
package com.ixbeto.teamstuff.profiles;

import android.view.View;

final class EditClickListener implements View.OnClickListener {
    final MemberProfileBinder.ProfileActionListener listener;

    EditClickListener(MemberProfileBinder.ProfileActionListener profileActionListener) {
        this.listener = profileActionListener;
    }

    @Override
    public final void onClick(View view) {
        this.listener.onEditClicked();
    }
}

/*
 * Forwards a click on whatever view it is attached to into the close callback of the profile
 * action listener, and does nothing else.
 */
package com.ixbeto.teamstuff.profiles;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final MemberProfileBinder.ProfileActionListener listener;

    CloseClickListener(MemberProfileBinder.ProfileActionListener profileActionListener) {
        this.listener = profileActionListener;
    }

    @Override
    public final void onClick(View view) {
        this.listener.onCloseClicked();
    }
}

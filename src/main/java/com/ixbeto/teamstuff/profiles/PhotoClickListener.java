/*
 * Forwards a click on whatever view it is attached to into the photo callback of the profile
 * action listener, and does nothing else.
 */
package com.ixbeto.teamstuff.profiles;

import android.view.View;

final class PhotoClickListener implements View.OnClickListener {
    final MemberProfileBinder.ProfileActionListener listener;

    PhotoClickListener(MemberProfileBinder.ProfileActionListener profileActionListener) {
        this.listener = profileActionListener;
    }

    @Override
    public final void onClick(View view) {
        this.listener.onPhotoClicked();
    }
}

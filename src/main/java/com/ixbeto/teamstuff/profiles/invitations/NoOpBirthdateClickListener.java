/*
 * A singleton click listener whose onClick does nothing. The adapter sets it on the birthdate row,
 * replacing any listener left from an earlier binding of the recycled view.
 */
package com.ixbeto.teamstuff.profiles.invitations;

import android.view.View;

/**
 * No-op click listener for the birthdate row.
 */
final class NoOpBirthdateClickListener implements View.OnClickListener {

    public static final NoOpBirthdateClickListener instance = new NoOpBirthdateClickListener();

    private NoOpBirthdateClickListener() {
    }

    @Override
    public final void onClick(View view) {
    }
}

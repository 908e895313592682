package com.ixbeto.teamstuff.profiles.invitations;

import android.view.View;

/**
 * No-op click listener for the full name row.
 */
final class NoOpFullNameClickListener implements View.OnClickListener {

    /**
     * Shared instance that clears any listener a recycled view still carries from another row.
     */
    public static final NoOpFullNameClickListener instance = new NoOpFullNameClickListener();

    private NoOpFullNameClickListener() {
    }

    @Override
    public final void onClick(View view) {
    }
}

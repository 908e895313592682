/*
 * A singleton click listener whose onClick does nothing. The adapter sets it on the medical row so
 * that a recycled view stops reacting to taps.
 */
package com.ixbeto.teamstuff.profiles.invitations;

import android.view.View;

/**
 * No-op click listener for the medical row.
 */
final class NoOpMedicalClickListener implements View.OnClickListener {

    public static final NoOpMedicalClickListener instance = new NoOpMedicalClickListener();

    private NoOpMedicalClickListener() {
    }

    @Override
    public final void onClick(View view) {
    }
}

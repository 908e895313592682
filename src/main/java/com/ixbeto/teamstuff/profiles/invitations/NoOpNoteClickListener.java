/*
 * A singleton click listener whose onClick does nothing. The adapter sets it on the team note row
 * so that a recycled view stops reacting to taps.
 */
package com.ixbeto.teamstuff.profiles.invitations;

import android.view.View;

/**
 * No-op click listener for the note row.
 */
final class NoOpNoteClickListener implements View.OnClickListener {

    public static final NoOpNoteClickListener instance = new NoOpNoteClickListener();

    private NoOpNoteClickListener() {
    }

    @Override
    public final void onClick(View view) {
    }
}

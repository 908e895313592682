/*
 * Provides one shared click listener whose onClick does nothing.
 */
package com.ixbeto.teamstuff.settings;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {

    public static final NoOpClickListener INSTANCE= new NoOpClickListener();

    @Override
    public final void onClick(View v) {}
}

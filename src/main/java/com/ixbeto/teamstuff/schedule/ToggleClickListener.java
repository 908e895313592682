/*
 * Click handler that flips the held ScheduleMapFragment's toggled flag on every click, reading
 * isToggled and writing back its opposite through setToggled.
 */
package com.ixbeto.teamstuff.schedule;

import android.view.View;

final class ToggleClickListener implements android.view.View.OnClickListener
{
    final ScheduleMapFragment fragment;

    public final void onClick(View view)
    {
        fragment.setToggled(!fragment.isToggled());
    }

    ToggleClickListener(ScheduleMapFragment fragment)
    {
        this.fragment = fragment;
    }
}

/*
 * Click handler for the present choice: each click creates a new PresentAction tied to this
 * listener's sheet and hands it to sheet.runAction.
 */
package com.ixbeto.teamstuff.schedule;

import android.view.View;

import kotlin.jvm.functions.Function0;

final class PresentClickListener implements android.view.View.OnClickListener
{
    @Override
    public final void onClick(View view)
    {
        sheet.runAction((Function0) (new PresentAction(this)));
    }

    final AttendanceSheet sheet;

    PresentClickListener(AttendanceSheet sheet)
    {
        this.sheet = sheet;
    }
}

/*
 * Click handler for the absent choice: each click creates a new AbsentAction tied to this
 * listener's sheet and hands it to sheet.runAction instead of reporting directly.
 */
package com.ixbeto.teamstuff.schedule;

import android.view.View;

import kotlin.jvm.functions.Function0;

final class AbsentClickListener implements android.view.View.OnClickListener
{
    @Override
    public final void onClick(View view)
    {
        sheet.runAction((Function0) (new AbsentAction(this)));
    }

    final AttendanceSheet sheet;

    AbsentClickListener(AttendanceSheet sheet)
    {
        this.sheet = sheet;
    }
}

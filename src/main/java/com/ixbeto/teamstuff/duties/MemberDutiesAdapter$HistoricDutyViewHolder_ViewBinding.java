/*
 * Looks up the seven views of a past-duty row and assigns them to
 * MemberDutiesAdapter.HistoricDutyViewHolder, then nulls them on unbind. All lookups run in the
 * constructor, before the adapter binds any duty data, and unbind() may run only once because it
 * clears its holder reference before releasing the fields.
 */
package com.ixbeto.teamstuff.duties;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.image.ProfilePhotoView;

public class MemberDutiesAdapter$HistoricDutyViewHolder_ViewBinding implements Unbinder {
  private MemberDutiesAdapter.HistoricDutyViewHolder target;

  public MemberDutiesAdapter$HistoricDutyViewHolder_ViewBinding(
      MemberDutiesAdapter.HistoricDutyViewHolder target, View source) {
    this.target = target;

    // Of the ids bound here, only duty_date is not also bound for current-duty rows; the others
    // share their ids with that layout, so changing one id touches both rows.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
    target.teamName = Utils.findRequiredViewAsType(source, R.id.duty_team_name, "field 'teamName'", TextView.class);
    target.dutyName = Utils.findRequiredViewAsType(source, R.id.duty_name, "field 'dutyName'", TextView.class);
    target.dutyDate = Utils.findRequiredViewAsType(source, R.id.duty_date, "field 'dutyDate'", TextView.class);
    target.dutyLocation = Utils.findRequiredViewAsType(source, R.id.duty_location, "field 'dutyLocation'", TextView.class);
    target.eventTypeIndicator = Utils.findRequiredViewAsType(source, R.id.duty_event_indicator, "field 'eventTypeIndicator'", TRTextView.class);
    target.teamPhoto = Utils.findRequiredViewAsType(source, R.id.team_photo, "field 'teamPhoto'", ProfilePhotoView.class);
  }

  @Override
  public void unbind() {
    MemberDutiesAdapter.HistoricDutyViewHolder target = this.target;
    // A second unbind finds the reference already null and throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.teamName = null;
    target.dutyName = null;
    target.dutyDate = null;
    target.dutyLocation = null;
    target.eventTypeIndicator = null;
    target.teamPhoto = null;
  }
}

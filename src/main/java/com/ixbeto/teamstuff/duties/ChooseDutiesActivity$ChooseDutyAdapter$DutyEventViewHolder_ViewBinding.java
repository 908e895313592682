/*
 * Copies view references from an inflated duty-event row into the holder's five fields, and clears
 * those fields again on unbind. The constructor looks up each id under the given source view;
 * unbind nulls the same fields and drops its link to the holder.
 */
package com.ixbeto.teamstuff.duties;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.TRTextView;

public class ChooseDutiesActivity$ChooseDutyAdapter$DutyEventViewHolder_ViewBinding implements Unbinder {
  private ChooseDutiesActivity.ChooseDutyAdapter.DutyEventViewHolder target;

  /**
   * Each lookup fails fast if its id is missing under source or the view has another type, and the
   * quoted field name is what the error message names.
   */
  public ChooseDutiesActivity$ChooseDutyAdapter$DutyEventViewHolder_ViewBinding(ChooseDutiesActivity.ChooseDutyAdapter.DutyEventViewHolder target,
      View source) {
    this.target = target;

    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", ViewGroup.class);
    target.vsText = Utils.findRequiredViewAsType(source, R.id.duty_event_vs, "field 'vsText'", TRTextView.class);
    target.eventTypeIndicator = Utils.findRequiredViewAsType(source, R.id.duty_event_indicator, "field 'eventTypeIndicator'", TRTextView.class);
    target.selectedDutiesText = Utils.findRequiredViewAsType(source, R.id.duty_event_duties, "field 'selectedDutiesText'", TRTextView.class);
    target.dutiesContainer = Utils.findRequiredViewAsType(source, R.id.duty_event_duties_container, "field 'dutiesContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ChooseDutiesActivity.ChooseDutyAdapter.DutyEventViewHolder target = this.target;
    // A null target means the bindings were already cleared, so a second unbind call throws
    // instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.vsText = null;
    target.eventTypeIndicator = null;
    target.selectedDutiesText = null;
    target.dutiesContainer = null;
  }
}

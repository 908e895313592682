/*
 * Looks up each view of a current-duty row by its resource id and stores it in the matching field
 * of MemberDutiesAdapter.CurrentDutyViewHolder, then clears those fields again on unbind. The
 * constructor does every lookup at once from the inflated row view, so the holder is fully wired
 * before the adapter's bind methods touch its fields. unbind() may run only once per binding: it
 * drops its own reference first and throws on a second call.
 */
package com.ixbeto.teamstuff.duties;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.image.ProfilePhotoView;

/**
 * Set in the constructor and nulled by unbind(), so a null here marks a binding that has already
 * been released.
 */
public class MemberDutiesAdapter$CurrentDutyViewHolder_ViewBinding implements Unbinder {
  private MemberDutiesAdapter.CurrentDutyViewHolder target;

  public MemberDutiesAdapter$CurrentDutyViewHolder_ViewBinding(MemberDutiesAdapter.CurrentDutyViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the row or the view is not of the given class,
    // and the quoted field name goes into that error, so a layout change fails here at
    // construction rather than as a later null in a bind method.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", ViewGroup.class);
    target.eventTypeIndicator = Utils.findRequiredViewAsType(source, R.id.duty_event_indicator, "field 'eventTypeIndicator'", TRTextView.class);
    target.teamName = Utils.findRequiredViewAsType(source, R.id.duty_team_name, "field 'teamName'", TextView.class);
    target.teamPhoto = Utils.findRequiredViewAsType(source, R.id.team_photo, "field 'teamPhoto'", ProfilePhotoView.class);
    target.quantityBig = Utils.findRequiredViewAsType(source, R.id.quantity_big, "field 'quantityBig'", TextView.class);
    target.quantity = Utils.findRequiredViewAsType(source, R.id.quantity, "field 'quantity'", TextView.class);
    target.unit = Utils.findRequiredViewAsType(source, R.id.unit, "field 'unit'", TextView.class);
    target.dutyTransferBtn = Utils.findRequiredViewAsType(source, R.id.duty_transfer, "field 'dutyTransferBtn'", TRTextView.class);
    target.dutyName = Utils.findRequiredViewAsType(source, R.id.duty_name, "field 'dutyName'", TextView.class);
    target.dutyTime = Utils.findRequiredViewAsType(source, R.id.duty_time, "field 'dutyTime'", TextView.class);
    target.dutyLocation = Utils.findRequiredViewAsType(source, R.id.duty_location, "field 'dutyLocation'", TextView.class);
    target.dutyLocationGroup = Utils.findRequiredViewAsType(source, R.id.duty_location_group, "field 'dutyLocationGroup'", LinearLayout.class);
    target.transferRequestStatus = Utils.findRequiredViewAsType(source, R.id.transfer_request_status, "field 'transferRequestStatus'", TRTextView.class);
    target.pendingRequestIndicator = Utils.findRequiredViewAsType(source, R.id.pending_request_indicator, "field 'pendingRequestIndicator'", TRTextView.class);
    target.transferRequestControls = Utils.findRequiredViewAsType(source, R.id.duty_request_controls, "field 'transferRequestControls'", ViewGroup.class);
    // The accept and decline fields map onto the generic success_btn and cancel_btn ids, so
    // renaming those ids in the row layout breaks this binding.
    target.transferRequestAccept = Utils.findRequiredViewAsType(source, R.id.success_btn, "field 'transferRequestAccept'", TRTextView.class);
    target.transferRequestDecline = Utils.findRequiredViewAsType(source, R.id.cancel_btn, "field 'transferRequestDecline'", TRTextView.class);
  }

  @Override
  public void unbind() {
    MemberDutiesAdapter.CurrentDutyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields means a repeated call fails at the check above
    // instead of clearing a holder twice.
    this.target = null;

    // Nulling each view field lets the row's views be released while the holder object itself may
    // still be referenced.
    target.container = null;
    target.header = null;
    target.eventTypeIndicator = null;
    target.teamName = null;
    target.teamPhoto = null;
    target.quantityBig = null;
    target.quantity = null;
    target.unit = null;
    target.dutyTransferBtn = null;
    target.dutyName = null;
    target.dutyTime = null;
    target.dutyLocation = null;
    target.dutyLocationGroup = null;
    target.transferRequestStatus = null;
    target.pendingRequestIndicator = null;
    target.transferRequestControls = null;
    target.transferRequestAccept = null;
    target.transferRequestDecline = null;
  }
}

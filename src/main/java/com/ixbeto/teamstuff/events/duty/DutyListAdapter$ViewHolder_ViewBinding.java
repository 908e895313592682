/*
 * Binds the three views of a DutyListAdapter row to its ViewHolder fields and clears them again.
 * The constructor finds each view by id under the row view and passes the field name for error
 * messages. unbind nulls those fields and the stored holder, so a second unbind throws
 * IllegalStateException.
 */
package com.ixbeto.teamstuff.events.duty;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.image.ProfilePhotoView;

public class DutyListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DutyListAdapter.ViewHolder holder;

  public DutyListAdapter$ViewHolder_ViewBinding(DutyListAdapter.ViewHolder holder, View source) {
    this.holder = holder;

    // The ids match the @BindView annotations on the ViewHolder: about_player holds the duty name
    // and player_name holds the assignee.
    holder.dutyName = Utils.findRequiredViewAsType(source, R.id.about_player, "field 'dutyName'", TRTextView.class);
    holder.dutyAssignee = Utils.findRequiredViewAsType(source, R.id.player_name, "field 'dutyAssignee'", TRTextView.class);
    holder.dutyAssigneeImage = Utils.findRequiredViewAsType(source, R.id.image_loader, "field 'dutyAssigneeImage'", ProfilePhotoView.class);
  }

  @Override
  public void unbind() {
    DutyListAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.dutyName = null;
    holder.dutyAssignee = null;
    holder.dutyAssigneeImage = null;
  }
}

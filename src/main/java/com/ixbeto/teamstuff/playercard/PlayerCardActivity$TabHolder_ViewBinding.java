/*
 * Binds the four view fields of PlayerCardActivity.TabHolder and releases them again. The
 * constructor looks each field up by id inside the given source view and casts it to the required
 * type. unbind then nulls the same fields and drops the target, so each binding can be undone
 * once.
 */
package com.ixbeto.teamstuff.playercard;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.image.ProfileDrawee;

public final class PlayerCardActivity$TabHolder_ViewBinding implements Unbinder {
  private PlayerCardActivity.TabHolder target;

  public PlayerCardActivity$TabHolder_ViewBinding(PlayerCardActivity.TabHolder target, View source) {
    this.target = target;

    target.photoView = Utils.findRequiredViewAsType(source, R.id.profile_photo, "field 'photoView'", ProfileDrawee.class);
    target.photoSubtext = Utils.findRequiredViewAsType(source, R.id.profile_name, "field 'photoSubtext'", TextView.class);
    target.photoBubble = Utils.findRequiredViewAsType(source, R.id.profile_bubble, "field 'photoBubble'", TextView.class);
    target.memberNumber = Utils.findRequiredViewAsType(source, R.id.memberNumber, "field 'memberNumber'", TextView.class);
  }

  @Override
  public void unbind() {
    PlayerCardActivity.TabHolder target = this.target;
    // A second unbind finds the target already null and throws rather than clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photoView = null;
    target.photoSubtext = null;
    target.photoBubble = null;
    target.memberNumber = null;
  }
}

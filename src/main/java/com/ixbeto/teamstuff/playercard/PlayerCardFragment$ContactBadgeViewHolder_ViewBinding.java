/*
 * Binds the nine view fields of a PlayerCardFragment.ContactBadgeViewHolder to views under a
 * source view, and clears them on unbind. The constructor resolves each id and casts it to the
 * field's declared type. unbind() sets the same nine fields back to null in the same order. The
 * target reference is the only state, and it also records whether unbinding has happened, so
 * unbind must run at most once.
 */
package com.ixbeto.teamstuff.playercard;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.RevealLayoutView;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.image.ProfileDrawee;

public final class PlayerCardFragment$ContactBadgeViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind(); after that it stays null for good.
   */
  private PlayerCardFragment.ContactBadgeViewHolder target;

  public PlayerCardFragment$ContactBadgeViewHolder_ViewBinding(PlayerCardFragment.ContactBadgeViewHolder target,
      View source) {
    this.target = target;

    // Every lookup is required, so a layout missing any of these ids, or holding a different view
    // type there, fails when the binding is built rather than later on use. memberBadge is read
    // from the profile_bubble id.
    target.revealContactLayout = Utils.findRequiredViewAsType(source, R.id.reveal_layout_view, "field 'revealContactLayout'", RevealLayoutView.class);
    target.memberContactPhoto = Utils.findRequiredViewAsType(source, R.id.member_contact_photo, "field 'memberContactPhoto'", ProfileDrawee.class);
    target.memberName = Utils.findRequiredViewAsType(source, R.id.member_name, "field 'memberName'", TextView.class);
    target.memberPosition = Utils.findRequiredViewAsType(source, R.id.member_position, "field 'memberPosition'", TextView.class);
    target.contactLabel = Utils.findRequiredViewAsType(source, R.id.contact_label, "field 'contactLabel'", TRTextView.class);
    target.memberContactCall = Utils.findRequiredViewAsType(source, R.id.member_contact_call, "field 'memberContactCall'", TextView.class);
    target.memberContactText = Utils.findRequiredViewAsType(source, R.id.member_contact_text, "field 'memberContactText'", TextView.class);
    target.memberContactEmail = Utils.findRequiredViewAsType(source, R.id.member_contact_email, "field 'memberContactEmail'", TextView.class);
    target.memberBadge = Utils.findRequiredViewAsType(source, R.id.profile_bubble, "field 'memberBadge'", TextView.class);
  }

  @Override
  public void unbind() {
    PlayerCardFragment.ContactBadgeViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second unbind() throws instead of running against a holder
    // that is already cleared.
    this.target = null;

    // Drops each view reference that the constructor assigned, leaving the holder with no views
    // once unbound.
    target.revealContactLayout = null;
    target.memberContactPhoto = null;
    target.memberName = null;
    target.memberPosition = null;
    target.contactLabel = null;
    target.memberContactCall = null;
    target.memberContactText = null;
    target.memberContactEmail = null;
    target.memberBadge = null;
  }
}

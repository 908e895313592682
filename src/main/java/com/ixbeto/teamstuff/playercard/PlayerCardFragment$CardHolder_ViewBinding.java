/*
 * Binds the seven view fields of a PlayerCardFragment.CardHolder to child views of a card layout,
 * and later clears them. The constructor finds each view by resource id under the source view and
 * casts it to the field's type. unbind() nulls the same fields. It may run only once per binding,
 * because a second call throws.
 */
package com.ixbeto.teamstuff.playercard;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.RevealLayoutView;
import com.ixbeto.teamstuff.ui.TRTextView;

public final class PlayerCardFragment$CardHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound holder until unbind() runs; a null value means the bindings were already
   * cleared.
   */
  private PlayerCardFragment.CardHolder target;

  public PlayerCardFragment$CardHolder_ViewBinding(PlayerCardFragment.CardHolder target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of the wrong type fails here, and the quoted
    // field description is what the error reports.
    target.cardContentView = Utils.findRequiredViewAsType(source, R.id.card_content, "field 'cardContentView'", FrameLayout.class);
    target.memberType = Utils.findRequiredViewAsType(source, R.id.member_type, "field 'memberType'", TextView.class);
    target.memberNumberSwitcher = Utils.findRequiredViewAsType(source, R.id.member_number_switcher, "field 'memberNumberSwitcher'", ViewSwitcher.class);
    target.memberNumber = Utils.findRequiredViewAsType(source, R.id.member_number, "field 'memberNumber'", TRTextView.class);
    target.memberNumberEditText = Utils.findRequiredViewAsType(source, R.id.member_number_input, "field 'memberNumberEditText'", EditText.class);
    target.memberRelationsLayout = Utils.findRequiredViewAsType(source, R.id.member_relations, "field 'memberRelationsLayout'", LinearLayout.class);
    target.revealContactLayout = Utils.findRequiredViewAsType(source, R.id.reveal_layout_view, "field 'revealContactLayout'", RevealLayoutView.class);
  }

  @Override
  public void unbind() {
    PlayerCardFragment.CardHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields are cleared makes any repeated unbind() fail at the check
    // above instead of touching the holder again.
    this.target = null;

    // Clearing every field that the constructor set stops the holder from keeping references to
    // the card's views after unbinding.
    target.cardContentView = null;
    target.memberType = null;
    target.memberNumberSwitcher = null;
    target.memberNumber = null;
    target.memberNumberEditText = null;
    target.memberRelationsLayout = null;
    target.revealContactLayout = null;
  }
}

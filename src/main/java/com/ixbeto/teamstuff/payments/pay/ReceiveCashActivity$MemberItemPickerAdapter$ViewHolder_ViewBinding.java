/*
 * Resolves the three views of one member circle in the picker from an inflated item view and
 * stores them in the holder's fields, then releases them again on unbind. The constructor must run
 * before the fields are read, and unbind may be called only once.
 */
package com.ixbeto.teamstuff.payments.pay;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.image.ProfileDrawee;

public class ReceiveCashActivity$MemberItemPickerAdapter$ViewHolder_ViewBinding implements Unbinder
{
	private ReceiveCashActivity.MemberItemPickerAdapter.ViewHolder target;

	public ReceiveCashActivity$MemberItemPickerAdapter$ViewHolder_ViewBinding(ReceiveCashActivity.MemberItemPickerAdapter.ViewHolder target,
			View source)
	{
		this.target = target;

		target.photoView = Utils.findRequiredViewAsType(source, R.id.photo_view, "field 'photoView'", ProfileDrawee.class);
		target.photoSubtext = Utils.findRequiredViewAsType(source, R.id.photo_text, "field 'photoSubtext'", TextView.class);
		target.photoExtraSubtext = Utils.findRequiredViewAsType(source, R.id.profile_value, "field 'photoExtraSubtext'", TextView.class);
	}

	@Override
	public void unbind()
	{
		ReceiveCashActivity.MemberItemPickerAdapter.ViewHolder target = this.target;
		// Clearing target before the fields makes a second unbind fail here instead of nulling the
		// holder twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.photoView = null;
		target.photoSubtext = null;
		target.photoExtraSubtext = null;
	}
}

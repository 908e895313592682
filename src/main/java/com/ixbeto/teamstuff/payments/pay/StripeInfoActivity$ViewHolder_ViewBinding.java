/*
 * Binds the info screen's content group, info icon and footer image from a root view into its
 * holder, and clears them on unbind. A missing id or a wrong view type makes construction fail,
 * and a second unbind call throws because target is cleared first.
 */
package com.ixbeto.teamstuff.payments.pay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixbeto.teamstuff.R;

public class StripeInfoActivity$ViewHolder_ViewBinding implements Unbinder
{
	private StripeInfoActivity.ViewHolder target;

	public StripeInfoActivity$ViewHolder_ViewBinding(StripeInfoActivity.ViewHolder target, View source)
	{
		this.target = target;

		target.infoGroup = Utils.findRequiredViewAsType(source, R.id.content, "field 'infoGroup'", ViewGroup.class);
		target.infoIcon = Utils.findRequiredViewAsType(source, R.id.info, "field 'infoIcon'", ImageView.class);
		target.stripeFooter = Utils.findRequiredViewAsType(source, R.id.footer, "field 'stripeFooter'", ImageView.class);
	}

	@Override
	public void unbind()
	{
		StripeInfoActivity.ViewHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.infoGroup = null;
		target.infoIcon = null;
		target.stripeFooter = null;
	}
}

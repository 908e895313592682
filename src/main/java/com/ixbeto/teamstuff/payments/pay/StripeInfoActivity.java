/*
 * Shows an information panel that animates in from the info icon and fades out on return. Creation
 * paints the window background, inflates the layout and binds the views; on API 21 and above the
 * enter transition is postponed until the first pre-draw pass, when the laid-out bounds are
 * available. Tapping the info icon navigates back, and tapping the footer opens an external web
 * page in a browser.
 */
package com.ixbeto.teamstuff.payments.pay;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TeamstuffMenuActivity;
import com.ixbeto.teamstuff.animation.transition.ChangeBoundsTransition;
import com.ixbeto.teamstuff.util.ActivityNavigator;

public class StripeInfoActivity extends TeamstuffMenuActivity
{
	private ViewHolder viewHolder;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// trick to remove side menu
		menuAvailable = false;
		super.onCreate(savedInstanceState);
		// The window background is painted dark gray behind the layout.
		getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.teamstuff_darkgray));
		setContentView(R.layout.activity_stripe_info);
		setupViews();
	}

	private void setupViews()
	{
		View content = findViewById(R.id.content_view);
		viewHolder = new ViewHolder(content);

		setupEnterTransition();

		viewHolder.infoIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivityNavigator.navigateBack(StripeInfoActivity.this);
			}
		});

		viewHolder.stripeFooter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// ACTION_VIEW with a web address lets the system pick a browser to handle it.
				Intent browserintent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://stripe.com"));
				startActivity(browserintent);
			}
		});
	}

	@TargetApi(21)
	private void setupEnterTransition()
	{
		if (Build.VERSION.SDK_INT >= 21) {
			// Postponing keeps the window from starting its transition before the views below have
			// been measured.
			postponeEnterTransition();
			if (Build.VERSION.SDK_INT >= 21) {
				// the enter transition is built once the views have been laid out
				viewHolder.rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
				{
					@Override
					public boolean onPreDraw()
					{
						// Bounds are known once the first pre-draw arrives, so the transition
						// built here can use the icon's real position.
						getWindow().setEnterTransition(createEnterTransition(viewHolder.infoIcon));
						startPostponedEnterTransition();
						// Removing the listener makes this run only once; returning true lets the
						// frame draw.
						viewHolder.rootView.getViewTreeObserver().removeOnPreDrawListener(this);
						return true;
					}
				});
			}
		}
	}

	@TargetApi(21)
	private void setupReturnTransition()
	{
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setReturnTransition(createReturnTransition(viewHolder.infoIcon));
		}
	}

	@Override
	public void finishAfterTransition()
	{
		// The fade-out is installed on the window right before the base class runs the return
		// animation.
		setupReturnTransition();
		super.finishAfterTransition();
	}

	@TargetApi(21)
	private Transition createEnterTransition(View child)
	{
		TransitionSet set = new TransitionSet();
		// The root view's bounds change, built with the info icon as its child argument, while the
		// footer fades in; both last the platform's long animation time.
		ChangeBoundsTransition changeBounds = new ChangeBoundsTransition(child);
		changeBounds.addTarget(viewHolder.rootView);
		set.addTransition(changeBounds);

		Fade fadeIn = new Fade();
		fadeIn.addTarget(viewHolder.stripeFooter);
		set.addTransition(fadeIn);
		set.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
		return set;
	}

	@TargetApi(21)
	private Transition createReturnTransition(View child)
	{
		TransitionSet set = new TransitionSet();
		Fade fadeOut = new Fade();
		// Only the root view fades out on return; the child argument is not used.
		fadeOut.addTarget(viewHolder.rootView);
		set.addTransition(fadeOut);
		set.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
		return set;
	}

	/**
	 * Holds the info icon, content group and footer found under content_view; rootView anchors the
	 * pre-draw listener and both transitions.
	 */
	protected static class ViewHolder
	{
		View rootView;
		@BindView(R.id.info)
		ImageView infoIcon;
		@BindView(R.id.content)
		ViewGroup infoGroup;
		@BindView(R.id.footer)
		ImageView stripeFooter;

		public ViewHolder(View rootView)
		{
			this.rootView = rootView;
			ButterKnife.bind(this, rootView);
		}
	}
}

/*
 * Drives a RecyclerView list of a member's duties in bands: an optional signup button at the top,
 * the current duties, then the past duties, with any other position handed to the base history
 * adapter. Callers load data through setCurrentAndSignupDuties and setHistoricDuties;
 * getItemViewType picks a holder type per position, onCreateViewHolder inflates it, and
 * onBindViewHolder routes it to a bind method that fills views and wires clicks to the
 * DutyActionListener. The position overrides at the bottom all derive from the same list sizes and
 * must stay consistent with each other. Current-duty rows change look by time until start and by
 * transfer state, and each bind resets what a recycled holder may still show.
 */
package com.ixbeto.teamstuff.duties;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.Duty;
import com.ixbeto.teamstuff.model.data.Event;
import com.ixbeto.teamstuff.model.ui.EventKt;
import com.ixbeto.teamstuff.ui.RecyclerView.BoundViewHolder;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.adapter.HistoricRecyclerAdapter;
import com.ixbeto.teamstuff.ui.image.ProfilePhotoView;
import com.ixbeto.teamstuff.util.DateFormatter;
import com.ixbeto.teamstuff.util.Preferences;
import com.ixbeto.teamstuff.util.ViewHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MemberDutiesAdapter extends HistoricRecyclerAdapter {
	
	/**
	 * Receives the clicks from the rows; the same object is also passed to the base adapter as its
	 * HistoryListener.
	 */
	private DutyActionListener listener;
	/**
	 * The three lists are held by reference as the setters receive them; row positions are
	 * computed from their sizes at the moment of each call.
	 */
	private ArrayList<Duty> currentDuties;
	private ArrayList<Duty> signupDuties;
	private ArrayList<Duty> historicDuties;
	
	/**
	 * Each callback except onSignupClicked passes the duty and the current-duty holder the click
	 * came from.
	 */
	public interface DutyActionListener extends HistoricRecyclerAdapter.HistoryListener {
		
		void onDutyClicked(Duty duty, CurrentDutyViewHolder holder);
		
		void onSignupClicked();
		
		void onTransferRequested(Duty duty, CurrentDutyViewHolder holder);
		
		void onTransferAccepted(Duty duty, CurrentDutyViewHolder holder);
		
		void onTransferDeclined(Duty duty, CurrentDutyViewHolder holder);
	}
	
	public MemberDutiesAdapter(DutyActionListener listener) {
		super(listener);
		this.listener = listener;
		currentDuties = new ArrayList<>();
		signupDuties = new ArrayList<>();
		historicDuties = new ArrayList<>();
	}
	
	/**
	 * Stores both lists as given; signupDuties must not be null because hasSignupDuties calls
	 * isEmpty on it. A null or empty current list sets the base expanded flag to true, and
	 * emptyEnabled is switched on every time.
	 */
	public void setCurrentAndSignupDuties(ArrayList<Duty> currentDuties, ArrayList<Duty> signupDuties) {
		this.currentDuties = currentDuties;
		this.signupDuties = signupDuties;
		
		if (currentDuties == null || currentDuties.isEmpty()) expanded = true;
		emptyEnabled = true;
	}
	
	/**
	 * A null or empty history list sets expanded back to false, and loadingEnabled is switched on
	 * every time. getDataCount and isDataPosition call size on this list, so it must not be null
	 * when the list is laid out.
	 */
	public void setHistoricDuties(ArrayList<Duty> historicDuties) {
		this.historicDuties = historicDuties;
		
		if (historicDuties == null || historicDuties.isEmpty()) expanded = false;
		loadingEnabled = true;
	}
	
	@Override
	public int getItemViewType(int position) {
		// A non-negative type from the base adapter takes precedence
		int viewType = 2;
		// Example with signup duties, 2 current and 3 past duties, and the base returning
		// negatives: position 0 gives 1, positions 1 and 2 give 2, 4 to 6 give 3, and position 3
		// falls through to the default 2.
		if (super.getItemViewType(position) >= 0) viewType = super.getItemViewType(position);
		else if (position == getSignupHeaderPosition()) viewType = 1;
		else if (isDataPosition(position)) viewType = 3;
		else if (isHeaderPosition(position)) viewType = 2;
		return viewType;
	}
	
	/**
	 * Returns -1 when there is no signup header, a value no adapter position matches, so the
	 * comparisons against it simply fail.
	 */
	private int getSignupHeaderPosition() {
		return (!isEmptyState() && hasSignupDuties()) ? 0 : -1;
	}
	
	private boolean hasSignupDuties() {
		return !signupDuties.isEmpty();
	}
	
	/**
	 * Types 1 to 3 are this adapter's own rows; 100, 101 and 102 inflate the empty-duties layout,
	 * the history footer and the history header, which reuses the
	 * item_manage_payment_header_history layout. Any other type yields a null holder.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		switch (viewType) {
			case 1:
				holder = DutySignupHeaderViewHolder.create(parent);
				break;
			
			case 2:
				holder = CurrentDutyViewHolder.create(parent);
				break;
			
			case 3:
				holder = HistoricDutyViewHolder.create(parent);
				break;
			
			case 100:
				holder = BoundViewHolder.create(parent, R.layout.item_empty_duties);
				break;
			
			case 101:
				holder = HistoricRecyclerAdapter.HistoryFooterViewHolder.create(parent);
				break;
			
			case 102:
				holder = HistoricRecyclerAdapter.HistoryHeaderViewHolder.create(parent,
						R.layout.item_manage_payment_header_history);
				break;
			
			default:
				holder = null;
				break;
		}
		return holder;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
		// Top margin for the first item when the list isn't in its empty state
		boolean isBannerItem = pos == 0 && !isEmptyState();
		// The cast holds because RecyclerView's layout params extend MarginLayoutParams; the
		// margin is written into the existing params and they are set back so the view requests a
		// new layout.
		if (isBannerItem) {
			Resources res = holder.itemView.getResources();
			int verticalMargin = res.getDimensionPixelSize(R.dimen.list_padding);
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)holder.itemView.getLayoutParams();
			layoutParams.topMargin = verticalMargin;
			holder.itemView.setLayoutParams(holder.itemView.getLayoutParams());
		}
		
		// The casts depend on getItemViewType having given these positions types 2, 3 and 1, so
		// the range checks here must match the ones used there.
		if (isHeaderPosition(pos)) bindCurrentDuty(pos, (CurrentDutyViewHolder)holder);
		else if (isDataPosition(pos)) bindHistoricDuty(pos, (HistoricDutyViewHolder)holder);
		else if (pos == getSignupHeaderPosition()) bindSignupHeader((DutySignupHeaderViewHolder)holder);
		else super.onBindViewHolder(holder, pos);
	}
	
	/**
	 * toItemIndex maps the position into historicDuties, e.g. position 4 with a header count of 3
	 * gives index 0. The row background must be a GradientDrawable for the cast; its 1dp light
	 * grey stroke is set on every bind.
	 */
	private void bindHistoricDuty(int pos, HistoricDutyViewHolder holder) {
		Duty duty = historicDuties.get(toItemIndex(pos));
		
		GradientDrawable cardBackground = (GradientDrawable)holder.itemView.getBackground();
		int bgStrokeWidth = ViewHelpers.dpToPx(1);
		int bgStrokeColor = holder.itemView.getResources().getColor(R.color.background_grey_light);
		cardBackground.setStroke(bgStrokeWidth, bgStrokeColor);
		
		holder.dutyName.setText(duty.name);
		if (!TextUtils.isEmpty(duty.event.getLocationName())) {
			holder.dutyLocation.setVisibility(View.VISIBLE);
			holder.dutyLocation.setText(duty.event.getLocationName());
		} else holder.dutyLocation.setVisibility(View.GONE);
		
		// A game shows home, away or nothing; a training shows the training label. Any other
		// type hides the indicator.
		if (duty.event.getEventType() == Event.GAME) {
			if (duty.event.isHomeGame()) {
				holder.eventTypeIndicator.setText(R.string.home_short);
				holder.eventTypeIndicator.setVisibility(View.VISIBLE);
			} else if (duty.event.isAwayGame()) {
				holder.eventTypeIndicator.setText(R.string.away_short);
				holder.eventTypeIndicator.setVisibility(View.VISIBLE);
			} else {
				holder.eventTypeIndicator.setVisibility(View.GONE);
			}
		} else if (duty.event.getEventType() == Event.TRAINING) {
			holder.eventTypeIndicator.setText(R.string.training_short);
			holder.eventTypeIndicator.setVisibility(View.VISIBLE);
		} else holder.eventTypeIndicator.setVisibility(View.GONE);
		
		// Shows the event's date with its year but no time of day, formatted for the device
		// locale.
		int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
		holder.dutyDate.setText(DateUtils.formatDateTime(holder.itemView.getContext(), duty.event.getDateAndTime().getTime(), flags));
		
		holder.teamName.setText(duty.team.name);
		holder.teamPhoto.setImageSource(duty.team);
	}
	
	/**
	 * toAdapterPosition only removes the signup header row, so with a signup header position 1
	 * reads the first current duty.
	 */
	private void bindCurrentDuty(int pos, final CurrentDutyViewHolder holder) {
		final Duty duty = currentDuties.get(toAdapterPosition(pos));
		
		// Reset to dark grey on every bind because a recycled holder may still carry the medium
		// grey that the pending-transfer branch of bindTransferState sets.
		ViewHelpers.setBackgroundKeepPadding(holder.header, R.drawable.bg_darkgray_rounded_top);
		
		holder.dutyName.setText(duty.name);
		holder.teamName.setText(duty.team.name);
		holder.teamPhoto.setImageSource(duty.team);
		if (!TextUtils.isEmpty(duty.event.getLocationName())) {
			holder.dutyLocationGroup.setVisibility(View.VISIBLE);
			holder.dutyLocation.setText(duty.event.getLocationName());
		} else holder.dutyLocationGroup.setVisibility(View.GONE);
		
		// Games get white text with a green background for home or a red one for away; training
		// gets the grey background.
		if (duty.event.getEventType() == Event.GAME) {
			holder.eventTypeIndicator.setTextColor(holder.itemView.getContext().getResources()
					.getColor(R.color.white));
			if (duty.event.isHomeGame()) {
				holder.eventTypeIndicator.setVisibility(View.VISIBLE);
				holder.eventTypeIndicator.setText(R.string.home_short);
				holder.eventTypeIndicator.setBackgroundResource(R.drawable.rounded_green);
			} else if (duty.event.isAwayGame()) {
				holder.eventTypeIndicator.setVisibility(View.VISIBLE);
				holder.eventTypeIndicator.setText(R.string.away_short);
				holder.eventTypeIndicator.setBackgroundResource(R.drawable.circle_red);
			} else {
				holder.eventTypeIndicator.setVisibility(View.GONE);
			}
		} else if (duty.event.getEventType() == Event.TRAINING) {
			holder.eventTypeIndicator.setVisibility(View.VISIBLE);
			holder.eventTypeIndicator.setText(R.string.training_short);
			holder.eventTypeIndicator.setBackgroundResource(R.drawable.circle_grey);
		} else holder.eventTypeIndicator.setVisibility(View.GONE);
		
		holder.dutyTime.setText(EventKt.formatInternationalTime(duty.event, DateFormat.getTimeFormat(holder.dutyTime.getContext())));
		
		// What the right side shows depends on now against the event's start and end: before the
		// start a countdown or the date, between start and end the green now text, after the end
		// the red finished text.
		long dutyStart = duty.event.getDateAndTime().getTime();
		long dutyEnd = EventKt.internationalEndTime(duty.event).getTime();
		long now = new Date().getTime();
		// Reset to black first because bindCountdown paints these orange and holders are reused
		// across rows.
		holder.unit.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.black));
		holder.quantity.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.black));
		if (now < dutyStart) {
			long millisUntilDuty = dutyStart - now;
			// The countdown applies within two hours, 7,200,000 ms: an event 90 minutes away,
			// 5,400,000 ms, gets a countdown, while one three hours away gets the date parts.
			if (millisUntilDuty <= TimeUnit.HOURS.toMillis(2)) holder.bindCountdown(millisUntilDuty);
			else holder.bindFloatingDateParts(EventKt.getFloatingDateParts(duty.event));
		} else if (now < dutyEnd) {
			holder.quantityBig.setVisibility(View.GONE);
			holder.quantity.setVisibility(View.VISIBLE);
			holder.unit.setVisibility(View.GONE);
			SpannableString nowText = new SpannableString(holder.eventTypeIndicator.getLang().getString(R.string.now));
			nowText.setSpan(new ForegroundColorSpan(holder.itemView.getContext().getResources()
					.getColor(R.color.teamstuff_green)), 0, nowText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.quantity.setText(nowText);
		} else {
			holder.quantityBig.setVisibility(View.GONE);
			// INVISIBLE keeps the quantity's space in the layout while the finished text is placed
			// in the unit view.
			holder.quantity.setVisibility(View.INVISIBLE);
			holder.unit.setVisibility(View.VISIBLE);
			SpannableString pastText = new SpannableString(holder.eventTypeIndicator.getLang().getString(R.string.finished));
			pastText.setSpan(new ForegroundColorSpan(holder.itemView.getContext().getResources()
					.getColor(R.color.teamstuff_red)), 0, pastText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.unit.setText(pastText);
		}
		
		// This handler is set before bindTransferState, whose no-transfer branch replaces it, so a
		// container click then reports onTransferRequested instead of onDutyClicked; only rows
		// with a pending transfer keep onDutyClicked. Keep this order if either listener changes.
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDutyClicked(duty, holder);
			}
		});
		
		// Accept and decline listeners are set on every bind, even when the transfer controls stay
		// hidden.
		holder.transferRequestAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onTransferAccepted(duty, holder);
			}
		});
		
		holder.transferRequestDecline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onTransferDeclined(duty, holder);
			}
		});
		
		if (duty.hasPendingTransfer()) bindTransferState(holder, duty, duty.getPendingTransfer());
		else bindTransferState(holder, duty, null);
	}
	
	/**
	 * transfer is null when the duty has no pending transfer. The null branch restores the light
	 * grey border and the transfer button and hides all request views; the other branch uses a
	 * medium grey border and chooses its views by whether any of the signed-in user's profile ids
	 * is the transfer's target.
	 */
	private void bindTransferState(final CurrentDutyViewHolder holder, final Duty duty, Duty.DutyTransfer transfer) {
		Context ctx = holder.itemView.getContext();
		if (transfer == null) {
			// Normal border state
			GradientDrawable cardBackground = (GradientDrawable)holder.itemView.getBackground();
			int bgStrokeWidth = ViewHelpers.dpToPx(1);
			int bgStrokeColor = holder.itemView.getResources().getColor(R.color.background_grey_light);
			cardBackground.setStroke(bgStrokeWidth, bgStrokeColor);
			holder.transferRequestControls.setVisibility(View.GONE);
			holder.transferRequestStatus.setVisibility(View.GONE);
			holder.pendingRequestIndicator.setVisibility(View.GONE);
			holder.dutyTransferBtn.setVisibility(View.VISIBLE);
			holder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onTransferRequested(duty, holder);
				}
			});
		} else {
			// Pending transfer state
			GradientDrawable cardBackground = (GradientDrawable)holder.itemView.getBackground();
			int bgStrokeWidth = ViewHelpers.dpToPx(1);
			int bgStrokeColor = holder.itemView.getResources().getColor(R.color.background_grey_med);
			cardBackground.setStroke(bgStrokeWidth, bgStrokeColor);
			
			// If this member is the target of the transfer request, show different controls
			if (duty.hasPendingTransferForMembers(Preferences.getInstance(ctx).getCredentials().getAllProfileIds())) {
				holder.pendingRequestIndicator.setVisibility(View.GONE);
				holder.dutyTransferBtn.setVisibility(View.GONE);
				holder.transferRequestStatus.setVisibility(View.VISIBLE);
				holder.transferRequestStatus.setText(R.string.duty_transfer_request);
				holder.transferRequestStatus.setTextColor(ctx.getResources().getColor(R.color.teamstuff_orange));
				ViewHelpers.setBackgroundKeepPadding(holder.transferRequestStatus, R.drawable.bg_white_rounded_borderless);
				holder.transferRequestControls.setVisibility(View.VISIBLE);
				// The accept label is the accept-from text, a space, then the sender's name as
				// resolved for this duty's team.
				holder.transferRequestAccept.setText(String.format("%s %s", holder.transferRequestAccept
						.getLang().getString(R.string.accept_duty_from_1), transfer.fromMember.getTeamNameOrNameOrNickname(duty.team.id)));
			} else {
				holder.transferRequestControls.setVisibility(View.GONE);
				holder.dutyTransferBtn.setVisibility(View.GONE);
				holder.pendingRequestIndicator.setVisibility(View.VISIBLE);
				// Joins four parts with single spaces: the pending text, the recipient's name for
				// this team, the lowercased on string, and the transfer's creation date with year
				// and abbreviated month.
				holder.pendingRequestIndicator.setText(String.format("%s %s %s %s",
						holder.pendingRequestIndicator.getLang().getString(R.string.duty_transfer_request_pending_1),
						transfer.toMember.getTeamNameOrNameOrNickname(duty.team.id),
						holder.pendingRequestIndicator.getLang().getString(R.string.on).toLowerCase(),
						DateUtils.formatDateTime(holder.itemView.getContext(), transfer.
								createdAt.getTime(), DateUtils.FORMAT_SHOW_DATE |
								DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH)));
				holder.transferRequestStatus.setVisibility(View.VISIBLE);
				holder.transferRequestStatus.setText(R.string.duty_transfer_pending);
				ViewHelpers.setBackgroundKeepPadding(holder.transferRequestStatus, R.drawable.bg_lightgray_rounded);
				holder.transferRequestStatus.setTextColor(ctx.getResources().getColor(R.color.background_grey_med));
				
				// Match the colors to the border
				ViewHelpers.setBackgroundKeepPadding(holder.header, R.drawable.bg_medgray_rounded_top);
			}
		}
	}
	
	/**
	 * Only wires the button to onSignupClicked; nothing else in this row changes per bind.
	 */
	private void bindSignupHeader(DutySignupHeaderViewHolder holder) {
		holder.btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSignupClicked();
			}
		});
	}
	
	/**
	 * Index into currentDuties: subtracts one for the signup header whenever signupDuties is not
	 * empty.
	 */
	@Override
	protected int toAdapterPosition(int pos) {
		return pos - (hasSignupDuties() ? 1 : 0);
	}
	
	/**
	 * Index into historicDuties: skips the header rows plus one more row between them and the
	 * history, so with 3 header rows position 4 maps to index 0.
	 */
	@Override
	protected int toItemIndex(int pos) {
		return pos - getHeaderCount() - 1;
	}
	
	/**
	 * Counts the signup header when signupDuties is not empty plus one row per current duty, e.g.
	 * 1 + 2 = 3.
	 */
	@Override
	protected int getHeaderCount() {
		return currentDuties.size() + (hasSignupDuties() ? 1 : 0);
	}
	
	@Override
	protected int getDataCount() {
		return historicDuties.size();
	}
	
	/**
	 * In the empty state the footer sits at position 0; otherwise -1 matches no position.
	 */
	@Override
	protected int getFooterPosition() {
		return isEmptyState() ? 0 : -1;
	}
	
	/**
	 * Current duties occupy the range from start up to start plus their count, where start is 1
	 * with a signup header and 0 without; with a header and 2 duties that is positions 1 and 2.
	 * False for every position in the empty state.
	 */
	@Override
	protected boolean isHeaderPosition(int pos) {
		if (isEmptyState()) return false;
		int start = hasSignupDuties() ? 1 : 0;
		int end = start + currentDuties.size();
		return pos >= start && pos < end;
	}
	
	/**
	 * History starts one row after the header rows; with a header count of 3 and 3 past duties it
	 * covers positions 4 to 6.
	 */
	@Override
	protected boolean isDataPosition(int pos) {
		if (isEmptyState()) return false;
		int start = getHeaderCount() + 1;
		int end = start + historicDuties.size();
		return pos >= start && pos < end;
	}
	
	/**
	 * Fields are package-private so the binding class in this package can assign them;
	 * ButterKnife.bind fills them in the constructor, and create inflates item_historic_duty
	 * without attaching it, leaving that to the RecyclerView.
	 */
	protected static class HistoricDutyViewHolder extends RecyclerView.ViewHolder {
		
		@BindView(R.id.container) ViewGroup container;
		@BindView(R.id.duty_team_name) TextView teamName;
		@BindView(R.id.duty_name) TextView dutyName;
		@BindView(R.id.duty_date) TextView dutyDate;
		@BindView(R.id.duty_location) TextView dutyLocation;
		@BindView(R.id.duty_event_indicator) TRTextView eventTypeIndicator;
		@BindView(R.id.team_photo) ProfilePhotoView teamPhoto;
		
		public HistoricDutyViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
		
		public static HistoricDutyViewHolder create(ViewGroup parent) {
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_historic_duty, parent, false);
			return new HistoricDutyViewHolder(v);
		}
	}
	
	/**
	 * Holds each view a current-duty row can show; the bind methods toggle visibility per time and
	 * transfer state instead of inflating different layouts.
	 */
	protected static class CurrentDutyViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.container) ViewGroup container;
		@BindView(R.id.header) ViewGroup header;
		@BindView(R.id.duty_event_indicator) TRTextView eventTypeIndicator;
		@BindView(R.id.duty_team_name) TextView teamName;
		@BindView(R.id.team_photo) ProfilePhotoView teamPhoto;
		@BindView(R.id.quantity_big) TextView quantityBig;
		@BindView(R.id.quantity) TextView quantity;
		@BindView(R.id.unit) TextView unit;
		@BindView(R.id.duty_transfer) TRTextView dutyTransferBtn;
		@BindView(R.id.duty_name) TextView dutyName;
		@BindView(R.id.duty_time) TextView dutyTime;
		@BindView(R.id.duty_location) TextView dutyLocation;
		@BindView(R.id.duty_location_group) LinearLayout dutyLocationGroup;
		@BindView(R.id.transfer_request_status) TRTextView transferRequestStatus;
		@BindView(R.id.pending_request_indicator) TRTextView pendingRequestIndicator;
		@BindView(R.id.duty_request_controls) ViewGroup transferRequestControls;
		@BindView(R.id.success_btn) TRTextView transferRequestAccept;
		@BindView(R.id.cancel_btn) TRTextView transferRequestDecline;
		
		public CurrentDutyViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
		
		public static CurrentDutyViewHolder create(ViewGroup parent) {
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_upcoming_duty, parent, false);
			return new CurrentDutyViewHolder(v);
		}
		
		/**
		 * Splits the time into whole hours and the leftover minutes plus one, rolling 60 minutes
		 * into the next hour: 5,400,000 ms gives 1 and :31 with the hour unit; 7,170,000 ms gives
		 * 1 and 60, which becomes 2 and :0. Under an hour the hours view is hidden, and exactly
		 * 600,000 ms shows 11 minutes.
		 */
		private void bindCountdown(long millisUntilDuty) {
			long hours = millisUntilDuty / TimeUnit.HOURS.toMillis(1);
			long minutes = (millisUntilDuty - (hours * TimeUnit.HOURS.toMillis(1))) / TimeUnit.MINUTES.toMillis(1);
			minutes += 1; // Round up a minute instead of down
			if (minutes == 60) {
				hours += 1;
				minutes = 0;
			}
			
			unit.setVisibility(View.VISIBLE);
			quantity.setVisibility(View.VISIBLE);
			unit.setTextColor(itemView.getContext().getResources().getColor(R.color.teamstuff_orange));
			quantity.setTextColor(itemView.getContext().getResources().getColor(R.color.teamstuff_orange));
			
			String separator;
			if (hours > 0) {
				quantityBig.setVisibility(View.VISIBLE);
				quantityBig.setText(String.valueOf(hours));
				quantityBig.setTextColor(itemView.getContext().getResources().getColor(R.color.teamstuff_orange));
				unit.setText(hours == 1 ? R.string.hour : R.string.hours);
				separator = ":";
			} else {
				quantityBig.setVisibility(View.GONE);
				unit.setText(minutes == 1 ? R.string.minute : R.string.minutes);
				separator = "";
			}
			String value = separator + String.valueOf(minutes);
			quantity.setText(value);
		}
		
		/**
		 * Puts the date value in quantity and a day-month label in unit; with a three-letter day
		 * and month, bold covers characters 0 to 3 and the out-of-focus color covers 3 to 7, the
		 * space plus the month.
		 */
		private void bindFloatingDateParts(DateFormatter.DateParts dateParts) {
			quantityBig.setVisibility(View.GONE);
			unit.setVisibility(View.VISIBLE);
			quantity.setVisibility(View.VISIBLE);
			quantity.setText(dateParts.date);
			
			// The first word is bold and the second one is out of focus color
			String unitText = String.format("%s %s", dateParts.day, dateParts.month);
			SpannableString spannableString = new SpannableString(unitText);
			spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, dateParts.day.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new ForegroundColorSpan(itemView.getContext().getResources().getColor(R.color
					.out_of_focus_text)), dateParts.day.length(), dateParts.day.length() + dateParts.month.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			unit.setText(spannableString);
		}
	}
	
	/**
	 * Row with a single signup button; its click is wired in bindSignupHeader on every bind.
	 */
	protected static class DutySignupHeaderViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.btn) TRTextView btn;
		
		public DutySignupHeaderViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
		
		public static DutySignupHeaderViewHolder create(ViewGroup parent) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.duty_signup_header_button, parent, false);
			return new DutySignupHeaderViewHolder(v);
		}
	}
}

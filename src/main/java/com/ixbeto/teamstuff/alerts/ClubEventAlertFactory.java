/*
 * Builds the list row for one club event: name, club, season, the first member invitation's sender
 * and date, and a date block chosen by the current time. An ongoing event gets the current-event
 * background and a now label. One starting within two hours gets an AlertCountdownTimer whose
 * ticks call back into updateCountdown with the row, and any other event shows date, day and
 * month. The row's timer is kept in its countdownLayout tag, so rebinding a recycled row cancels
 * it first. Tapping RSVP or the row opens the matching club event screen.
 */
package com.ixbeto.teamstuff.alerts;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.events.clubs.ClubEventActivity;
import com.ixbeto.teamstuff.events.clubs.RsvpClubEventActivity;
import com.ixbeto.teamstuff.model.data.ClubEvent;
import com.ixbeto.teamstuff.model.ui.EventKt;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.util.ActivityNavigator;
import com.ixbeto.teamstuff.util.DateFormatter;

public class ClubEventAlertFactory extends AlertViewFactory<ClubEvent> implements AlertCountdownTimer.CountdownListener {
	/**
	 * Every instance returns this same key, so any club event row may be recycled for another club
	 * event.
	 */
	static protected String TAG = "ClubEventAlertViewFactory";
	/**
	 * Holds only the timer most recently started by this instance; each row's own timer lives in
	 * its countdownLayout tag.
	 */
	public AlertCountdownTimer countdownTimer;

  public ClubEventAlertFactory(FragmentActivity activity) {
    super(activity);
  }

  @Override
    public View createView(int position, AlertItem<ClubEvent> item, View convertView) {
        final ClubEvent clubEvent = item.alert;

        final View v = (convertView == null) ? View.inflate(getActivity(), R.layout.alert_club_event, null) : convertView;
        
        final TextView eventName = (TextView)v.findViewById(R.id.eventName);
        TextView eventClubName = (TextView)v.findViewById(R.id.eventClubName);
        TextView eventDescription = (TextView)v.findViewById(R.id.eventDescription);
        TRTextView rsvpText = (TRTextView)v.findViewById(R.id.rsvp);
        TRTextView invitationSentText = (TRTextView)v.findViewById(R.id.invitationText);

        eventName.setText(clubEvent.getName());
        eventClubName.setText(clubEvent.getClub().name);
        eventDescription.setText( clubEvent.getSeason() != null  ? clubEvent.getSeason().name : "" );
        
        // Only the first member invitation is shown: the sender's nickname plus its createdAt as
        // an abbreviated date.
        if( clubEvent.getMemberInvitations() != null && !clubEvent.getMemberInvitations().isEmpty()){
        	invitationSentText.setText(translator.getString(R.string.invitation_sent_by, clubEvent.getMemberInvitations().get(0).getByMember().nickname, 
                	DateUtils.formatDateTime(v.getContext(), (long)clubEvent.getMemberInvitations().get(0).getCreatedAt().getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE)));
        } else {
        	// Cleared so that a recycled row drops the previous event's invitation text.
        	invitationSentText.setText("");
        }
        
        ViewSwitcher switcher = (ViewSwitcher)v.findViewById(R.id.dateSwitcher);
        TRTextView date;
        TRTextView day;
        TRTextView month;

        long currentTime = System.currentTimeMillis();
        TRTextView now = (TRTextView)v.findViewById(R.id.now);
        now.setVisibility(View.GONE);
        // Stops the timer a recycled row was running for its previous event; left running, it
        // would keep writing that event's countdown into this row.
        Object previousTimer = v.getTag(R.id.countdownLayout);
        if (previousTimer instanceof AlertCountdownTimer) {
        	((AlertCountdownTimer) previousTimer).cancel();
        	v.setTag(R.id.countdownLayout, null);
        }
        // Ongoing means the start is before now and the end is at or after now. Example: start
        // 10:00, end 12:00, now 11:00 shows now on the current-event background.
        if( currentTime > EventKt.internationalTime(clubEvent).getTime() && currentTime <= EventKt.internationalEndTime(clubEvent).getTime()){
        	switcher.setDisplayedChild(1);
            v.findViewById(R.id.countdownLayout).setBackgroundResource(R.drawable.current_event_background);
        	now.setVisibility(View.VISIBLE);
        } else if( currentTime + DateUtils.HOUR_IN_MILLIS * 2 > EventKt.internationalTime(clubEvent).getTime() && currentTime <= EventKt.internationalTime(clubEvent).getTime() ){
        	switcher.setDisplayedChild(1);
            v.findViewById(R.id.countdownLayout).setBackgroundResource(R.drawable.upcoming_event_background);
            long startTime = clubEvent.getDateAndTime().getTime();
            // The length is measured to getDateAndTime rather than the internationalTime used in
            // the branch tests; for a 10:30 start at 9:00 it is 5,400,000 ms.
            long countdownTime = startTime - currentTime; 
            // Ticks each second and reports back to this factory's updateCountdown with this row,
            // so the timer writes into the row it was started for.
            countdownTimer = new AlertCountdownTimer(countdownTime, 1000, this, v);
            v.setTag(R.id.countdownLayout, countdownTimer);
            countdownTimer.start();        	
        }else{
        	date = (TRTextView)v.findViewById(R.id.date);
        	day = (TRTextView)v.findViewById(R.id.day);
        	month = (TRTextView)v.findViewById(R.id.month);

        	switcher.setDisplayedChild(0);
        	DateFormatter.DateParts dateParts = EventKt.getFloatingDateParts(clubEvent);
        	date.setText(dateParts.date);
        	day.setText(dateParts.day);
        	month.setText(dateParts.month);
        }
        
        // Listeners are set on every bind, so a recycled row opens the event it now shows; both
        // screens get the club id and the event id.
        rsvpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, RsvpClubEventActivity.class);
                intent.putExtra(RsvpClubEventActivity.RsvpClubEventExtras.getClubIdKey(), clubEvent.getClub().id);
                intent.putExtra(RsvpClubEventActivity.RsvpClubEventExtras.getEventIdKey(), clubEvent.getId());
                ActivityNavigator.startActivity(activity, intent);
            }
        });
        
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ClubEventActivity.class);
                intent.putExtra(ClubEventActivity.ClubEventExtras.getClubIdKey(), clubEvent.getClub().id);
                intent.putExtra(ClubEventActivity.ClubEventExtras.getEventIdKey(), clubEvent.getId());
                ActivityNavigator.startActivity(activity, intent);
            }
        });
        
        return v;
    }

    @Override
    public void updateCountdown(View view, long hoursLeft, long minutesLeft) {
      LinearLayout countdownLayout = (LinearLayout)view.findViewById(R.id.countdownLayout);
      LinearLayout countdownHourLayout = (LinearLayout)view.findViewById(R.id.countdownHourLayout);

      TRTextView hours = (TRTextView)view.findViewById(R.id.hoursValue);
      TRTextView minutes = (TRTextView)view.findViewById(R.id.minutesValue);
      TRTextView minutesText = (TRTextView)view.findViewById(R.id.minutesText);
      TRTextView now = (TRTextView)view.findViewById(R.id.now);

      if(hoursLeft > 0 ){
    	  countdownHourLayout.setVisibility(View.VISIBLE);
    	  hours.setText(String.valueOf(hoursLeft));
    	  hours.setVisibility(View.VISIBLE);
      }else{
    	  countdownHourLayout.setVisibility(View.GONE);
      }
      if(minutesLeft > 0){
    	  minutesText.setVisibility(View.VISIBLE);
    	  minutes.setText(String.valueOf(minutesLeft));
    	  minutes.setVisibility(View.VISIBLE);
      } else {
    	  minutes.setVisibility(View.GONE);
    	  minutesText.setVisibility(View.GONE);
      }
      if(hoursLeft == 0 && minutesLeft == 0){
    	  countdownLayout.setBackgroundResource(R.drawable.current_event_background);
    	  now.setVisibility(View.VISIBLE);
      }
    }
    
    @Override
    public Object getViewType() {
        return TAG;
    }

}

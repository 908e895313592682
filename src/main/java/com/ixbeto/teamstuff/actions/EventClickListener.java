package com.ixbeto.teamstuff.actions;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.events.EventActivity;
import com.ixbeto.teamstuff.events.clubs.ClubEventActivity;
import com.ixbeto.teamstuff.model.data.ClubEvent;
import com.ixbeto.teamstuff.model.data.Event;

public class EventClickListener implements View.OnClickListener {

    protected final Activity activity;
    protected Event event;

    public EventClickListener(Activity activity, Event event) {
        this.activity = activity;
        this.event = event;
    }

    public void onClick(View v) {
        // Either a ClubEvent instance or a club event type opens the club screen, which needs
        // getClub() to be non-null. Both screens use the same request code, and byes open nothing.
        if (event instanceof ClubEvent || event.getEventType() == Event.CLUB_EVENT) {
            // open the club event activity for club events
            Intent intent = new Intent(activity, ClubEventActivity.class);
            intent.putExtra(ClubEventActivity.ClubEventExtras.getClubIdKey(), event.getClub().id);
            intent.putExtra(ClubEventActivity.ClubEventExtras.getEventIdKey(), event.getId());
            activity.startActivityForResult(intent, 6030);
            activity.overridePendingTransition(R.anim.activity_in_from_right,
                    R.anim.activity_out_to_left);
        }
        else if (!event.isBye()) {
            // open the event activity for team events
            Intent intent = new Intent(activity, EventActivity.class);
            // Team events get the whole event object plus its ID and the team admin flag.
            intent.putExtra(EventActivity.EventExtras.getEventKey(), event);
            intent.putExtra(EventActivity.EventExtras.getEventIdKey(), event.getId());
            intent.putExtra(EventActivity.EventExtras.getTeamAdminKey(), event.isBeingViewedByTeamAdmin());
            activity.startActivityForResult(intent, 6030);
            activity.overridePendingTransition(R.anim.activity_in_from_right,
                    R.anim.activity_out_to_left);
        }
    }

}

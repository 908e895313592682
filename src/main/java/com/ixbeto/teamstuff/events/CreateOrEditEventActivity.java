/*
 * Hosts CreateOrEditEventFragment to schedule a new game or training or to edit an existing one,
 * and reports the outcome to the caller. onCreate reads a type flag and an optional event, team
 * and date from the intent. It picks a title and builds the fragment from the first of event, team
 * or date that is present. When the fragment reports a save or a delete, the activity sends an
 * analytics hit, refreshes widgets if the event moved into or out of today, invalidates the
 * events, calendar and widget caches, and finishes with RESULT_OK.
 */
package com.ixbeto.teamstuff.events;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TeamstuffMenuActivity;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.model.data.Event;
import com.ixbeto.teamstuff.model.ui.EventKt;
import com.ixbeto.teamstuff.service.HttpCacheService;
import com.ixbeto.teamstuff.util.AnalyticsExtensionsKt;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.ixbeto.teamstuff.widget.TSAdapterWidgetProvider;
import com.google.android.gms.analytics.HitBuilders;

import java.util.Date;

public class CreateOrEditEventActivity
        extends TeamstuffMenuActivity
        implements CreateOrEditEventFragment.EventFormListener {
    /**
     * The event passed in for editing, or null when creating. It is kept to compare against the
     * saved version and to label a delete.
     */
    private Event event;

    // Whether the change moves an event into or out of today
    private boolean isTodayStatusChanged(Event event1, Event event2) {
        boolean flag;
        flag = false;
        // When both events are present, the result is true only when exactly one of them is today.
        // Example: original today and saved for tomorrow gives true; both tomorrow gives false.
        if (event1 != null) {
            Event otherEvent = event2;
            if (otherEvent != null) {
                if (!EventKt.isToday(otherEvent) && EventKt.isToday(event1))
                    return true;
                return EventKt.isToday(otherEvent) && !EventKt.isToday(event1);
            }
        }
        // When only one event is present, as on create or delete, the result is true when that one
        // is today. Both null gives false.
        if (event1 == null) {
            if(event2 != null)
                return EventKt.isToday(event2);
        }
        if(event2 == null) {
            if(event1 != null)
                return EventKt.isToday(event1);
        }
        return flag;
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("CreateOrEditEventFragment");
        getSupportFragmentManager().putFragment(bundle, "CreateOrEditEventFragment", fragment);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out_to_bottom);
    }

    @Override
    public void onCreate(Bundle bundle) {
        menuAvailable = false;
        super.onCreate(bundle);
        setContentView(R.layout.activity_fragment_holder);
        Intent intent = getIntent();
        // Extras are read by literal keys, and a missing flag means a game.
        boolean training = intent.getBooleanExtra("event_type", false);
        Team team = (Team) intent.getParcelableExtra("event_team");
        event = (Event) intent.getParcelableExtra("event_data");
        Date date = (Date) intent.getSerializableExtra("date_data");
        // Example: training true with an event gives schedule_edit_training, and training true
        // without one gives schedule_new_training.
        int title = training ? R.string.schedule_new_training : R.string.schedule_new_game;
        if (event != null)
            title = training ? R.string.schedule_edit_training : R.string.schedule_edit_game;
        setTitle(title);
        if (bundle == null) {
            CreateOrEditEventFragment createoreditfragment;
            // An event to edit wins over a team, and a team wins over a date. With none of them,
            // the plain newInstance is used.
            if (event != null) {
                createoreditfragment = CreateOrEditEventFragment.newInstanceForEvent(event, training);
            } else if (team != null) {
                createoreditfragment = CreateOrEditEventFragment.newInstanceForTeam(training, team);
            } else if (date != null) {
                createoreditfragment = CreateOrEditEventFragment.newInstanceForDate(date, training);
            } else {
                createoreditfragment = CreateOrEditEventFragment.newInstance(training);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.container, createoreditfragment, "CreateOrEditEventFragment").commit();
        } else{
            getSupportFragmentManager().getFragment(bundle, "CreateOrEditEventFragment");
        }
    }

    @Override
    public void onEventDeleted() {
        // Passing null as the new state makes this true exactly when the deleted event was today.
        if (isTodayStatusChanged(event, null))
            TSAdapterWidgetProvider.updateAllWidgets(this);
        HitBuilders.EventBuilder eventBuilder = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Events").setAction("Delete");
        String label;
        // Any type other than GAME is labelled as training.
        if (event.getEventType() == Event.GAME) {
            label = "Game";
        } else {
            label = "Training";
        }
        eventBuilder = eventBuilder.setLabel(label);
        AnalyticsExtensionsKt.sendHitInContext(eventBuilder, this);
        HttpCacheService.invalidateByTag(this, "events");
        HttpCacheService.invalidateByTag(this, "calendar");
        HttpCacheService.invalidateByTag(this, "widget_schedule");
        Intent intent = new Intent();
        // The caller learns of the deletion only through this flag; no event is returned.
        intent.putExtra("event_is_deleted", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onEventSaved(Event event1) {
        // The original event decides the action: null means a new event, giving "Add"; otherwise
        // the action is "Edit".
        HitBuilders.EventBuilder eventBuilder = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Events").setAction(event == null ? "Add" : "Edit");
        String label;
        if (event1.getEventType() == Event.GAME) {
            label = "Game";
        } else {
            label = "Training";
        }
        eventBuilder = eventBuilder.setLabel(label);
        AnalyticsExtensionsKt.sendHitInContext(eventBuilder, this);
        if (isTodayStatusChanged(event, event1))
            TSAdapterWidgetProvider.updateAllWidgets(this);
        HttpCacheService.invalidateByTag(this, "events");
        HttpCacheService.invalidateByTag(this, "calendar");
        HttpCacheService.invalidateByTag(this, "widget_schedule");
        Intent intent = new Intent();
        // The result stores the date as a long millisecond value under "date_data", while the
        // incoming intent reads that key as a Date.
        intent.putExtra("date_data", event1.getDateAndTime().getTime());
        intent.putExtra("event_data", (android.os.Parcelable) event1);
        setResult(RESULT_OK, intent);
        finish();
    }
}

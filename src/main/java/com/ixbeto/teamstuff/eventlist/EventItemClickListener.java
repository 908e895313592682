/*
 * Handles a tap on an event in the list. It first sends a "Today Summary" / "Event Tapped"
 * analytics hit using the fragment's context, then opens a detail screen chosen by the event's
 * type. Games and trainings go to EventActivity with the event id and type as extras. Club events
 * go to ClubEventActivity with club and event ids. Both launches go through ActivityNavigator
 * using the fragment's hosting activity, and each listener is bound to the one event and fragment
 * it was built with.
 */
package com.ixbeto.teamstuff.eventlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import com.ixbeto.teamstuff.events.EventActivity;
import com.ixbeto.teamstuff.events.clubs.ClubEventActivity;
import com.ixbeto.teamstuff.model.data.Event;
import com.ixbeto.teamstuff.util.ActivityNavigator;
import com.ixbeto.teamstuff.util.AnalyticsExtensionsKt;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.google.android.gms.analytics.HitBuilders;

final class EventItemClickListener
  implements View.OnClickListener
{
  /**
   * The event whose type and ids decide which screen opens.
   */
  final Event event;
  /**
   * Supplies both the context for the analytics hit and the activity that starts the detail
   * screen, so it must still be attached when the tap arrives.
   */
  final EventListFragment fragment;
  final LayoutInflater inflater;
  final View view;
  
  @Override
  public final void onClick(View clickedView)
  {
    HitBuilders.EventBuilder eventBuilder = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Today Summary").setAction("Event Tapped");
    Intrinsics.checkExpressionValueIsNotNull(eventBuilder, "AnalyticsService.buildEv…ventActions.EVENT_TAPPED)");
    Context context = this.fragment.getContext();
    // Throws if the fragment has no context, so a tap after detaching stops here, before any hit
    // is sent or any screen is opened.
    Intrinsics.checkExpressionValueIsNotNull(context, "context");
    AnalyticsExtensionsKt.sendHitInContext(eventBuilder, context);
    // Games and trainings share EventActivity and differ only in the type extra. Club events open
    // the club screen, keyed by club id plus event id. Any other type only logs the tap.
    switch (this.event.getEventType())
    {
    case Event.GAME:
    {
      Activity activity = (Activity)this.fragment.getActivity();
      Intent intent = new Intent(this.fragment.getContext(), EventActivity.class);
      // EventActivity reads both extras back with the same keys. The type extra is the event
      // constant itself, for example Event.GAME for a game.
      intent.putExtra(EventActivity.EventExtras.getEventIdKey(), this.event.getId());
      intent.putExtra(EventActivity.EventExtras.getEventTypeKey(), Event.GAME);
      ActivityNavigator.startActivity(activity, intent);
      break;
    }
    case Event.TRAINING:
    {
      Activity activity = (Activity)this.fragment.getActivity();
      Intent intent = new Intent(this.fragment.getContext(), EventActivity.class);
      intent.putExtra(EventActivity.EventExtras.getEventIdKey(), this.event.getId());
      intent.putExtra(EventActivity.EventExtras.getEventTypeKey(), Event.TRAINING);
      ActivityNavigator.startActivity(activity, intent);
      break;
    }
    case Event.CLUB_EVENT:
    {
      Activity activity = (Activity)this.fragment.getActivity();
      Intent intent = new Intent(this.fragment.getContext(), ClubEventActivity.class);
      // A club event must carry a club, since its id is read without a check.
      intent.putExtra(ClubEventActivity.ClubEventExtras.getClubIdKey(), this.event.getClub().id);
      intent.putExtra(ClubEventActivity.ClubEventExtras.getEventIdKey(), this.event.getId());
      ActivityNavigator.startActivity(activity, intent);
      break;
    }
    default:
      break;
    }
  }
  
  EventItemClickListener(Event event, EventListFragment fragment, LayoutInflater inflater, View view)
  {
    this.event = event;
    this.fragment = fragment;
    this.inflater = inflater;
    this.view = view;
  }
}

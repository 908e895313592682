/*
 * Shows one not-yet-complete event as a schedule row: bind fills the date, a title that depends on
 * whether the event is a bye game, another game or training, a time line with location or a
 * cancelled mark, and the delete icon, then routes taps to the listener. Views are looked up and
 * each shown property is set again on every bind, because the same row is reused for different
 * events. The factory inflates item_team_schedule_upcoming_event without attaching it.
 */
package com.ixbeto.teamstuff.teams.schedule;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.data.Event;
import com.ixbeto.teamstuff.model.ui.EventKt;
import com.ixbeto.teamstuff.ui.FontIconView;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

public final class UpcomingEventViewHolder extends RecyclerView.ViewHolder {

    public static final class Factory {
        private Factory() {
        }

        public UpcomingEventViewHolder create(ViewGroup parent) {
            return new UpcomingEventViewHolder(ViewExtensionsKt.inflateView(parent, R.layout.item_team_schedule_upcoming_event, false));
        }
    }

    public static final Factory factory = new Factory();

    public UpcomingEventViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(final Event event, boolean first, boolean last, final ScheduleAdapter.ScheduleListener listener) {
        TextView date = (TextView) itemView.findViewById(R.id.eventDate);
        // The date comes from EventKt.internationalTime and is formatted numerically with the year
        // and abbreviated fields, following the context's locale.
        date.setText(DateUtils.formatDateTime(date.getContext(), EventKt.internationalTime(event).getTime(),
                DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_ABBREV_ALL));

        // A bye game shows the translated bye word in the required-text color; other games show
        // the translated vs word followed by the opposition.
        TRTextView eventName = (TRTextView) itemView.findViewById(R.id.eventName);
        // Each branch sets its own color, because a recycled row keeps the previous one. Events
        // that are neither game nor training show their own name, or nothing if it is blank.
        if (EventKt.isGame(event) && event.isBye()) {
            eventName.setTextColor(eventName.getResources().getColor(R.color.required_text));
            eventName.setText(eventName.getLang().getString(R.string.bye, new Object[0]));
        }
        else if (EventKt.isGame(event)) {
            eventName.setTextColor(eventName.getResources().getColorStateList(R.color.link_text_selector));
            eventName.setText(eventName.getLang().getString(R.string.vs, new Object[0]) + ' ' + event.getOpposition());
        }
        else if (EventKt.isTraining(event)) {
            eventName.setTextColor(eventName.getResources().getColorStateList(R.color.link_text_selector));
            eventName.setText(TeamstuffUtilsKt.ifNotBlank(event.getName(), eventName.getLang().getString(R.string.training, new Object[0])));
        }
        else {
            eventName.setTextColor(eventName.getResources().getColorStateList(R.color.link_text_selector));
            eventName.setText(TeamstuffUtilsKt.ifNotBlank(event.getName(), ""));
        }

        TRTextView eventTimeLocation = (TRTextView) itemView.findViewById(R.id.eventTimeLocation);
        // Byes hide the time line entirely so it takes no space, though its text is still filled
        // in below.
        ViewExtensionsKt.setVisibleOrGone(eventTimeLocation, !event.isBye());
        // A cancelled event shows its time followed by the translated cancelled word, all in caps,
        // and no location.
        if (event.isCancelled()) {
            // DateFormat.getTimeFormat follows the device's 12- or 24-hour setting, so the time
            // matches the user's clock style.
            eventTimeLocation.setText(EventKt.formatFloatingTime(event, android.text.format.DateFormat.getTimeFormat(itemView.getContext())) +
                    " - " + eventTimeLocation.getLang().getString(R.string.cancelled, new Object[0]));
            eventTimeLocation.setAllCaps(true);
        }
        else {
            // "at <location>" is appended only when the location name is non-null and not
            // blank.
            eventTimeLocation.setText(event.getLocationName() == null || kotlin.text.StringsKt.isBlank(event.getLocationName()) ? EventKt.formatFloatingTime(event, android.text.format.DateFormat.getTimeFormat(itemView.getContext())) :
                    EventKt.formatFloatingTime(event, android.text.format.DateFormat.getTimeFormat(itemView.getContext())) + " " +
                            eventTimeLocation.getLang().getString(R.string.at, new Object[0]) + " " + event.getLocationName());
            // A recycled row may still be in caps from a cancelled event
            eventTimeLocation.setAllCaps(false);
        }

        // The delete icon shows only for games that are byes.
        ViewExtensionsKt.setVisibleOrGone((FontIconView) itemView.findViewById(R.id.eventDelete), event.getEventType() == Event.GAME && event.isBye());

        // Replacing the listener on every bind makes a reused row report the event it now shows.
        itemView.setOnClickListener(v -> listener.onEventClicked(event));
    }
}

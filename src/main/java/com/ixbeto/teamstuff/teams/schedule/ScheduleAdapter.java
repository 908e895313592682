/*
 * Turns a list of events into RecyclerView rows: setEvents splits the list into completed games
 * and not-yet-complete events, and the row layout is then derived from those two lists and the
 * showPastEvents flag alone. The position getters compute from the list sizes where the empty
 * placeholder, the past header, the win summary, the past games, the upcoming header and the
 * upcoming events fall. getItemCount, getItemViewType and onBindViewHolder all read the same
 * getters, so the blocks stay in step. Header clicks flip showPastEvents, which rebuilds the list,
 * and the listener is handed to the event rows.
 */
package com.ixbeto.teamstuff.teams.schedule;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.model.data.Event;
import com.ixbeto.teamstuff.ui.FontIconView;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;

import java.util.ArrayList;
import java.util.List;

public final class ScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final class Factory {
        private Factory() {
        }
    }

    public static final Factory factory = new Factory();

    /**
     * Passed on to each past and upcoming event row when it is bound.
     */
    private final ScheduleListener listener;
    private final boolean allowScoreUpdates;

    /**
     * The flags are stored before setEvents builds the lists; showPastEvents starts false, so past
     * rows are laid out as soon as there are completed games.
     */
    public ScheduleAdapter(List<? extends Event> events, ScheduleListener listener, boolean allowScoreUpdates) {
        this.listener = listener;
        this.allowScoreUpdates = allowScoreUpdates;
        setEvents(events);
    }

    /**
     * Returns the list last given to setEvents, including completed events that are not games,
     * which appear in neither row block.
     */
    public List<Event> getEvents() {
        return (List<Event>) events;
    }

    private List<? extends Event> events;
    /**
     * Both derived lists start empty and are replaced only by setEvents; the position getters and
     * binding read them.
     */
    private List<? extends Event> pastEvents = CollectionsKt.emptyList();
    private List<? extends Event> upcomingEvents = CollectionsKt.emptyList();

    /**
     * Each event is checked against the clock at the time of the call, so an event moves from
     * upcoming to past only when setEvents runs again, not while the list is on screen. Completed
     * events that are not games are dropped from the rows, while every not-complete event,
     * whatever its type, goes to upcomingEvents in the order given.
     */
    public void setEvents(List<? extends Event> value) {
        events = value;
        // Past events: completed events of type 0 only
        List<Event> completed = new ArrayList<>();
        for (Event e : value) {
            if (e.isComplete(System.currentTimeMillis())) {
                completed.add(e);
            }
        }
        List<Event> completedGames = new ArrayList<>();
        for (Event e : completed) {
            if (e.getEventType() == Event.GAME) {
                completedGames.add(e);
            }
        }
        pastEvents = CollectionsKt.toList(completedGames);
        List<Event> notCompleted = new ArrayList<>();
        for (Event e : value) {
            if (!e.isComplete(System.currentTimeMillis())) {
                notCompleted.add(e);
            }
        }
        upcomingEvents = CollectionsKt.toList(notCompleted);
        // Every row may shift position, so the whole list is rebuilt rather than notifying single
        // items.
        notifyDataSetChanged();
    }

    private boolean showPastEvents;

    /**
     * Notifies only on a real change. Past rows exist only while this is false. The past header's
     * click sets it true while there are upcoming events, and the upcoming header's click sets it
     * back to false.
     */
    public void setShowPastEvents(boolean value) {
        if (value != showPastEvents) {
            showPastEvents = value;
            notifyDataSetChanged();
        }
    }

    /**
     * A result of -1 marks a row that does not exist; no adapter position equals it, so the
     * matching comparison in getItemViewType simply fails.
     */
    public int getEmptyPosition() {
        return pastEvents.isEmpty() && upcomingEvents.isEmpty() ? 0 : -1;
    }

    public int getPastHeaderPosition() {
        return showPastEvents || pastEvents.isEmpty() ? -1 : 0;
    }

    /**
     * Position 1 holds the win summary row; the past games start one after it.
     */
    public int getPastStartPosition() {
        return !showPastEvents && !pastEvents.isEmpty() ? 1 : -1;
    }

    /**
     * With the past block shown and 2 past games, start is 1+1=2 and end is 1+2=3, so the games
     * sit at 2..3. When the block is absent both ends are -1+0, giving -1..-1, which holds no real
     * position.
     */
    public IntRange getPastRange() {
        int start = getPastStartPosition() + (showPastEvents || pastEvents.isEmpty() ? 0 : 1);
        int end = getPastStartPosition() + (showPastEvents || pastEvents.isEmpty() ? 0 : pastEvents.size());
        return new IntRange(start, end);
    }

    /**
     * Follows the last past row: with 2 past games it is 3+1=4, and with no past block it is
     * -1+1=0. With no upcoming events it lands on the last past row, but getItemViewType tests the
     * past range first, so that row stays a past game.
     */
    public int getUpcomingHeaderPosition() {
        return getPastRange().getLast() + (upcomingEvents.isEmpty() ? 0 : 1);
    }

    /**
     * With the header at 4 and 3 upcoming events the range is 5..7; with no upcoming events it
     * collapses onto the header position and adds no rows.
     */
    public IntRange getUpcomingRange() {
        return new IntRange(getUpcomingHeaderPosition() + (upcomingEvents.isEmpty() ? 0 : 1), getUpcomingHeaderPosition() + upcomingEvents.size());
    }

    @Override
    public int getItemCount() {
        // When both lists are empty the placeholder is the one row; otherwise the count is one
        // past the last upcoming position, e.g. 2 past games and 3 upcoming events give 8 rows (0
        // header, 1 summary, 2..3 games, 4 header, 5..7 events).
        return pastEvents.isEmpty() && upcomingEvents.isEmpty() ? 1 : getUpcomingRange().getLast() + 1;
    }

    /**
     * Row kinds returned by getItemViewType; both headers use ScheduleHeaderViewHolder but keep
     * separate types so onBindViewHolder can tell them apart.
     */
    private final static int PAST_HEADER_TYPE = 0;
    private static int WIN_SUMMARY_TYPE = 1;
    private static int UPCOMING_HEADER_TYPE = 3;
    private static int PAST_EVENT_TYPE = 4;
    private static int UPCOMING_EVENT_TYPE = 6;
    private static int EMPTY_TYPE = 7;


    @Override
    public int getItemViewType(int position) {
        // Order matters: the empty row is tested first, and the past range before the upcoming
        // header, since the header position can equal the last past game when there are no
        // upcoming events. A position matching nothing falls back to an upcoming event.
        return position == getEmptyPosition() ? EMPTY_TYPE :
                position == getPastHeaderPosition() ? PAST_HEADER_TYPE :
                        position == getPastStartPosition() ? WIN_SUMMARY_TYPE :
                                getPastRange().contains(position) ? PAST_EVENT_TYPE :
                                        position == getUpcomingHeaderPosition() ? UPCOMING_HEADER_TYPE :
                                                getUpcomingRange().contains(position) ? UPCOMING_EVENT_TYPE :
                                                        UPCOMING_EVENT_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both header types build the same holder; the text each gets is decided at bind time.
        return viewType == PAST_HEADER_TYPE ? ScheduleHeaderViewHolder.FACTORY.create(parent) :
                viewType == EMPTY_TYPE ? EmptyViewHolder.factory.create(parent) :
                        viewType == WIN_SUMMARY_TYPE ? PastGameHeaderViewHolder.factory.create(parent) :
                                viewType == UPCOMING_HEADER_TYPE ? ScheduleHeaderViewHolder.FACTORY.create(parent) :
                                        viewType == PAST_EVENT_TYPE ? PastGameViewHolder.Companion.create(parent) :
                                                viewType == UPCOMING_EVENT_TYPE ? UpcomingEventViewHolder.factory.create(parent) :
                                                        new UpcomingEventViewHolder(ViewExtensionsKt.inflateView(parent, R.layout.item_message, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The type is recomputed from the position rather than read from the holder, so it
        // reflects the current lists and flag.
        int type = getItemViewType(position);

        if (type == PAST_HEADER_TYPE) {
            ScheduleHeaderViewHolder h = holder instanceof ScheduleHeaderViewHolder ? (ScheduleHeaderViewHolder) holder : null;
            // The title carries the past count. The action label is blank when there are no
            // upcoming events, and the click then leaves the past rows shown, as no upcoming
            // header would be left to bring them back.
            if (h != null)
                h.bindHeader(TranslationManager.getInstance(holder.itemView != null ? holder.itemView.getContext() : null).getString(R.string.past_events, new Object[0]) + " - " + pastEvents.size(), (!upcomingEvents.isEmpty() ? TranslationManager.getInstance(holder.itemView != null ? holder.itemView.getContext() : null).getString(R.string.hide_past_events, new Object[0]) : ""), new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        setShowPastEvents(!upcomingEvents.isEmpty());
                    }
                });
        } else if (type == WIN_SUMMARY_TYPE) {
            // Wins are counted over the past games only: the icon and the count are hidden while
            // there are none, and the count text is the number of wins, e.g. 3 past games with 2
            // wins show 2.
            if (holder != null && holder.itemView != null) {
                FontIconView winIcon = (FontIconView) holder.itemView.findViewById(R.id.winIcon);
                if (winIcon != null) {
                    boolean anyWin = false;
                    for (Event event : pastEvents) {
                        if (event.isWin()) {
                            anyWin = true;
                            break;
                        }
                    }
                    ViewExtensionsKt.setVisibleOrInvisible(winIcon, anyWin);
                }
            }

            if (holder != null && holder.itemView != null) {
                TextView winCount = (TextView) holder.itemView.findViewById(R.id.winCount);
                if (winCount != null) {
                    boolean anyWin = false;
                    for (Event event : pastEvents) {
                        if (event.isWin()) {
                            anyWin = true;
                            break;
                        }
                    }
                    ViewExtensionsKt.setVisibleOrInvisible(winCount, anyWin);
                }
            }

            if (holder != null && holder.itemView != null) {
                TextView winCount = (TextView) holder.itemView.findViewById(R.id.winCount);
                if (winCount != null) {
                    int wins = 0;
                    for (Event event : pastEvents) {
                        if (event.isWin()) {
                            wins++;
                        }
                    }
                    winCount.setText(String.valueOf(wins));
                }
            }
        } else if (type == UPCOMING_HEADER_TYPE) {
            // The action label, with the past count, appears only while showPastEvents is true,
            // that is while the past rows are absent; clicking the header sets the flag false so
            // they come back.
            ScheduleHeaderViewHolder h = holder instanceof ScheduleHeaderViewHolder ? (ScheduleHeaderViewHolder) holder : null;
            if (h != null)
                h.bindHeader(TranslationManager.getInstance(holder.itemView != null ? holder.itemView.getContext()
                        : null).getString(R.string.upcoming_events, new Object[0]) + " - " + upcomingEvents.size(), (showPastEvents ? TranslationManager
                        .getInstance(holder.itemView != null ? holder.itemView.getContext()
                                : null).getString(R.string.show_past_events, new Object[0]) + " - " + pastEvents.size() : ""), new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        setShowPastEvents(false);
                    }
                });
        } else if (type == PAST_EVENT_TYPE) {
            // The index into pastEvents is the offset from the range start: with games at 2..3,
            // position 3 gives index 1 and is flagged as last.
            PastGameViewHolder h = holder instanceof PastGameViewHolder ? (PastGameViewHolder) holder : null;
            // Past rows also receive allowScoreUpdates; upcoming rows do not.
            if (h != null)
                h.bind(pastEvents.get(position - ((Number) getPastRange().getStart()).intValue()), position == ((Number) getPastRange().getStart()).intValue(), position == getPastRange().getLast(), listener, allowScoreUpdates);
        } else if (type == UPCOMING_EVENT_TYPE) {
            UpcomingEventViewHolder h = holder instanceof UpcomingEventViewHolder ? (UpcomingEventViewHolder) holder : null;
            // Same offset rule as past rows: with upcoming events at 5..7, position 5 binds index
            // 0 and is flagged as first.
            if (h != null)
                h.bind(upcomingEvents.get(position - ((Number) getUpcomingRange().getStart()).intValue()), position == ((Number) getUpcomingRange().getStart()).intValue(), position == getUpcomingRange().getLast(), listener);
        }
    }

    /**
     * Implemented by the host; UpcomingEventViewHolder calls onEventClicked when its row is
     * tapped.
     */
    public interface ScheduleListener {
        void onEventClicked(Event event);

        void onEventAction(Event event);
    }
}

/*
 * An adapter for an event detail list. Rows are laid out as one sticky header (a map banner or a
 * score view), one info row, one attendance row per member roster entry, then, only when
 * commenting is allowed, a summary row followed by one row per roster entry that has a non-blank
 * comment. setEvent rebuilds the entry lists and the cached counts and refreshes everything.
 * onRosterEntryChanged, updateComment, updateDuty and setScores change single rows through
 * targeted notify calls. All row positions are derived from the current list sizes, so each list
 * change must come with a matching notify call.
 */
package com.ixbeto.teamstuff.events.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.Duty;
import com.ixbeto.teamstuff.model.RosterEntry;
import com.ixbeto.teamstuff.model.data.Event;
import com.ixbeto.teamstuff.ui.BannerViewHolder;
import com.ixbeto.teamstuff.ui.RecyclerView.StickyHeaderAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EventDetailAdapter extends StickyHeaderAdapter {
    /**
     * Each type is a single low bit, so it cannot collide with the high flag bits that
     * getItemViewType ORs onto the header and info types.
     */
    private final int TYPE_MAP_HEADER = 1 << 1;
    private final int TYPE_HEADER = 1 << 2;
    private final int TYPE_EVENT_INFO = 1 << 3;
    private final int TYPE_ATTENDANCE = 1 << 4;
    private final int TYPE_ATTENDANCE_SUMMARY = 1 << 5;
    private final int TYPE_COMMENT = 1 << 6;

    public interface Listener {
        void onEventEditClicked(Event event);
        void onLocationClicked(Event event);

        void onRosterEntryClicked(RosterEntry entry);
        void onCommentClicked(RosterEntry entry);

        void onDutyChanged(Event event, Duty duty);

        void onRemindClicked(Event event);
        void onComingClicked(Event event);
        void onUnconfirmedClicked(Event event);
        void onNotComingClicked(Event event);
        void onRosteredOffClicked(Event event);
    }

    private final boolean canEdit;
    private final boolean canComment;
    private final boolean isTraining;
    private final FragmentManager fragmentManager;
    private final Listener listener;

    private Event event;
    /**
     * Cached totals shown by the summary row; recomputeCounts refreshes them, and bindItem reads
     * them.
     */
    private int attendingCount;
    private int noResponseCount;
    private int notAttendingCount;
    private int rosteredOffCount;

    private List<RosterEntry> memberEntries = Collections.emptyList();
    private List<RosterEntry> rosterEntries = Collections.emptyList();
    /**
     * A mutable list, because updateComment adds, removes and sorts its entries in place; the
     * other two lists are only read.
     */
    private List<RosterEntry> commentEntries = new ArrayList<>();

    public EventDetailAdapter(Event eventData, boolean _canEdit, boolean _canComment, boolean _isTraining,
                              FragmentManager fm, RecyclerView recycler,
                              Listener listener) {
        super(recycler);

        canEdit = _canEdit;
        canComment = _canComment;
        isTraining = _isTraining;

        fragmentManager = fm;
        this.listener = listener;

        event = eventData;

        // Fills the lists and counts before the first layout; eventData must be non-null, since
        // setEvent calls methods on it.
        setEvent(event);
    }

    public int getHeaderPosition() { return 0; }
    public int getInfoPosition() { return getHeaderPosition() + 1; }
    public int getAttendancePosition() { return getInfoPosition() + 1;  }
    /**
     * With 3 members: header 0, info 1, attendance 2 to 4, summary 5, first comment 6.
     */
    public int getSummaryPosition() { return getAttendancePosition() + getMemberCount(); }
    public int getCommentHeaderPosition() { return getSummaryPosition() + 1; }

    public int getMemberCount() { return memberEntries.size(); }
    public int getCommentCount() { return commentEntries.size(); }

    /**
     * Converts between adapter positions and list indexes, for example position 3 is member index
     * 1 when attendance starts at 2.
     */
    public int toMemberIndex(int adapterPos) { return adapterPos - getAttendancePosition();  }
    public int toMemberPosition(int index) { return getAttendancePosition() + index; }
    public int toCommentIndex(int adapterPos) { return adapterPos - getCommentHeaderPosition(); }
    public int toCommentPosition(int index) { return getCommentHeaderPosition() + index; }

    // true for null, empty or whitespace-only text
    private static boolean isBlank(CharSequence text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            // Both checks are needed because a no-break space counts as a space char but not as
            // whitespace, so a comment of only such spaces still counts as blank.
            if (!Character.isWhitespace(ch) && !Character.isSpaceChar(ch)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Attendance rows come from the member entries, but comments are taken from all roster entries
     * and kept in roster order; null lists become empty so counts and positions stay valid.
     */
    public void setEvent(Event event) {
        this.event = event;
        List<RosterEntry> entries;
        entries = event.getRosterEntries();
        rosterEntries = null != entries ? entries : Collections.emptyList();
        entries = event.getMemberRosterEntries();
        memberEntries = null != entries ? entries : Collections.emptyList();
        List<RosterEntry> withComments = new ArrayList<>();
        for (RosterEntry entry : rosterEntries) {
            if (!isBlank(entry.comment)) {
                withComments.add(entry);
            }
        }
        commentEntries = withComments;

        recomputeCounts();
        notifyDataSetChanged();
    }

    /**
     * Counts come from all roster entries, not just the member rows, and each category is tallied
     * in its own pass, so an entry is counted once in each category whose check it passes.
     */
    public void recomputeCounts() {
        int attending = 0;
        for (RosterEntry entry : rosterEntries) {
            if (entry.isAttending()) {
                attending++;
            }
        }
        attendingCount = attending;
        int notAttending = 0;
        for (RosterEntry entry : rosterEntries) {
            if (entry.isNotAttending()) {
                notAttending++;
            }
        }
        notAttendingCount = notAttending;
        int noResponse = 0;
        for (RosterEntry entry : rosterEntries) {
            if (entry.isNoResponse()) {
                noResponse++;
            }
        }
        noResponseCount = noResponse;
        int rosteredOff = 0;
        for (RosterEntry entry : rosterEntries) {
            if (entry.isRosteredOff()) {
                rosteredOff++;
            }
        }
        rosteredOffCount = rosteredOff;
    }

    /**
     * The duty is matched by id, with two null ids counting as a match. Only its transfers are
     * copied into the event's own duty object. The info row is refreshed even when no duty
     * matches. duty must be non-null.
     */
    public void updateDuty(Duty duty) {
        Duty dutyObj = null;
        for (Duty each : event.getMemberDuties()) {
            if (each.id == null ? duty.id == null : each.id.equals(duty.id)) {
                dutyObj = each;
                break;
            }
        }
        if (null != dutyObj) {
            dutyObj.dutyTransfers = duty.dutyTransfers;
        }

        notifyItemChanged(getInfoPosition());
    }

    public void setScores(String our, String their) {
        event.setOurScore(our);
        event.setTheirScore(their);
        // Scores are shown in the header, which is always at position 0.
        notifyItemChanged(getHeaderPosition());
    }

    public void onRosterEntryChanged(RosterEntry entry) {
        // contains and indexOf rely on RosterEntry equality; only member entries change the counts
        // and the attendance rows, but the comment list is checked for every entry.
        if (memberEntries.contains(entry)) {
            recomputeCounts();
            notifyItemChanged(toMemberPosition(memberEntries.indexOf(entry)));
            notifyItemChanged(getSummaryPosition());
        }
        updateComment(entry);
    }

    /**
     * Handles four cases by id match and comment text: a cleared comment removes its row, a blank
     * comment with no row does nothing, an existing row gets the new text, and a new comment is
     * inserted in nickname order.
     */
    public void updateComment(RosterEntry entry) {
        int index = -1;
        for (int i = 0; i < commentEntries.size(); ++i) {
            RosterEntry _entry = commentEntries.get(i);
            if (_entry.id == null ? entry.id == null : _entry.id.equals(entry.id)) {
                index = i;
                break;
            }
        }
        // Taken before the list changes, this is the last comment row; with a summary at 5 and 2
        // comments it is 7, and with no comments it falls back to the summary row at 5.
        int commentHeaderPosition = toCommentPosition(getCommentCount() - 1);
        if (isBlank(entry.comment) && index >= 0) {
            notifyItemRemoved(toCommentPosition(index));
            notifyItemChanged(commentHeaderPosition);
            commentEntries.remove(index);
            return;
        }
        if (isBlank(entry.comment)) {
            return;
        }
        if (index >= 0) {
            // The stored entry may be a different object from the argument, so only its text is
            // copied over.
            commentEntries.get(index).comment = entry.comment;
            notifyItemChanged(toCommentPosition(index));
            return;
        }
        commentEntries.add(entry);
        List<RosterEntry> entries = commentEntries;
        if (entries.size() > 1) {
            // The entry is appended and then sorted, so the notified position is its sorted index.
            // Sorting may also move the comments kept in roster order, so every comment row is
            // bound again.
            Collections.sort(entries, new NicknameComparator());
        }
        notifyItemInserted(toCommentPosition(commentEntries.indexOf(entry)));
        notifyItemRangeChanged(toCommentPosition(0), commentEntries.size());
        notifyItemChanged(commentHeaderPosition);
    }

    /**
     * The checks run in order: the header first, then info and summary, and anything past the
     * summary is a comment; only the member rows fall through to attendance.
     */
    @Override
    public int getItemViewType(int position) {
        // the high bits are flags read by StickyHeaderAdapter
        if (position == getHeaderPosition() && (canEdit || isTraining)) {
            return TYPE_MAP_HEADER | 0x40000000;
        }
        if (position == getHeaderPosition()) {
            return TYPE_HEADER | 0x40000000;
        }
        if (position == getInfoPosition()) {
            // Setting the sign bit makes this value negative as an int.
            return 0x80000000 | TYPE_EVENT_INFO;
        }
        if (position == getSummaryPosition()) {
            return TYPE_ATTENDANCE_SUMMARY;
        }
        if (position >= getCommentHeaderPosition()) {
            return TYPE_COMMENT;
        }
        return TYPE_ATTENDANCE;
    }

    @Override
    public StickyHeaderViewHolder createHeader(ViewGroup parent, StickyHeaderAdapter adapter, int viewType) {
        switch (viewType) {
            case TYPE_MAP_HEADER:
                BannerViewHolder.BannerInfo info = new BannerViewHolder.BannerInfo(
                        event.getLocationName(),
                        event.getLocationDetails(),
                        event.getAddress(),
                        event.getLocationData());
                return new BannerViewHolder(
                        Collections.emptyList(),
                        info, fragmentManager,
                        BannerViewHolder.FACTORY.create(parent),
                        isTraining ? R.drawable.ic_map_pin_training : R.drawable.ic_map_pin_game
                );

            case TYPE_HEADER:
            default:
                return new ScoreViewHolder(ScoreViewHolder.Companion.createScoreView(parent));
        }
    }

    @Override
    public void bindHeader(StickyHeaderViewHolder header, StickyHeaderAdapter adapter) {
        // Uses the same condition as getItemViewType, and the instanceof checks skip a holder of
        // the other kind.
        if (canEdit || isTraining) {
            if (header instanceof BannerViewHolder) {
                ((BannerViewHolder) header).bind();
            }
        } else {
            if (header instanceof ScoreViewHolder) {
                ((ScoreViewHolder) header).bindScore(event, canComment, listener);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder createItem(ViewGroup parent, StickyHeaderAdapter adapter, int viewType) {
        if (viewType == TYPE_EVENT_INFO) {
            return EventViewHolder.EventHolderFactory.create(parent, R.layout.item_event_info_view);
        }
        if (viewType == TYPE_ATTENDANCE) {
            return AttendanceViewHolder.AttendanceHolderFactory.create(parent, R.layout.item_event_info_attendance);
        }
        if (viewType == TYPE_ATTENDANCE_SUMMARY) {
            return AttendanceSummaryHolder.FACTORY.create(parent, R.layout.item_event_info_attendance_summary);
        }
        if (viewType == TYPE_COMMENT) {
            return CommentViewHolder.CommentHolderFactory.create(parent, R.layout.item_event_info_comment);
        }
        // Unknown view types produce no holder.
        return null;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Banners release their resources before the base class handles recycling.
        if (holder instanceof BannerViewHolder) {
            ((BannerViewHolder) holder).recycle();
        }
        super.onViewRecycled(holder);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder itemHolder, StickyHeaderAdapter adapter, int rawPosition) {
        if (itemHolder instanceof EventViewHolder) {
            ((EventViewHolder) itemHolder).bind(event, canEdit, listener);
        } else if (itemHolder instanceof AttendanceViewHolder) {
            // The first and last flags mark the edge rows of the attendance block; with 3 members
            // starting at 2, position 2 is first and position 4 is last.
            RosterEntry entry = event.getMemberRosterEntries().get(toMemberIndex(rawPosition));
            ((AttendanceViewHolder) itemHolder).bind(entry,
                    event.getDateAndTime().getTime(), event.getTeam().id,
                    rawPosition == getAttendancePosition(),
                    rawPosition == getAttendancePosition() + memberEntries.size() - 1,
                    listener);
        } else if (itemHolder instanceof AttendanceSummaryHolder) {
            ((AttendanceSummaryHolder) itemHolder).bind(
                    event, attendingCount, noResponseCount, notAttendingCount, rosteredOffCount, getCommentCount() > 0, listener
            );
        } else if (itemHolder instanceof CommentViewHolder) {
            ((CommentViewHolder) itemHolder).bind(
                    commentEntries.get(toCommentIndex(rawPosition)),
                    toCommentIndex(rawPosition) == getCommentCount() - 1
            );
        }
    }

    @Override
    public int getItemCount() {
        // For example, with 3 members, 2 comments and commenting allowed: 1 + 1 + 3 + 1 + 2 = 8
        // rows; without commenting the summary and comment rows are left out, giving 5.
        return 1 + 1 + getMemberCount() + (canComment ? 1 + getCommentCount() : 0);
    }
}

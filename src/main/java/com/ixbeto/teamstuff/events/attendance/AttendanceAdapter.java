/*
 * Backs the event attendance list. Roster entries are split into attending, no-response,
 * not-attending and rostered-off buckets, then laid out as a summary row at position 0 followed by
 * each non-empty bucket as a subheader plus its rows, in that order. Every position query is
 * computed on demand from the bucket sizes, and each section's start is derived from the previous
 * one, so setEntries is the only place the layout changes and it refreshes the whole list.
 * getItemViewType picks summary, subheader or row, and onBindViewHolder feeds each holder its
 * counts, its entry or its bucket, plus the shared listener.
 */
package com.ixbeto.teamstuff.events.attendance;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.RosterEntry;
import com.ixbeto.teamstuff.model.data.Event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public final class AttendanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor leaves this at Java's int default of 0, which keeps the summary type
     * distinct from the subheader type 1 and the row type 2.
     */
    private int summaryType;
    private Event event;
    private final AttendanceListener listener;
    private final int subheaderType = 1;
    private final int rowType = 2;
    /**
     * Each bucket starts as an empty list and is replaced by setEntries; an empty bucket
     * contributes neither a subheader nor rows.
     */
    private List<RosterEntry> notAttendingEntries;
    private List<RosterEntry> rosteredOffEntries;
    private List<RosterEntry> noResponseEntries;
    private List<RosterEntry> attendingEntries;
    private List<RosterEntry> allEntries;

    /**
     * The summary row fills position 0, so the first section starts at position 1, and every
     * offset below adds this count.
     */
    public final int getSummaryCount() {
        return 1;
    }

    public final List<RosterEntry> getAttendingEntries() {
        return this.attendingEntries;
    }

    public final List<RosterEntry> getNotAttendingEntries() {
        return this.notAttendingEntries;
    }

    public final List<RosterEntry> getRosteredOffEntries() {
        return this.rosteredOffEntries;
    }

    public final List<RosterEntry> getNoResponseEntries() {
        return this.noResponseEntries;
    }

    /**
     * Buckets the entries with four independent filters that keep input order. An entry matching
     * several predicates shows up in each matching section, and one matching none appears in no
     * section. A full notifyDataSetChanged is used because any change in a bucket size shifts
     * every later position.
     */
    public final void setEntries(List<RosterEntry> value) {
        Intrinsics.checkParameterIsNotNull(value, "value");
        List<RosterEntry> list = value;
        Collection collection = (Collection) new ArrayList();
        for (Object entry : list) {
            if (((RosterEntry) entry).isAttending()) {
                collection.add(entry);
            }
        }
        this.attendingEntries = (List) collection;
        collection = (Collection) new ArrayList();
        for (Object entry : list) {
            if (((RosterEntry) entry).isNotAttending()) {
                collection.add(entry);
            }
        }
        this.notAttendingEntries = (List) collection;
        collection = (Collection) new ArrayList();
        for (Object entry : list) {
            if (((RosterEntry) entry).isRosteredOff()) {
                collection.add(entry);
            }
        }
        this.rosteredOffEntries = (List) collection;
        Collection collection2 = (Collection) new ArrayList();
        for (Object entry : list) {
            if (((RosterEntry) entry).isNoResponse()) {
                collection2.add(entry);
            }
        }
        this.noResponseEntries = (List) collection2;

        this.allEntries = value;
        this.notifyDataSetChanged();
    }

    /**
     * The no-response section follows attending: its subheader comes after the summary, the
     * attending rows and, when attending is non-empty, the attending subheader. For example, 3
     * attending gives 1 + 3 + 1 = 5, and none attending gives 1.
     */
    public final int getNoResponseSectionPosition() {
        int i = 0;
        int position = getSummaryCount() + this.attendingEntries.size();

        if (!this.attendingEntries.isEmpty()) {
            i = 1;
        }
        return position + i;
    }

    /**
     * Uses the same rule one section later. The result is a position even when the section is
     * empty, so callers pair it with an emptiness check.
     */
    public final int getNotAttendingSectionPosition() {
        int i = 0;
        int position = getNoResponseSectionPosition() + this.noResponseEntries.size();

        if (!this.noResponseEntries.isEmpty()) {
            i = 1;
        }
        return position + i;
    }

    /**
     * Rostered-off follows not-attending. With 3 attending, 0 no-response and 2 not-attending,
     * not-attending starts at 5 + 0 + 0 = 5 and rostered-off at 5 + 2 + 1 = 8.
     */
    public final int getRosteredOffSectionPosition() {
        int i = 0;
        int position = getNotAttendingSectionPosition() + this.notAttendingEntries.size();

        if (!this.notAttendingEntries.isEmpty()) {
            i = 1;
        }
        return position + i;
    }

    /**
     * Despite the name, this is true only at one of the four subheader positions; rows and the
     * summary give false, which getItemViewType and the row binding rely on.
     */
    public final boolean isSubheaderOrRow(int adapterPosition) {
        if (isAttendingSubheader(adapterPosition)) {
            return true;
        }
        if (isNotAttendingSubheader(adapterPosition)) {
            return true;
        }
        if (isRosteredOffSubheader(adapterPosition)) {
            return true;
        }
        return isNoResponseSubheader(adapterPosition);
    }

    /**
     * Each subheader test needs a non-empty bucket, because an empty section's computed position
     * equals the next section's start and would otherwise claim that subheader.
     */
    public final boolean isAttendingSubheader(int adapterPosition) {
        if (!this.attendingEntries.isEmpty() && getSummaryCount() == adapterPosition) {
            return true;
        }
        return false;
    }

    public final boolean isNotAttendingSubheader(int adapterPosition) {
        if (!this.notAttendingEntries.isEmpty() && getNotAttendingSectionPosition() == adapterPosition) {
            return true;
        }
        return false;
    }

    public final boolean isRosteredOffSubheader(int adapterPosition) {
        if (!this.rosteredOffEntries.isEmpty() && getRosteredOffSectionPosition() == adapterPosition) {
            return true;
        }
        return false;
    }

    public final boolean isNoResponseSubheader(int adapterPosition) {
        if (!this.noResponseEntries.isEmpty() && getNoResponseSectionPosition() == adapterPosition) {
            return true;
        }
        return false;
    }

    /**
     * A section's last row sits at its subheader position plus its size; with 2 not-attending
     * entries starting at 5, position 7 ends that section.
     */
    public final boolean isLastRowOfSection(int adapterPosition) {
        if (!this.attendingEntries.isEmpty() && getSummaryCount() + this.attendingEntries.size() == adapterPosition) {
            return true;
        }
        if (!this.notAttendingEntries.isEmpty() && getNotAttendingSectionPosition() + this.notAttendingEntries.size() == adapterPosition) {
            return true;
        }
        if (!this.rosteredOffEntries.isEmpty() && getRosteredOffSectionPosition() + this.rosteredOffEntries.size() == adapterPosition) {
            return true;
        }
        return !this.noResponseEntries.isEmpty() && getNoResponseSectionPosition() + this.noResponseEntries.size() == adapterPosition;
    }

    /**
     * A position is a row of a section when it lies after that section's subheader and within size
     * rows of it, and the list index is the offset minus one for the subheader. For example, with
     * not-attending at 5, position 7 gives index 1. The summary, subheader positions and anything
     * past the end yield null.
     */
    public final RosterEntry getEntryAt(int position) {
        if (!this.attendingEntries.isEmpty() && position > getSummaryCount() && position <= getSummaryCount() + this.attendingEntries.size()) {
            return (RosterEntry) this.attendingEntries.get((position - getSummaryCount()) - 1);
        }
        if (!this.notAttendingEntries.isEmpty() && position > getNotAttendingSectionPosition() && position <= getNotAttendingSectionPosition() + this.notAttendingEntries.size()) {
            return (RosterEntry) this.notAttendingEntries.get((position - getNotAttendingSectionPosition()) - 1);
        }
        if (!this.rosteredOffEntries.isEmpty() && position > getRosteredOffSectionPosition() && position <= getRosteredOffSectionPosition() + this.rosteredOffEntries.size()) {
            return (RosterEntry) this.rosteredOffEntries.get((position - getRosteredOffSectionPosition()) - 1);
        }
        if (this.noResponseEntries.isEmpty() || position <= getNoResponseSectionPosition() || position > getNoResponseSectionPosition() + this.noResponseEntries.size()) {
            return null;
        }
        return (RosterEntry) this.noResponseEntries.get((position - getNoResponseSectionPosition()) - 1);
    }

    @Override
    public int getItemCount() {
        // Counts the summary plus, for each non-empty bucket, its rows and one subheader; 3
        // attending, 0 no-response, 2 not-attending and 1 rostered-off give 1 + 4 + 0 + 3 + 2 =
        // 10.
        int i;
        int result = this.attendingEntries.isEmpty() ? 0 : this.attendingEntries.size() + 1;
        result += 1;
        if (this.notAttendingEntries.isEmpty()) {
            i = 0;
        } else {
            i = this.notAttendingEntries.size() + 1;
        }
        result += i;
        if (this.rosteredOffEntries.isEmpty()) {
            i = 0;
        } else {
            i = this.rosteredOffEntries.size() + 1;
        }
        result += i;
        if (!this.noResponseEntries.isEmpty()) {
            i = this.noResponseEntries.size() + 1;
        } else {
            i = 0;
        }
        return result + i;

    }

    @Override
    public int getItemViewType(int adapterPosition) {
        // Position 0 is the summary; any other position is a subheader when a subheader test
        // matches, and a row otherwise.
        if (adapterPosition == 0) {
            return this.summaryType;
        }
        return isSubheaderOrRow(adapterPosition) ? this.subheaderType : this.rowType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == this.summaryType) {
            return AttendanceViewHolder.Companion.create(parent, R.layout.item_event_attendance_summary);
        }
        if (viewType == this.subheaderType) {
            return SubheaderViewHolder.Companion.create(parent, R.layout.item_event_attendance_subheader);
        }
        if (viewType == this.rowType) {
            return RosterEntryViewHolder.ViewHolderFactory.create(parent, R.layout.item_event_attendance_view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        boolean isLastItem = true;
        RosterEntry rosterEntry;
        if (holder instanceof AttendanceViewHolder) {
            ((AttendanceViewHolder) holder).bind(this.attendingEntries.size(), this.noResponseEntries.size(), this.notAttendingEntries.size(), this.rosteredOffEntries.size(), this, this.listener);
        } else if (holder instanceof RosterEntryViewHolder) {
            // Rows receive their entry plus three layout flags: whether a subheader sits directly
            // above (first row of a section), whether the row ends its section, and whether it is
            // the final adapter position.
            RosterEntry emptyEntry;
            RosterEntryViewHolder rosterEntryViewHolder = (RosterEntryViewHolder) holder;
            rosterEntry = getEntryAt(position);
            // A position with no entry binds a fresh blank RosterEntry instead of null.
            if (rosterEntry == null) {
                emptyEntry = new RosterEntry();
            } else {
                emptyEntry = rosterEntry;
            }
            Date dateAndTime = this.event.getDateAndTime();
            // The event's start time goes to every row; this check throws when the event returns
            // no date.
            Intrinsics.checkExpressionValueIsNotNull(dateAndTime, "event.dateAndTime");
            long timeInMillis = dateAndTime.getTime();
            // position - 1 is at least 0 here because rows come after the summary, and a true
            // result marks the first row of its section.
            boolean isSubHeaderAbove = isSubheaderOrRow(position - 1);
            boolean isSectionEnd = isLastRowOfSection(position);
            // isLastItem stays true only for the final position, e.g. position 9 of 10 items.
            if (position != getItemCount() - 1) {
                isLastItem = false;
            }
            rosterEntryViewHolder.bind(emptyEntry, timeInMillis, isSubHeaderAbove, isSectionEnd, isLastItem);
        } else if (holder instanceof SubheaderViewHolder) {
            SubheaderViewHolder subheaderViewHolder = (SubheaderViewHolder) holder;

            List<RosterEntry> list;
            // The section is chosen with the same predicates that placed the subheader; no match
            // falls back to kotlin.collections.CollectionsKt.emptyList().
            if (isAttendingSubheader(position)) {
                list = this.attendingEntries;
            } else if (isNoResponseSubheader(position)) {
                list = this.noResponseEntries;
            } else if (isNotAttendingSubheader(position)) {
                list = this.notAttendingEntries;
            } else if (isRosteredOffSubheader(position)) {
                list = this.rosteredOffEntries;
            } else {
                list = kotlin.collections.CollectionsKt.emptyList();
            }
            List<RosterEntry> list2 = list;
            // Remind is shown only on the no-response subheader, only to a team admin, and only
            // when kotlin.collections.CollectionsKt.any holds for noResponseEntries.
            boolean remindVisible = isNoResponseSubheader(position) && this.event.isBeingViewedByTeamAdmin() && kotlin.collections.CollectionsKt.any((Iterable) this.noResponseEntries);
            subheaderViewHolder.bindSubheader(list2, remindVisible, isAttendingSubheader(position), isNoResponseSubheader(position), isNotAttendingSubheader(position), isRosteredOffSubheader(position), this.listener, this);
        }
    }

    /**
     * Both arguments must be non-null. The event is kept for its date and admin check during
     * binding, and its roster is bucketed straight away so the adapter is populated before it is
     * attached.
     */
    public AttendanceAdapter(Event event, AttendanceListener listener) {
        Object entriesToSet;
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.event = event;
        this.listener = listener;
        this.attendingEntries = kotlin.collections.CollectionsKt.emptyList();
        this.notAttendingEntries = kotlin.collections.CollectionsKt.emptyList();
        this.rosteredOffEntries = kotlin.collections.CollectionsKt.emptyList();
        this.noResponseEntries = kotlin.collections.CollectionsKt.emptyList();
        this.allEntries = kotlin.collections.CollectionsKt.emptyList();
        List<RosterEntry> entries = this.event.getRosterEntries();
        // A null roster from the event is replaced by kotlin.collections.CollectionsKt.emptyList() before bucketing.
        if (entries == null) {
            entriesToSet = kotlin.collections.CollectionsKt.emptyList();
        } else {
            entriesToSet = entries;
        }
        setEntries((List) entriesToSet);
    }
}

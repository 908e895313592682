/*
 * A RecyclerView row holder that shows four attendance counts for an event and forwards taps on
 * each count, and on the remind button, to an EventDetailAdapter.Listener. The constructor looks
 * up the child views once. bind sets texts, visibility and click handlers each time the row is
 * reused. The shared Factory inflates a layout whose resource id the caller passes in; the adapter
 * uses it for its summary row.
 */
package com.ixbeto.teamstuff.events.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.data.Event;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

public final class AttendanceSummaryHolder extends RecyclerView.ViewHolder {

    /**
     * Each child view is looked up once here and kept in final fields, so bind never searches the
     * view tree; the casts require the inflated layout to use these ids with these view types.
     */
    public AttendanceSummaryHolder(View v) {
        super(v);
        remindButton = (TRTextView) v.findViewById(R.id.remindBtn);
        comingGroup = (LinearLayout) v.findViewById(R.id.comingGroup);
        comingCount = (TRTextView) v.findViewById(R.id.comingCount);
        unconfirmedGroup = (LinearLayout) v.findViewById(R.id.unconfirmedGroup);
        unconfirmedCount = (TRTextView) v.findViewById(R.id.unconfirmedCount);
        notComingGroup = (LinearLayout) v.findViewById(R.id.notComingGroup);
        notComingCount = (TRTextView) v.findViewById(R.id.notComingCount);
        rosteredOffGroup = (LinearLayout) v.findViewById(R.id.rosteredOffGroup);
        rosteredOffCount = (TRTextView) v.findViewById(R.id.rosteredOffCount);
        commentsHeader = (TRTextView) v.findViewById(R.id.commentsHeader);
    }

    /**
     * Every call installs fresh click handlers that capture this call's event and listener, so a
     * recycled row always reports the event it was last bound to rather than an earlier one.
     */
    public void bind(final Event event, int coming, int unconfirmed, int notComing, int rosteredOff, boolean hasComments, final EventDetailAdapter.Listener listener) {
        // "remind" button
        ViewExtensionsKt.setVisibleOrGone(remindButton, unconfirmed > 0);
        remindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener is allowed; taps then do nothing.
                if (null != listener) {
                    listener.onRemindClicked(event);
                }
            }
        });

        // stats sections
        comingGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onComingClicked(event);
                }
            }
        });
        unconfirmedGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onUnconfirmedClicked(event);
                }
            }
        });
        notComingGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onNotComingClicked(event);
                }
            }
        });
        rosteredOffGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onRosteredOffClicked(event);
                }
            }
        });
        // The counts are shown as plain decimal text, for example 3 becomes "3".
        comingCount.setText(String.valueOf(coming));
        unconfirmedCount.setText(String.valueOf(unconfirmed));
        notComingCount.setText(String.valueOf(notComing));
        rosteredOffCount.setText(String.valueOf(rosteredOff));

        // The header stays hidden when the adapter has no comment rows to follow it.
        ViewExtensionsKt.setVisibleOrGone(commentsHeader, hasComments);
    }

    private final TRTextView remindButton;

    private final LinearLayout comingGroup;
    private final TRTextView comingCount;

    private final LinearLayout unconfirmedGroup;
    private final TRTextView unconfirmedCount;

    private final LinearLayout notComingGroup;
    private final TRTextView notComingCount;

    private final LinearLayout rosteredOffGroup;
    private final TRTextView rosteredOffCount;

    private final TRTextView commentsHeader;

    /**
     * One shared instance; the private constructor stops others from being made.
     */
    public static final Factory FACTORY = new Factory();

    public static final class Factory {

        private Factory() {}

        public AttendanceSummaryHolder create(ViewGroup parent, int viewId) {
            // attachToRoot is false so the parent is used only for layout parameters, leaving
            // RecyclerView to attach the row itself.
            View view = LayoutInflater.from(null != parent ? parent.getContext() : null).inflate(viewId, parent, false);
            return new AttendanceSummaryHolder(view);
        }
    }
}

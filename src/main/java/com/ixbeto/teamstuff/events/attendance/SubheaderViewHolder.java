/*
 * Renders one attendance section subheader. The factory inflates a layout, the constructor caches
 * its background, label and remind button, and bindSubheader fills them from the section flags the
 * adapter computed. The label gets the section name and entry count, the background gets a
 * per-section tint, and the remind button gets a visibility and a click listener that reports the
 * bound entries through SubheaderClickListener.
 */
package com.ixbeto.teamstuff.events.attendance;

import android.content.res.Resources;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.RosterEntry;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

import java.util.List;

public final class SubheaderViewHolder extends RecyclerView.ViewHolder {
    public static final SubheaderViewHolderFactory Companion = new SubheaderViewHolderFactory(null);
    private final ImageView background;
    private final TRTextView attendanceLabel;
    private final TRTextView remindBtn;

    public static final class SubheaderViewHolderFactory {
        private SubheaderViewHolderFactory() {
        }

        public SubheaderViewHolderFactory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Inflates without attaching, since RecyclerView adds the holder's view to the list
         * itself.
         */
        public final SubheaderViewHolder create(ViewGroup parent, int layoutRes) {
            LayoutInflater inflater = LayoutInflater.from(parent != null ? parent.getContext() : null);
            final View view = inflater.inflate(layoutRes, parent, false);
            Intrinsics.checkExpressionValueIsNotNull((Object) view, "LayoutInflater.from(pare\u2026ate(resId, parent, false)");
            return new SubheaderViewHolder(view);
        }
    }

    /**
     * Each lookup throws at once if the layout lacks that id, instead of failing later during
     * binding.
     */
    public SubheaderViewHolder(View view) {
        super(view);
        Intrinsics.checkParameterIsNotNull(view, "itemView");

        View findViewById = view.findViewById(R.id.background);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "itemView.findViewById(R.id.background)");
        this.background = (ImageView) findViewById;

        findViewById = view.findViewById(R.id.attendanceLabel);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "itemView.findViewById(R.id.attendanceLabel)");

        this.attendanceLabel = (TRTextView) findViewById;
        findViewById = view.findViewById(R.id.remindBtn);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "itemView.findViewById(R.id.remindBtn)");
        this.remindBtn = (TRTextView) findViewById;
    }

    /**
     * The flags are tested in the order coming, not-coming, rostered-off, and when none is set the
     * no-response wording and the orange tint are used. Only rosterRemindVisible controls the
     * remind button.
     */
    public final void bindSubheader(List<RosterEntry> rosterEntries, boolean rosterRemindVisible, boolean isComing, boolean isNoResponse, boolean isNotComing, boolean isRosteredOff, final AttendanceListener listener, final AttendanceAdapter adapter) {
        int colorRes = R.color.teamstuff_orange;
        Intrinsics.checkParameterIsNotNull(rosterEntries, "rosterEntries");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        Intrinsics.checkParameterIsNotNull(adapter, "adapter");
        // The text is the section name, " - " and the entry count; four coming entries give the
        // coming string followed by " - 4".
        this.attendanceLabel.setText((CharSequence) new StringBuilder().append("")
                .append(this.attendanceLabel.getLang()
                .getString(isComing ? R.string.coming
                : isNotComing ? R.string.not_coming : isRosteredOff ? R.string.rostered_off : R.string.roster_maybe_attending,
                new Object[0])).append(" - ").append(rosterEntries.size()).toString());
        View backgroundView = (View) this.background;
        Resources resources = this.background.getResources();
        // Green marks coming, red marks not coming, the required-text colour marks rostered off,
        // and the orange default covers the rest.
        if (isComing) {
            colorRes = R.color.teamstuff_green;
        } else if (isNotComing) {
            colorRes = R.color.teamstuff_red;
        } else if (isRosteredOff) {
            colorRes = R.color.required_text;
        }
        ViewCompat.setBackgroundTintList(backgroundView, resources.getColorStateList(colorRes));
        ViewExtensionsKt.setVisibleOrGone((View) this.remindBtn, rosterRemindVisible);
        // The listener is replaced on every bind, even while the button is gone, so a tap always
        // reports the list from the latest bind.
        this.remindBtn.setOnClickListener((View.OnClickListener) new SubheaderClickListener(listener, adapter, rosterEntries));
    }
}

/*
 * Handles a tap on a roster entry by handing the entry to a callback, and separately plays a
 * two-step flip on the entry's icon when animate() is called. When the flip-out ends, it starts
 * the flip-in and swaps the icon and background to match the entry's attendance. When the flip-in
 * ends, the label is rewritten from that single entry. A click does not start the animation by
 * itself, so callers decide when to call animate().
 */
package com.ixbeto.teamstuff.actions;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.RosterEntry;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.util.Preferences;

import java.util.ArrayList;
import java.util.List;

public final class AttendanceClickListener implements View.OnClickListener {

    private final FlipAnimator animator;

    private final RosterEntry entry;

    private OnEntryClickListener callback;

    private TRTextView textView;

    private Activity activity;

    public AttendanceClickListener(
            Activity activity,
            OnEntryClickListener callback,
            RosterEntry entry,
            ImageView icon,
            TRTextView textView) {
        this.entry = entry;
        this.callback = callback;
        this.textView = textView;
        this.activity = activity;

        // The animator keeps the same entry reference and reads its attendance only when the
        // flip-out ends, not at construction.
        animator = new FlipAnimator(activity, entry, icon, textView);
    }

    @Override
    public void onClick(View v) {
        // Only notifies the callback; any flip must be started through animate().
        callback.onEntryClick(entry);
    }

    public void animate() {
        animator.startFlipOut();
    }

    public interface OnEntryClickListener {
        void onEntryClick(RosterEntry rosterEntry);
    }

    public class FlipAnimator implements Animation.AnimationListener {

        private final Animation flipOut;
        private final Animation flipIn;

        private final RosterEntry entry;
        private final ImageView icon;
        private final TRTextView label;

        public FlipAnimator(final Context context, final RosterEntry entry, ImageView animated,
                            final TRTextView label) {
            this.entry = entry;
            this.icon = animated;
            this.label = label;

            flipOut = AnimationUtils.loadAnimation(animated.getContext(), R.anim.flip_out);
            flipIn = AnimationUtils.loadAnimation(animated.getContext(), R.anim.flip_in);
            // Only flip-out reports to this object, so the icon swap runs once between the two
            // halves; flip-in gets its own listener below.
            flipOut.setAnimationListener(this);

            flipIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // do nothing
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // do nothing
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (label != null) {
                        final List<RosterEntry> entries = new ArrayList<RosterEntry>(1);
                        entries.add(entry);
                        label.setText(RosterEntry.getPeopleInvolved(
                                context,
                                entries,
                                Preferences.getInstance(context).getCredentials().id,
                                false));
                    }
                }
            });
        }

        /**
         * Runs the flip-out on the icon view; its end is handled by onAnimationEnd below.
         */
        public void startFlipOut() {
            icon.startAnimation(flipOut);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Flip-in is started first and the image is swapped right after, within the same
            // callback, so the new icon is the one that flips into view.
            icon.startAnimation(flipIn);

            // Attending is checked first, then not attending; an entry that is neither shows the
            // question mark icon and maybe background.
            if (entry.isAttending()) {
                icon.setImageResource(R.drawable.icon_tick);
                icon.setBackgroundResource(R.drawable.event_attending_background);
            }
            else {
                if (entry.isNotAttending()) {
                    icon.setImageResource(R.drawable.icon_cross);
                    icon.setBackgroundResource(R.drawable.event_not_attending_background);
                }
                else {
                    icon.setImageResource(R.drawable.icon_questionmark);
                    icon.setBackgroundResource(R.drawable.event_maybe_attending_background);
                }
            }

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // do nothing
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // do nothing
        }
    }

}

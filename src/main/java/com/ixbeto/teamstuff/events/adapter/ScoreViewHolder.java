/*
 * Binds an event's score row inside a sticky-header list. The factory inflates the score layout,
 * the constructor wraps it in a sticky-header container and caches its three child views, and
 * bindScore fills them for one event. The score text and its colouring, the edit button's tint and
 * visibility, the helper label and the row click are all derived from the event's two scores, its
 * score-current-at text, whether it is complete at the current time, and the caller's canEdit
 * flag. Tapping the row hands the event to the listener through ScoreClickListener.
 */
package com.ixbeto.teamstuff.events.adapter;

import android.support.v4.view.ViewCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.data.Event;
import com.ixbeto.teamstuff.model.ui.EventKt;
import com.ixbeto.teamstuff.model.ui.IEvent;
import com.ixbeto.teamstuff.ui.FontIconView;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.RecyclerView.StickyHeaderAdapter;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

public final class ScoreViewHolder extends StickyHeaderAdapter.StickyHeaderViewHolder {
    public static final ScoreViewHolderFactory Companion = new ScoreViewHolderFactory(null);
    private final FontIconView scoreEditBtn;
    private final TRTextView enterScoreLabel;
    private final TextView scoreLabel;

    /**
     * The inflated view is wrapped before it reaches the superclass, so itemView is the container
     * while the child lookups below still run on the unwrapped view; each lookup fails at once if
     * the layout lacks that id.
     */
    public ScoreViewHolder(View view) {
        super(StickyHeaderAdapter.StickyHeaderViewHolder.wrapInContainer(view, false));
        Intrinsics.checkParameterIsNotNull(view, "itemView");
        View findViewById = view.findViewById(R.id.scoreLabel);
        Intrinsics.checkExpressionValueIsNotNull((Object) findViewById, "itemView.findViewById(R.id.scoreLabel)");
        this.scoreLabel = (TextView) findViewById;
        findViewById = view.findViewById(R.id.scoreEditBtn);
        Intrinsics.checkExpressionValueIsNotNull((Object) findViewById, "itemView.findViewById(R.id.scoreEditBtn)");
        this.scoreEditBtn = (FontIconView) findViewById;
        findViewById = view.findViewById(R.id.enterScoreLabel);
        Intrinsics.checkExpressionValueIsNotNull((Object) findViewById, "itemView.findViewById(R.id.enterScoreLabel)");
        this.enterScoreLabel = (TRTextView) findViewById;
    }

    public final void bindScore(Event event, boolean canEdit, EventDetailAdapter.Listener listener) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        boolean hasScore;
        // hasScore is false only when both formatted scores equal the string "0"; a 0 : 2 or 1 : 0
        // result counts as having a score.
        if (Intrinsics.areEqual((Object) EventKt.ourScoreOrZero((IEvent) event), (Object) "0") && Intrinsics.areEqual((Object) EventKt.theirScoreOrZero((IEvent) event), (Object) "0")) {
            hasScore = false;
        } else {
            hasScore = true;
        }
        CharSequence scoreCurrentAt = (CharSequence) event.getScoreCurrentAt();
        // A null or whitespace-only score-current-at text counts as absent, so it neither shows
        // the helper label nor turns it white.
        boolean hasScoreCurrentAt = scoreCurrentAt != null && !StringsKt.isBlank(scoreCurrentAt);
        // Only an event that is complete at this moment gets the two-colour score; an ongoing or
        // future event shows the same text in the label's own colour.
        if (event.isComplete(System.currentTimeMillis())) {
            TextView textView = this.scoreLabel;
            SpannableString spannableString = new SpannableString((CharSequence) (EventKt.ourScoreOrZero((IEvent) event) + " : " + EventKt.theirScoreOrZero((IEvent) event)));
            // Their score is always the tail of the text
            int theirScoreStart = spannableString.length() - EventKt.theirScoreOrZero((IEvent) event).length();
            // For "3 : 12", theirScoreStart is 6 - 2 = 4, so "3 : " is white and "12" is light grey.
            spannableString.setSpan(new ForegroundColorSpan(this.scoreLabel.getResources().getColor(R.color.white)), 0, theirScoreStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(this.scoreLabel.getResources().getColor(R.color.background_grey_light)), theirScoreStart, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText((CharSequence) spannableString);
        } else {
            //Non-finished
            this.scoreLabel.setText((CharSequence) (EventKt.ourScoreOrZero((IEvent) event) + " : " + EventKt.theirScoreOrZero((IEvent) event)));
        }
        //Edit view
        View scoreEditView = (View) this.scoreEditBtn;
        // The cast requires the view that wrapInContainer returned in the constructor to be a
        // ClippingLayout; any other type throws ClassCastException here.
        StickyHeaderAdapter.ClippingLayout clippingLayout = (StickyHeaderAdapter.ClippingLayout) this.itemView;
        Intrinsics.checkExpressionValueIsNotNull((Object) clippingLayout, "itemView");
        // Dark blue marks an existing score and orange marks one still to be entered, so the
        // button colour follows the hasScore test above.
        ViewCompat.setBackgroundTintList(scoreEditView, clippingLayout.getResources().getColorStateList(hasScore ? R.color.teamstuff_darkblue : R.color.teamstuff_orange));
        ViewExtensionsKt.setVisibleOrGone((View) this.scoreEditBtn, canEdit);
        //Label
        ViewExtensionsKt.setVisible((View) this.enterScoreLabel, (!hasScore && canEdit) || hasScoreCurrentAt);
        // White goes with the score-current-at text and orange with the prompt, matching the text
        // chosen just below.
        this.enterScoreLabel.setTextColor(this.enterScoreLabel.getResources().getColor(hasScoreCurrentAt ? R.color.white : R.color.teamstuff_orange));
        TRTextView enterScoreView = this.enterScoreLabel;
        CharSequence charSequence;
        if (hasScoreCurrentAt) {
            charSequence = (CharSequence) event.getScoreCurrentAt();
        } else {
            charSequence = (CharSequence) enterScoreView.getLang().getString(R.string.enter_score, new Object[0]);
        }
        enterScoreView.setText(charSequence);
        // The whole row, not only the edit button, opens editing; a null listener is accepted
        // because ScoreClickListener checks for it.
        if (canEdit) {
            this.itemView.setOnClickListener((View.OnClickListener) new ScoreClickListener(listener, event));
        }
    }

    public static final class ScoreViewHolderFactory {
        private ScoreViewHolderFactory() {
        }

        public ScoreViewHolderFactory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Inflates item_event_info_score without attaching it; the result is meant for the
         * ScoreViewHolder constructor, which does the wrapping.
         */
        public final View createScoreView(ViewGroup viewGroup) {
            return ViewExtensionsKt.inflateView(viewGroup, R.layout.item_event_info_score, false);
        }
    }
}

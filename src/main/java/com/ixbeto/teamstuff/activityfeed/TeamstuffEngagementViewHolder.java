/*
 * Drives the engagement row that asks how likely the member is to recommend the club. The row has
 * a seek bar, a face that follows the score, a comment box and a submit button. bind copies the
 * result into the views in one of three states: unrated, rated but not submitted, and submitted.
 * It clears the listeners first and reattaches them last. The rating and comment listeners write
 * back into the shared result and report through onResultChanged. submit marks the result
 * submitted, rebinds the row into its read-only state and sends an EngagementResultRequest through
 * dispatchRequest.
 */
package com.ixbeto.teamstuff.activityfeed;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.v4.view.ViewCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import kotlin.text.StringsKt;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.model.EngagementResult;
import com.ixbeto.teamstuff.service.request.EngagementResultRequest;
import com.ixbeto.teamstuff.service.response.teamstuff.ActivityEventsResponse;
import com.ixbeto.teamstuff.ui.TREditText;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.animation.IconDrawable;
import com.ixbeto.teamstuff.ui.image.CircleImageView;
import com.ixbeto.teamstuff.ui.listener.DebouncedTextWatcher;
import com.ixbeto.teamstuff.util.Preferences;
import com.ixbeto.teamstuff.util.ActivityNavigator;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;
import com.ixbeto.teamstuff.util.ViewHelpers;

/**
 * Displays recommend to a friend option.
 */
public final class TeamstuffEngagementViewHolder extends BaseEngagementViewHolder {

    /**
     * The base class's Kotlin companion object is kept in a static field so the Java code can call
     * its helpers and constant getters.
     */
    private static final Companion companion = Companion;

    /**
     * Instantiates a engagement response view holder.
     *
     * @param itemView the item view
     */
    public TeamstuffEngagementViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Detaches the comment watcher and rating listener so that bind can set progress and text in
     * code without those changes flowing back into the result. bind calls this before touching any
     * view.
     */
    public final void clearListeners() {
        ViewHelpers.removeTextWatcher((TextView) itemView.findViewById(R.id.comment));
        SeekBar seekBar = (SeekBar) itemView.findViewById(R.id.ratingBar);
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(null);
        }
    }

    /**
     * Attaches the submit, store link, rating and comment listeners. It must run after bind has
     * filled in the views, or the progress and text set there would fire these listeners.
     */
    public final void bindListeners() {
        TRTextView submitButton = (TRTextView) itemView.findViewById(R.id.submit);
        if (submitButton != null) {
            submitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // A click does nothing unless both a result and an engagement are present.
                    EngagementResult result = getResult();
                    if (result != null) {
                        ActivityEventsResponse.Engagement localEngagement = getEngagement();
                        if (localEngagement != null) {
                            // submit receives the holder's current result, which holds the raw bar
                            // position and the last debounced comment.
                            submit(result, localEngagement);
                        }
                    }
                }
            });
        }
        TRTextView storeLinkButton = (TRTextView) itemView.findViewById(R.id.storeLink);
        if (storeLinkButton != null) {
            storeLinkButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityNavigator.openStoreLink(itemView.getContext());
                }
            });
        }
        SeekBar seekBar = (SeekBar) itemView.findViewById(R.id.ratingBar);
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                // This runs for user drags and also for any setProgress made while the listener is
                // attached. fromUser is ignored, so both kinds of change update the result.
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The bar position is scaled by the factor set in bind. For example, a factor
                    // of 0.1 at position 73 gives 7.3, which rounds to 7 for the face image.
                    float brightness = getProgress() * progress;
                    int brightnessRounded = Math.round(brightness);
                    EngagementResult result = getResult();
                    if (result == null) {
                        // Creating a result here means the first move on a row with no result
                        // still records a score.
                        result = new EngagementResult();
                    }
                    // The raw bar position is stored, not the scaled score. Scaling happens again
                    // wherever the score is shown or sent.
                    result.npsScore = progress;
                    setResult(result);
                    ViewFlipper flipper = (ViewFlipper) itemView.findViewById(R.id.ratingStatusFlipper);
                    if (flipper != null) {
                        // Any move of the bar switches the status flipper to the step that bind
                        // uses for a rated but unsubmitted result.
                        flipper.setDisplayedChild(companion.getMinStep());
                    }
                    CircleImageView faceChanger = (CircleImageView) itemView.findViewById(R.id.faceChanger);
                    if (faceChanger != null) {
                        // With the example above, 7 selects face_nps_7_5.
                        faceChanger.setImageResource(companion.getFaceDrawableRes(brightnessRounded));
                    }
                    CircleImageView changer = (CircleImageView) itemView.findViewById(R.id.faceChanger);
                    // The unrounded score drives the colour, so the tint shifts smoothly within a
                    // band while the face changes only at whole numbers.
                    int color = companion.interpolateColor(brightness, itemView.getResources());
                    ViewCompat.setBackgroundTintList(changer, ColorStateList.valueOf(color));
                    int color1 = companion.interpolateColor(brightness, itemView.getResources());
                    // The same score gives the same colour, so the face frame and the bar always
                    // match.
                    companion.tintSeekBar(seekBar, color1);
                    EngagementListener localListener = getListener();
                    if (localListener != null) {
                        // The listener is told after setResult, so it sees the updated score.
                        localListener.onResultChanged(getResult());
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // isSet changes only when a touch ends, so progress set in code alone never
                    // marks the result as rated. If no result exists yet, nothing is marked.
                    EngagementResult result = getResult();
                    if (result != null) {
                        result.isSet = true;
                    }
                    LinearLayout commentGroup = (LinearLayout) itemView.findViewById(R.id.commentGroup);
                    if (commentGroup != null) {
                        // The comment field appears only once the user has let go of the bar.
                        ViewExtensionsKt.setVisibleOrGone(commentGroup, true);
                    }
                }
            });
        }
        // The comment reaches the result only through onTextDebounced, so the result may briefly
        // lag behind what is typed. A result is created if none exists yet.
        ViewHelpers.replaceTextWatcher((TextView) itemView.findViewById(R.id.comment), new DebouncedTextWatcher() {

            @Override
            public void onTextDebounced(String text) {
                EngagementResult result = getResult();
                if (result == null) {
                    result = new EngagementResult();
                }
                result.comment = text;
                // setResult is needed when a new result was just created, so that the holder keeps
                // it.
                setResult(result);
            }
        });
    }

    @Override
    public void bind(EngagementResult engagementResult, ActivityEventsResponse.Engagement engagementEvent, EngagementListener engagementListener) {
        // This name is used when the text view has no translation manager or no translated name.
        String club = "Rosterfield";
        // The holder fields are set first so the listeners attached at the end, and submit, read
        // this bind's objects through the getters.
        setEngagement(engagementEvent);
        setResult(engagementResult);
        setListener(engagementListener);
        // Listeners are cleared first because every programmatic setProgress and setText below
        // would otherwise run them.
        clearListeners();
        itemView.setAlpha(1f);
        SeekBar maxBar = (SeekBar) itemView.findViewById(R.id.ratingBar);
        // For example, a bar maximum of 100 gives a factor of 10 / 100 = 0.1.
        int max = maxBar != null ? maxBar.getMax() : 0;
        // This ratio converts bar positions into NPS scores. It is stored through setProgress and
        // reused by the rating listener, bind and submit. max is 0 when the bar is absent.
        float progress = companion.getMaxNpsScore() / max;
        setProgress(progress);
        CircleImageView iconView = (CircleImageView) itemView.findViewById(R.id.successIcon);
        if (iconView != null) {
            // The tick is set on every bind, so the success icon already has its drawable when
            // submit calls animateSuccessIcon.
            iconView.setImageDrawable(new IconDrawable(itemView.getContext(), R.string.ic_tick, R.color.white, R.dimen.text_size_large));
        }
        TRTextView langView = (TRTextView) itemView.findViewById(R.id.recommendText);
        TranslationManager lang = langView != null ? langView.getLang() : null;
        if (lang != null) {
            String name = lang.getString(R.string.teamstuff_name);
            if (name != null) {
                club = name;
            }
        }
        TRTextView recommendText = (TRTextView) itemView.findViewById(R.id.recommendText);
        if (recommendText != null) {
            String nps;
            TRTextView lang_recommendText = (TRTextView) itemView.findViewById(R.id.recommendText);
            TranslationManager lang_recommendTextTranslationManager = lang_recommendText != null ? lang_recommendText.getLang() : null;
            if (lang_recommendTextTranslationManager != null) {
                // The sentence is formatted with the club name as its argument: through the view's
                // translation manager if it has one, otherwise from the app resources.
                nps = lang_recommendTextTranslationManager.getString(R.string.recommend_club_nps, club);
            } else {
                nps = itemView.getContext().getString(R.string.recommend_club_nps, club);
            }
            SpannableString npsText = new SpannableString(nps);
            // Only the club name inside the formatted sentence is bold. The span starts where the
            // name is found and runs for club.length() characters, so it depends on the name
            // appearing in that text.
            npsText.setSpan(new StyleSpan(Typeface.BOLD), StringsKt.indexOf((CharSequence) npsText, club, 0, false), StringsKt.indexOf((CharSequence) npsText, club, 0, false) + club.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            recommendText.setText(npsText);
        }
        // The result is not submitted yet, so the inputs stay editable and the thank-you text is
        // hidden.
        if (!engagementResult.isSubmitted) {
            ViewSwitcher ratingSwitcher = (ViewSwitcher) itemView.findViewById(R.id.storeRatingSwitcher);
            if (ratingSwitcher != null) {
                // Switcher child 0 is shown again for an unsubmitted result, replacing the child 1
                // that the submitted branch sets for a passing score.
                ratingSwitcher.setDisplayedChild(companion.getZeroValue());
            }
            // The inputs are enabled explicitly because the submitted branch disables these same
            // views, and a holder can be bound again.
            itemView.setEnabled(true);
            TREditText comment = (TREditText) itemView.findViewById(R.id.comment);
            if (comment != null) {
                comment.setEnabled(true);
            }
            SeekBar ratingBar = (SeekBar) itemView.findViewById(R.id.ratingBar);
            if (ratingBar != null) {
                ratingBar.setEnabled(true);
            }
            SeekBar ratingBarVisibleOrGone = (SeekBar) itemView.findViewById(R.id.ratingBar);
            if (ratingBarVisibleOrGone != null) {
                ViewExtensionsKt.setVisibleOrGone(ratingBarVisibleOrGone, true);
            }
            TRTextView thankyouText = (TRTextView) itemView.findViewById(R.id.thankyouText);
            if (thankyouText != null) {
                ViewExtensionsKt.setVisibleOrGone(thankyouText, false);
            }
            SeekBar ratingBarProgressSet = (SeekBar) itemView.findViewById(R.id.ratingBar);
            if (ratingBarProgressSet != null) {
                // The bar starts at its midpoint, for example 50 when the maximum is 100. A rated
                // result replaces this with its own position further down.
                ratingBarProgressSet.setProgress(((SeekBar) itemView.findViewById(R.id.ratingBar)).getMax() / 2);
            }
            // The result has never been rated, so the comment field is hidden and the bar gets the
            // default blue tint instead of a score colour.
            if (!engagementResult.isSet) {
                ViewFlipper flipper = (ViewFlipper) itemView.findViewById(R.id.ratingStatusFlipper);
                if (flipper != null) {
                    // Child 0 is the unrated status; minNpsScore is 0 and serves here only as that
                    // index.
                    flipper.setDisplayedChild(companion.getMinNpsScore());
                }
                LinearLayout commentGroup = (LinearLayout) itemView.findViewById(R.id.commentGroup);
                if (commentGroup != null) {
                    ViewExtensionsKt.setVisibleOrGone(commentGroup, false);
                }
                companion.tintSeekBar((SeekBar) itemView.findViewById(R.id.ratingBar), itemView.getResources().getColor(R.color.dodger_blue));
            } else {
                ViewFlipper flipper = (ViewFlipper) itemView.findViewById(R.id.ratingStatusFlipper);
                if (flipper != null) {
                    // Child 1 is the rated status, the same step the rating listener switches to.
                    flipper.setDisplayedChild(companion.getMinStep());
                }
                LinearLayout commentGroup = (LinearLayout) itemView.findViewById(R.id.commentGroup);
                if (commentGroup != null) {
                    ViewExtensionsKt.setVisibleOrGone(commentGroup, true);
                }
                ratingBar = (SeekBar) itemView.findViewById(R.id.ratingBar);
                if (ratingBar != null) {
                    // npsScore holds a raw bar position, so it can be fed straight back into the
                    // bar.
                    ratingBar.setProgress(engagementResult.npsScore);
                }
                comment = (TREditText) itemView.findViewById(R.id.comment);
                if (comment != null) {
                    // The watcher was removed by clearListeners, so this text does not flow back
                    // into the result through onTextDebounced.
                    comment.setText(engagementResult.comment);
                }
                CircleImageView faceChanger = (CircleImageView) itemView.findViewById(R.id.faceChanger);
                if (faceChanger != null) {
                    // These steps restore the same face and colour the rating listener would have
                    // produced, scaling and rounding the stored position in the same way.
                    faceChanger.setImageResource(companion.getFaceDrawableRes(Math.round(engagementResult.npsScore * getProgress())));
                }
                CircleImageView ratingFaceFrame = (CircleImageView) itemView.findViewById(R.id.faceChanger);
                // For example, position 73 with factor 0.1 scores 7.3, which lies in the 5 to 7.5
                // band at fraction 2.3 / 2.5 = 0.92 from flush_orange toward earls_green.
                int color = companion.interpolateColor(engagementResult.npsScore * getProgress(), itemView.getResources());
                ViewCompat.setBackgroundTintList(ratingFaceFrame, ColorStateList.valueOf(color));
                int color1 = companion.interpolateColor(engagementResult.npsScore * getProgress(), itemView.getResources());
                companion.tintSeekBar((SeekBar) itemView.findViewById(R.id.ratingBar), color1);
            }
        } else {
            // Whether the store link side of the switcher shows depends on the scaled score
            // passing meetsScore.
            if (companion.meetsScore(engagementResult, getProgress())) {
                ViewSwitcher ratingSwitcher = (ViewSwitcher) itemView.findViewById(R.id.storeRatingSwitcher);
                if (ratingSwitcher != null) {
                    // Child 1 is the store link side. For example, position 80 with factor 0.1
                    // gives 8.0 and passes, while position 79 gives 7.9 and does not.
                    ratingSwitcher.setDisplayedChild(companion.getOneValue());
                }
            }
            ViewFlipper flipper = (ViewFlipper) itemView.findViewById(R.id.ratingStatusFlipper);
            if (flipper != null) {
                // Child 2 is the submitted status, after the unrated child 0 and the rated child 1
                // used above.
                flipper.setDisplayedChild(companion.getSecondStep());
            }
            // A submitted result is read-only: the inputs are disabled, the bar is hidden and the
            // thank-you text replaces the prompt.
            itemView.setEnabled(false);
            TREditText comment = (TREditText) itemView.findViewById(R.id.comment);
            if (comment != null) {
                comment.setEnabled(false);
            }
            SeekBar ratingBar = (SeekBar) itemView.findViewById(R.id.ratingBar);
            if (ratingBar != null) {
                ratingBar.setEnabled(false);
            }
            SeekBar ratingBarVisibleOrGone = (SeekBar) itemView.findViewById(R.id.ratingBar);
            if (ratingBarVisibleOrGone != null) {
                ViewExtensionsKt.setVisibleOrGone(ratingBarVisibleOrGone, false);
            }
            TRTextView thankyouText = (TRTextView) itemView.findViewById(R.id.thankyouText);
            if (thankyouText != null) {
                ViewExtensionsKt.setVisibleOrGone(thankyouText, true);
            }
            LinearLayout commentGroup = (LinearLayout) itemView.findViewById(R.id.commentGroup);
            if (commentGroup != null) {
                ViewExtensionsKt.setVisibleOrGone(commentGroup, false);
            }
            TRTextView recommendTextFormattedText = (TRTextView) itemView.findViewById(R.id.recommendText);
            if (recommendTextFormattedText != null) {
                // The thank-you text overwrites the prompt here, and a rebind into the unsubmitted
                // branch writes the prompt again from recommend_club_nps before this point.
                recommendTextFormattedText.setFormattedText(R.string.engagement_response_thankyou);
            }
        }
        // Listeners are reattached last so that none of the state set above triggered them.
        bindListeners();
    }

    /**
     * Finishes the row. It takes the comment straight from the field, locks the row through bind,
     * plays the tick animation and sends the scaled score with the member's credentials id.
     */
    public void submit(EngagementResult engagementResult, ActivityEventsResponse.Engagement engagementEvent) {
        TREditText commentView = (TREditText) itemView.findViewById(R.id.comment);
        if (commentView != null) {
            // Reading the field directly picks up text typed within the debounce delay that
            // onTextDebounced has not yet copied into the result.
            engagementResult.comment = commentView.getText().toString();
        }
        // The flag is set before bind so that bind takes the submitted branch and locks the
        // inputs.
        engagementResult.isSubmitted = true;
        // bind receives the holder's own listener, so the rebind keeps it.
        bind(engagementResult, engagementEvent, getListener());
        // The animation runs after bind, because bind is what sets the tick drawable on the
        // success icon.
        animateSuccessIcon();
        if (companion.meetsScore(engagementResult, getProgress())) {
            ViewSwitcher ratingSwitcher = (ViewSwitcher) itemView.findViewById(R.id.storeRatingSwitcher);
            if (ratingSwitcher != null) {
                ratingSwitcher.setDisplayedChild(companion.getOneValue());
            }
        }
        Preferences preferences = Preferences.getInstance(itemView.getContext());
        // The signed-in member's credentials id is sent as the request's first field.
        String tag = preferences.getCredentials().id;
        // The request carries the scaled, rounded score rather than the bar position. For example,
        // position 73 with a factor of 0.1 is sent as 7.
        dispatchRequest(new EngagementResultRequest(tag, EngagementResultRequest.TEAMSTUFF_ID, Math.round(engagementResult.npsScore * getProgress()), engagementResult.comment));
    }
}

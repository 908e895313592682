/*
 * Drives one club-recommendation card in a RecyclerView row: a seek bar picks a score, a face icon
 * and tints follow that score, an optional comment can be typed, and a submit button sends the
 * result. bind stores the engagement, result and listener, then detaches the seek-bar and comment
 * listeners. It sets every view for one of three states (submitted, rated but unsent, not yet
 * rated) and only then reattaches the listeners. The listeners write into the shared
 * EngagementResult and notify the EngagementListener, while submit marks the result sent, rebinds
 * into the locked thank-you state and dispatches the request.
 */
package com.ixbeto.teamstuff.activityfeed;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import kotlin.text.StringsKt;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.model.EngagementResult;
import com.ixbeto.teamstuff.service.request.EngagementResultRequest;
import com.ixbeto.teamstuff.service.response.teamstuff.ActivityEventsResponse.Engagement;
import com.ixbeto.teamstuff.ui.TREditText;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.animation.IconDrawable;
import com.ixbeto.teamstuff.ui.image.CircleImageView;
import com.ixbeto.teamstuff.ui.image.ProfileDrawee;
import com.ixbeto.teamstuff.ui.listener.DebouncedTextWatcher;
import com.ixbeto.teamstuff.util.Preferences;
import com.ixbeto.teamstuff.util.ProfileImageSource;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;
import com.ixbeto.teamstuff.util.ViewHelpers;

public final class EngagementViewHolder extends BaseEngagementViewHolder {
  /**
   * Runs on every bind of a recycled holder, so each branch sets the views it touches both ways
   * (shown and hidden, enabled and disabled) rather than relying on layout defaults. Each view is
   * looked up and null-checked on its own, so a layout missing one view just skips that step.
   */
  @Override
  public void bind(EngagementResult engagementResult,
      Engagement engagementEvent, EngagementListener listener) {
    int max = 0;
    setEngagement(engagementEvent);
    setResult(engagementResult);
    setListener(listener);
    // Must come before any setProgress or setText below; otherwise onProgressChanged would
    // overwrite npsScore and call onResultChanged during a plain rebind.
    clearListeners();
    View self = itemView;
    if (self != null) {
      // A recycled view keeps whatever alpha it last had, so full opacity is restored on every
      // bind.
      self.setAlpha(1.0F);
    }
    // Because f is a float, f / max below is float division; e.g. a max score of 10 on a bar with
    // max 100 gives 0.1 per step. If the rating bar is absent, max stays 0 and the division yields
    // infinity (or NaN if f is 0).
    float f = Companion.getMaxNpsScore();
    self = itemView;
    if (self != null) {
      SeekBar ratingBar = (SeekBar)self.findViewById(R.id.ratingBar);
      if (ratingBar != null) {
        max = ratingBar.getMax();
      }
    }
    // Score value of one seek bar step
    setProgress(f / max);
    self = itemView;
    if (self != null) {
      CircleImageView successIcon = (CircleImageView)self.findViewById(R.id.successIcon);
      if (successIcon != null) {
        // The tick icon is set on every bind; submit animates it after the rebind into the
        // submitted state.
        successIcon.setImageDrawable((Drawable)new IconDrawable(itemView.getContext(),
            R.string.ic_tick, R.color.white, R.dimen.text_size_large));
      }
    }
    self = itemView;
    if (self != null) {
      ProfileDrawee clubLogo = (ProfileDrawee)self.findViewById(R.id.clubLogo);
      if (clubLogo != null) {
        // A fresh EngagementLogoSource per bind makes the logo follow this row's current event
        // rather than a previous one.
        clubLogo.setImageItem((ProfileImageSource)new EngagementLogoSource(engagementEvent));
      }
    }
    self = itemView;
    SpannableString spString;
    if (self != null) {
      TRTextView recommendText = (TRTextView)self.findViewById(R.id.recommendText);
      if (recommendText != null) {
        self = itemView;
        // str stays null if the text view or its TranslationManager is missing; otherwise the
        // engagement name is the format argument of recommend_club_nps.
        String str = null;
        if (self != null) {
          TRTextView textView = (TRTextView)self.findViewById(R.id.recommendText);
          if (textView != null) {
            TranslationManager translationManager = textView.getLang();
            if (translationManager != null) {
              str = translationManager.getString(R.string.recommend_club_nps, new Object[] { engagementEvent.name });
            }
          }
        }
        // Bold the club name inside the sentence
        spString = new SpannableString((CharSequence)str);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        CharSequence spannedText = (CharSequence)spString;
        str = engagementEvent.name;
        // The span runs from the first occurrence of the name to start plus its length; e.g. a
        // name of length 8 found at index 20 gives a bold span covering indices 20 to 27.
        int start = StringsKt.indexOf(spannedText, str, 0, false);
        spannedText = (CharSequence)spString;
        str = engagementEvent.name;
        // Text inserted at either edge of the name is not bolded.
        spString.setSpan(boldSpan, start, StringsKt.indexOf(spannedText, str, 0, false) + engagementEvent.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        recommendText.setText((CharSequence)spString);
      }
    }
    // A submitted card is locked: the flipper shows the second step, submit and rating bar are
    // hidden, the row and inputs are disabled, the thank-you text is shown, and the recommend
    // sentence is replaced.
    if (engagementResult.isSubmitted) {
      self = itemView;
      if (self != null) {
        ViewFlipper ratingStatusFlipper = (ViewFlipper)self.findViewById(R.id.ratingStatusFlipper);
        if (ratingStatusFlipper != null) {
          ratingStatusFlipper.setDisplayedChild(Companion.getSecondStep());
        }
      }
      self = itemView;
      if (self != null) {
        TRTextView submit = (TRTextView)self.findViewById(R.id.submit);
        if (submit != null) {
          ViewExtensionsKt.setVisible((View)submit, false);
        }
      }
      self = itemView;
      if (self != null) {
        self.setEnabled(false);
      }
      self = itemView;
      if (self != null) {
        TREditText comment = (TREditText)self.findViewById(R.id.comment);
        if (comment != null) {
          comment.setEnabled(false);
        }
      }
      self = itemView;
      if (self != null) {
        SeekBar ratingBar = (SeekBar)self.findViewById(R.id.ratingBar);
        if (ratingBar != null) {
          ratingBar.setEnabled(false);
        }
      }
      self = itemView;
      if (self != null) {
        SeekBar ratingBar = (SeekBar)self.findViewById(R.id.ratingBar);
        if (ratingBar != null) {
          ViewExtensionsKt.setVisible((View)ratingBar, false);
        }
      }
      self = itemView;
      if (self != null) {
        TRTextView thankyouText = (TRTextView)self.findViewById(R.id.thankyouText);
        if (thankyouText != null) {
          ViewExtensionsKt.setVisible((View)thankyouText, true);
        }
      }
      self = itemView;
      if (self != null) {
        LinearLayout commentGroup = (LinearLayout)self.findViewById(R.id.commentGroup);
        if (commentGroup != null) {
          ViewExtensionsKt.setVisible((View)commentGroup, false);
        }
      }
      self = itemView;
      if (self != null) {
        TRTextView recommendText = (TRTextView)self.findViewById(R.id.recommendText);
        if (recommendText != null) {
          recommendText.setFormattedText(R.string.engagement_response_thankyou);
        }
      }
    } else {
      // This holder may have last shown a submitted card, so the row and every control are
      // re-enabled and made visible again before the rated or unrated state is applied.
      self = itemView;
      if (self != null) {
        self.setEnabled(true);
      }
      self = itemView;
      if (self != null) {
        TRTextView submit = (TRTextView)self.findViewById(R.id.submit);
        if (submit != null) {
          ViewExtensionsKt.setVisible((View)submit, true);
        }
      }
      self = itemView;
      if (self != null) {
        TREditText comment = (TREditText)self.findViewById(R.id.comment);
        if (comment != null) {
          comment.setEnabled(true);
        }
      }
      self = itemView;
      if (self != null) {
        SeekBar ratingBar = (SeekBar)self.findViewById(R.id.ratingBar);
        if (ratingBar != null) {
          ratingBar.setEnabled(true);
        }
      }
      self = itemView;
      if (self != null) {
        SeekBar ratingBar = (SeekBar)self.findViewById(R.id.ratingBar);
        if (ratingBar != null) {
          ViewExtensionsKt.setVisible((View)ratingBar, true);
        }
      }
      self = itemView;
      if (self != null) {
        TRTextView thankyouText = (TRTextView)self.findViewById(R.id.thankyouText);
        if (thankyouText != null) {
          ViewExtensionsKt.setVisible((View)thankyouText, false);
        }
      }
      self = itemView;
      if (self != null) {
        SeekBar ratingBar = (SeekBar)self.findViewById(R.id.ratingBar);
        if (ratingBar != null) {
          max = 0;
          self = itemView;
          if (self != null) {
            SeekBar rBar2 = (SeekBar)self.findViewById(R.id.ratingBar);
            if (rBar2 != null) {
              max = rBar2.getMax();
            }
          }
          // Starts the bar at its midpoint by integer division (max 100 gives 50, max 11 gives 5);
          // the rated branch below then overwrites it with the saved position.
          ratingBar.setProgress(max / 2);
        }
      }
      // Nothing rated yet: submit and the comment group stay hidden until onStopTrackingTouch sets
      // isSet. The bar gets a fixed dodger blue tint instead of a score-based color.
      if (!engagementResult.isSet) {
        self = itemView;
        if (self != null) {
          TRTextView submit = (TRTextView)self.findViewById(R.id.submit);
          if (submit != null) {
            ViewExtensionsKt.setVisible((View)submit, false);
          }
        }
        self = itemView;
        if (self != null) {
          ViewFlipper ratingStatusFlipper = (ViewFlipper)self.findViewById(R.id.ratingStatusFlipper);
          if (ratingStatusFlipper != null) {
            ratingStatusFlipper.setDisplayedChild(Companion.getMinNpsScore());
          }
        }
        self = itemView;
        if (self != null) {
          LinearLayout commentGroup = (LinearLayout)self.findViewById(R.id.commentGroup);
          if (commentGroup != null) {
            ViewExtensionsKt.setVisible((View)commentGroup, false);
          }
        }
        Companion companion = Companion;
        self = itemView;
        SeekBar ratingBar;
        if (self != null) {
          ratingBar = (SeekBar)self.findViewById(R.id.ratingBar);
        } else {
          ratingBar = null;
        }
        companion.tintSeekBar(ratingBar, itemView.getResources().getColor(R.color.dodger_blue));
      } else {
        // Rated but not sent: this restores the saved bar position, the comment text, and the face
        // and tints. npsScore holds the raw seek-bar progress, so each derived value multiplies it
        // by the per-step score from getProgress.
        self = itemView;
        if (self != null) {
          ViewFlipper ratingStatusFlipper = (ViewFlipper)self.findViewById(R.id.ratingStatusFlipper);
          if (ratingStatusFlipper != null) {
            ratingStatusFlipper.setDisplayedChild(Companion.getMinStep());
          }
        }
        self = itemView;
        if (self != null) {
          LinearLayout commentGroup = (LinearLayout)self.findViewById(R.id.commentGroup);
          if (commentGroup != null) {
            ViewExtensionsKt.setVisible((View)commentGroup, true);
          }
        }
        self = itemView;
        if (self != null) {
          SeekBar ratingBar = (SeekBar)self.findViewById(R.id.ratingBar);
          if (ratingBar != null) {
            // Listeners are detached at this point, so restoring the position does not call
            // onResultChanged again.
            ratingBar.setProgress(engagementResult.npsScore);
          }
        }
        self = itemView;
        if (self != null) {
          TREditText comment = (TREditText)self.findViewById(R.id.comment);
          if (comment != null) {
            comment.setText((CharSequence)engagementResult.comment);
          }
        }
        self = itemView;
        if (self != null) {
          CircleImageView faceChanger = (CircleImageView)self.findViewById(R.id.faceChanger);
          if (faceChanger != null) {
            // The face index uses the rounded score; e.g. npsScore 73 with a step of 0.1 gives
            // 7.3, so face 7 is shown, while the tints below use the unrounded 7.3.
            faceChanger.setImageResource(Companion.getFaceDrawableRes(Math.round(engagementResult.npsScore * getProgress())));
          }
        }
        self = itemView;
        View faceChanger;
        if (self != null) {
          faceChanger = (View)self.findViewById(R.id.faceChanger);
        } else {
          faceChanger = null;
        }
        ColorStateList colorStateList = ColorStateList.valueOf(Companion.interpolateColor(engagementResult.npsScore * getProgress(), itemView.getResources()));
        ViewCompat.setBackgroundTintList(faceChanger, colorStateList);
        Companion companion = Companion;
        self = itemView;
        SeekBar ratingBar = null;
        if (self != null) {
          ratingBar = (SeekBar)self.findViewById(R.id.ratingBar);
        }
        companion.tintSeekBar(ratingBar, Companion.interpolateColor(engagementResult.npsScore * getProgress(), itemView.getResources()));
      }
    }
    // Reattached only after every view is set, so user input from here on updates the result and
    // reaches the listener.
    attachListeners();
  }
  
  /**
   * Counterpart of attachListeners, called at the start of bind so that programmatic view updates
   * do not reach the result or the listener.
   */
  public final void clearListeners() {
    View self = itemView;
    TREditText comment;
    if (self != null) {
      comment = (TREditText)self.findViewById(R.id.comment);
    } else {
      comment = null;
    } 
    ViewHelpers.removeTextWatcher((TextView)comment);
    self = itemView;
    if (self != null) {
      SeekBar ratingBar = (SeekBar)self.findViewById(R.id.ratingBar);
      if (ratingBar != null) {
        ratingBar.setOnSeekBarChangeListener(null);
      } 
    } 
  }
  
  /**
   * The anonymous listeners call getResult, getEngagement and getListener when they fire, not when
   * attached, so they act on whatever this holder was last bound to.
   */
  public final void attachListeners() {
    View self = itemView;
    if (self != null) {
      TRTextView submit = (TRTextView)self.findViewById(R.id.submit);
      if (submit != null)
        submit.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
              @Override
              public final void onClick(View it) {
                // A tap does nothing unless both a result and an engagement are currently set.
                EngagementResult engagementResult = getResult();
                if (engagementResult != null) {
                  Engagement engagement = getEngagement();
                  if (engagement != null)
                    submit(engagementResult, engagement); 
                } 
              }
            }); 
    } 
    self = itemView;
    if (self != null) {
      SeekBar seekBar = (SeekBar)self.findViewById(R.id.ratingBar);
      if (seekBar != null) {
        seekBar.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener)new SeekBar.OnSeekBarChangeListener() {
              @Override
              public void onStartTrackingTouch(SeekBar seekBar) {}
              
              @Override
              public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the bar counts as rating: isSet becomes true and the comment group and
                // submit button appear, so a later bind takes the rated branch instead of hiding
                // them.
                EngagementResult engagementResult = getResult();
                if (engagementResult != null)
                  engagementResult.isSet = true; 
                LinearLayout commentLayout = (LinearLayout)itemView.findViewById(R.id.commentGroup);
                if (commentLayout != null)
                  ViewExtensionsKt.setVisible((View)commentLayout, true); 
                TRTextView submitButton = (TRTextView)itemView.findViewById(R.id.submit);
                if (submitButton != null)
                  ViewExtensionsKt.setVisible((View)submitButton, true); 
              }
              
              @Override
              public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires on every progress change, including programmatic ones. The raw progress is
                // stored in npsScore, while score (progress times step) drives the face index
                // after rounding and both tints unrounded.
                float score = progress * getProgress();
                int scoreRounded = Math.round(score);
                EngagementViewHolder engagementViewHolder = EngagementViewHolder.this;
                EngagementResult engagementResult = getResult();
                // When no result exists yet, one is created so the first drag has somewhere to
                // store its value.
                if (engagementResult == null)
                  engagementResult = new EngagementResult(); 
                engagementResult.npsScore = progress;
                engagementViewHolder.setResult(engagementResult);
                ViewFlipper ratingStatusFlipper = (ViewFlipper)itemView.findViewById(R.id.ratingStatusFlipper);
                if (ratingStatusFlipper != null)
                  ratingStatusFlipper.setDisplayedChild(Companion.getMinStep()); 
                CircleImageView faceIcon = (CircleImageView)itemView.findViewById(R.id.faceChanger);
                if (faceIcon != null)
                  faceIcon.setImageResource(Companion.getFaceDrawableRes(scoreRounded)); 
                CircleImageView faceChanger = (CircleImageView)itemView.findViewById(R.id.faceChanger);
                ColorStateList colorStateList = ColorStateList.valueOf(BaseEngagementViewHolder.Companion.interpolateColor(score, itemView.getResources()));
                ViewCompat.setBackgroundTintList((View)faceChanger, colorStateList);
                Companion.tintSeekBar(seekBar, BaseEngagementViewHolder.Companion.interpolateColor(score, itemView.getResources()));
                // The listener receives the same result object just stored with setResult.
                BaseEngagementViewHolder.EngagementListener engagementListener = getListener();
                if (engagementListener != null)
                  engagementListener.onResultChanged(getResult()); 
              }
            });
      } 
    } 
    self = itemView;
    TREditText comment = null;
    if (self != null)
      comment = (TREditText)self.findViewById(R.id.comment); 
    // Comment edits reach the result only through onTextDebounced and never call onResultChanged;
    // submit therefore reads the field text itself.
    ViewHelpers.replaceTextWatcher((TextView)comment, (TextWatcher)new DebouncedTextWatcher() {
          @Override
          public void onTextDebounced(String text) {
            EngagementViewHolder engagementViewHolder = EngagementViewHolder.this;
            EngagementResult engagementResult = EngagementViewHolder.this.getResult();
            if (engagementResult == null)
              engagementResult = new EngagementResult(); 
            engagementResult.comment = text;
            engagementViewHolder.setResult(engagementResult);
          }
        });
  }
  
  /**
   * Order matters here. The comment is copied from the field and isSubmitted is set before bind,
   * so the rebind takes the locked branch; the icon animation and request follow. The request
   * carries the user id from the stored credentials and the rounded score, e.g. progress 73 with a
   * step of 0.1 is sent as 7.
   */
  public void submit(EngagementResult engagementResult, Engagement engagementEvent) {
    TREditText commentView = (TREditText)itemView.findViewById(R.id.comment);
    if (commentView != null) {
      engagementResult.comment = commentView.getText().toString();
    }
    engagementResult.isSubmitted = true;
    bind(engagementResult, engagementEvent, getListener());
    animateSuccessIcon();
    View view = itemView;
    Preferences prefs = Preferences.getInstance(view.getContext());
    String userId = prefs.getCredentials().id;
    dispatchRequest(new EngagementResultRequest(userId, engagementEvent.id, Math.round(engagementResult.npsScore * getProgress()), engagementResult.comment));
  }
  
  public EngagementViewHolder(View itemView) {
    super(itemView);
  }
}

/*
 * Picks localized action texts for cancelling or restoring an event, with one string for each
 * combination of the two flags. Both methods branch first on isTraining, then on cancel, so each
 * returns one of four strings from the translation manager. The private constructor leaves the
 * shared instance as the only one.
 */
package com.ixbeto.teamstuff.events;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;

import kotlin.jvm.internal.Intrinsics;

public final class EventTextProvider
{
  public static final EventTextProvider instance = new EventTextProvider();
  
  private EventTextProvider() {}
  
  /**
   * Example: cancel true with isTraining false gives game_cancel_header, and cancel false with
   * isTraining true gives training_restore_header.
   */
  public final String getActionHeader(boolean cancel, boolean isTraining, TranslationManager lang)
  {
    Intrinsics.checkParameterIsNotNull(lang, "lang");
    String header;
    if (isTraining)
    {
      if (cancel) {
        header = lang.getString(R.string.training_cancel_header, new Object[0]);
      } else {
        header = lang.getString(R.string.training_restore_header, new Object[0]);
      }
      Intrinsics.checkExpressionValueIsNotNull(header, "if(cancel) lang.getStrin….training_restore_header)");
    }
    else
    {
      if (cancel) {
        header = lang.getString(R.string.game_cancel_header, new Object[0]);
      } else {
        header = lang.getString(R.string.game_restore_header, new Object[0]);
      }
      Intrinsics.checkExpressionValueIsNotNull(header, "if(cancel) lang.getStrin…ring.game_restore_header)");
    }
    return header;
  }
  
  /**
   * CancelEventActivity uses this as its screen title. Example: cancel false for a game gives
   * restore_game.
   */
  public final String getActionTitle(boolean cancel, boolean isTraining, TranslationManager lang)
  {
    Intrinsics.checkParameterIsNotNull(lang, "lang");
    String title;
    if (isTraining)
    {
      if (cancel) {
        title = lang.getString(R.string.cancel_training, new Object[0]);
      } else {
        title = lang.getString(R.string.restore_training, new Object[0]);
      }
      Intrinsics.checkExpressionValueIsNotNull(title, "if(cancel) lang.getStrin….string.restore_training)");
    }
    else
    {
      if (cancel) {
        title = lang.getString(R.string.cancel_game, new Object[0]);
      } else {
        title = lang.getString(R.string.restore_game, new Object[0]);
      }
      Intrinsics.checkExpressionValueIsNotNull(title, "if(cancel) lang.getStrin…ng(R.string.restore_game)");
    }
    return title;
  }
}

/*
 * Builds a simple alert dialog whose title, message and two button labels travel in the fragment's
 * arguments Bundle and are read back lazily, once each, through the four Lazy fields.
 * Companion.newInstance or Builder.build creates the fragment and fills that Bundle, and
 * Builder.build also copies the optional callbacks onto the instance. onCreateView inflates the
 * content layout, sets the texts, decides which buttons are visible and wires each button to run
 * its callback and then dismiss. Cancel and dismiss events run their callbacks before the base
 * class handles them, and the view cache is emptied when the view is destroyed.
 */
package com.ixbeto.teamstuff.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

import java.util.HashMap;

public final class AlertDialogFragment extends BaseDialogFragment {
  /**
   * Tag returned by Companion.getTag; the four keys below name the argument entries written by
   * newInstance and read by the lazy readers.
   */
  private static String TAG = "TeamstuffAlertDialog";
  private static String titleArgKey = "ARG_TITLE";
  private static String messageArgKey = "ARG_MESSAGE";
  private static String negativeButtonArgKey = "ARG_NEGATIVE_BUTTON";
  private static String positiveButtonArgKey = "ARG_POSITIVE_BUTTON";

  /**
   * Maps view ids to views found by findCachedView; created on the first lookup and emptied by
   * clearViewCache.
   */
  private HashMap viewCache;

  /**
   * Callbacks live only in these fields, not in the arguments, so a fragment built through the
   * no-argument constructor starts with all four null, and each null one is skipped when its event
   * fires.
   */
  private Function0<Unit> positiveListener;
  private Function0<Unit> negativeListener;
  private Function0<Unit> cancelListener;
  private Function0<Unit> dismissListener;

  /**
   * Property handles in the order title, message, negativeButton, positiveButton; each getter
   * reads the entry at the matching index, 0 to 3.
   */
  static final KProperty[] propertyReferences;

  static {
    propertyReferences = new KProperty[]{
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AlertDialogFragment.class), "title", "getTitle()Ljava/lang/String;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AlertDialogFragment.class), "message", "getMessage()Ljava/lang/String;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AlertDialogFragment.class), "negativeButton", "getNegativeButton()Ljava/lang/String;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AlertDialogFragment.class), "positiveButton", "getPositiveButton()Ljava/lang/String;"))
    };
  }

  /**
   * Each Lazy reads its argument on the first getValue and returns that cached string from then
   * on, so later changes to the arguments are not seen.
   */
  private final Lazy titleLazy;
  private final Lazy messageLazy;
  private final Lazy negativeButtonLazy;
  private final Lazy positiveButtonLazy;
  public static final Companion Companion;

  /**
   * Runs the dismiss callback, if one is set, before the base class handles the dismissal.
   */
  @Override public void onDismiss(final DialogInterface dialog) {
    Function0<Unit> listener = this.dismissListener;
    if(listener != null) {
      listener.invoke();
    }
    super.onDismiss(dialog);
  }

  /**
   * Runs the cancel callback, if one is set, before the base class handles the cancellation.
   */
  @Override public void onCancel(final DialogInterface dialog) {
    Function0<Unit> listener = this.cancelListener;
    if(listener != null) {
      listener.invoke();
    }
    super.onCancel(dialog);
  }

  /**
   * Returns null when no inflater is given; otherwise every step below works on the same inflated
   * view and skips any child id the layout does not contain.
   */
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance, TranslationManager lang) {
    Intrinsics.checkParameterIsNotNull(lang, "lang");
    View view = inflater != null ? inflater.inflate(R.layout.teamstuff_alert_dialog_content, container, false) : null;

    if(view != null) {
      TextView messageView = (TextView) view.findViewById(R.id.teamstuffAlertDialogContentMessage);
      if(messageView != null) {
        messageView.setText(getMessage());
      }
    }

    if(view != null) {
      TRTextView positive = (TRTextView) view.findViewById(R.id.teamstuffAlertDialogContentPositive);
      if(positive != null) {
        positive.setText(getPositiveButton());
      }
    }

    if(view != null) {
      TRTextView negative = (TRTextView) view.findViewById(R.id.teamstuffAlertDialogContentNegative);
      if(negative != null) {
        // The negative label and the localized close string are both handed to ifNotBlank, which
        // picks the text shown on the negative button.
        negative.setText((CharSequence) TeamstuffUtilsKt.ifNotBlank(getNegativeButton(), lang.getString(R.string.close, new Object[0])));
      }
    }

    if(view != null) {
      View visibleOrGone;

      TRTextView positive = (TRTextView) view.findViewById(R.id.teamstuffAlertDialogContentPositive);
      if(positive != null) {
        visibleOrGone = positive;
      } else {
        visibleOrGone = null;
      }

      if(visibleOrGone != null) {
        // Shown only when the positive label is non-null and StringsKt.isBlank returns false for it.
        // This is the same test as positiveBlank below.
        ViewExtensionsKt.setVisibleOrGone(visibleOrGone, getPositiveButton() != null && !StringsKt.isBlank(getPositiveButton()));
      }
    }

    if(view != null) {
      View visibleOrGone;

      TRTextView negative = (TRTextView) view.findViewById(R.id.teamstuffAlertDialogContentNegative);
      if(negative != null) {
        visibleOrGone = negative;
      } else {
        visibleOrGone = null;
      }

      if(visibleOrGone != null) {
        // Without a positive button the negative one always stays visible.
        boolean positiveBlank = getPositiveButton() == null || StringsKt.isBlank(getPositiveButton());
        boolean negativeBlank = getNegativeButton() == null || StringsKt.isBlank(getNegativeButton());
        // Example: positive "OK" with negative "" hides the negative button; positive "" with
        // negative "" keeps it shown; positive "OK" with negative "No" shows both.
        ViewExtensionsKt.setVisibleOrGone(visibleOrGone, positiveBlank || !negativeBlank);
      }
    }

    if(view != null) {
      // A null or blank negative label selects the list_xxx_padding dimension for the bottom
      // padding; any other label selects list_padding.
      ViewExtensionsKt.setPaddingBottom(view, getNegativeButton() == null || StringsKt.isBlank(getNegativeButton())
              ? view.getResources().getDimensionPixelSize(R.dimen.list_xxx_padding)
              : view.getResources().getDimensionPixelSize(R.dimen.list_padding));
    }

    if(view != null) {
      TRTextView positive = (TRTextView) view.findViewById(R.id.teamstuffAlertDialogContentPositive);
      if(positive != null) {
        positive.setOnClickListener(new View.OnClickListener() {
          @Override public final void onClick(View it) {
            // The button callback runs first and dismiss follows, so it comes before the dismiss
            // callback that onDismiss runs.
            Function0<Unit> listener = positiveListener;
            if(listener != null) {
              listener.invoke();
            }

            AlertDialogFragment.this.dismiss();
          }
        });
      }
    }

    if(view != null) {
      TRTextView negative = (TRTextView) view.findViewById(R.id.teamstuffAlertDialogContentNegative);
      if(negative != null) {
        negative.setOnClickListener(new View.OnClickListener() {
          @Override public final void onClick(View it) {
            // Same order as the positive button: the negative callback first, then dismiss.
            Function0<Unit> listener = negativeListener;
            if(listener != null) {
              listener.invoke();
            }

            AlertDialogFragment.this.dismiss();
          }
        });
      }
    }

    return view;
  }

  /**
   * Uses lang only for the null check and returns the title read from the arguments.
   */
  @Override public CharSequence getTitle(TranslationManager lang) {
    Intrinsics.checkParameterIsNotNull(lang, "lang");
    return getTitle();
  }

  /**
   * No subtitle is shown; a null lang still throws through the check.
   */
  @Override public CharSequence getSubtitle(TranslationManager lang) {
    Intrinsics.checkParameterIsNotNull(lang, "lang");
    return null;
  }

  /**
   * Static setters used by Builder.build to attach callbacks; passing null clears a callback.
   */
  public static final void setPositiveListener(final AlertDialogFragment dialog, Function0<Unit> listener) {
    dialog.positiveListener = listener;
  }

  public static final void setNegativeListener(final AlertDialogFragment dialog, Function0<Unit> listener) {
    dialog.negativeListener = listener;
  }

  public static final void setCancelListener(final AlertDialogFragment dialog, Function0<Unit> listener) {
    dialog.cancelListener = listener;
  }

  public static final void setDismissListener(final AlertDialogFragment dialog, Function0<Unit> listener) {
    dialog.dismissListener = listener;
  }

  /**
   * These static accessors back the Companion getters, so the tag and each argument key have a
   * single definition.
   */
  public static final String getDialogTag() {
    return AlertDialogFragment.TAG;
  }

  public static final String getTitleArgKey() {
    return AlertDialogFragment.titleArgKey;
  }

  public static final String getMessageArgKey() {
    return AlertDialogFragment.messageArgKey;
  }

  public static final String getNegativeButtonArgKey() {
    return AlertDialogFragment.negativeButtonArgKey;
  }

  public static final String getPositiveButtonArgKey() {
    return AlertDialogFragment.positiveButtonArgKey;
  }

  /**
   * Only sets up the lazy readers; no argument is read until a getter is first called, and
   * getArguments must then return the Bundle set by newInstance, or the getString call throws a
   * NullPointerException.
   */
  public AlertDialogFragment() {
    super();
    final class TitleLambda extends Lambda implements Function0 {
      TitleLambda() {
        super(0);
      }

      @Override public Object invoke() {
        return getTitle();
      }

      public final String getTitle() {
        return AlertDialogFragment.this.getArguments().getString(AlertDialogFragment.Companion.getTitleKey());
      }
    }
    this.titleLazy = LazyKt.lazy((Function0) new TitleLambda());
    final class MessageLambda extends Lambda implements Function0 {
      MessageLambda() {
        super(0);
      }

      @Override public Object invoke() {
        return getMessage();
      }

      public final String getMessage() {
        return AlertDialogFragment.this.getArguments().getString(AlertDialogFragment.Companion.getMessageKey());
      }
    }
    this.messageLazy = LazyKt.lazy((Function0) new MessageLambda());
    final class NegativeButtonLambda extends Lambda implements Function0 {
      NegativeButtonLambda() {
        super(0);
      }

      @Override public Object invoke() {
        return getNegativeButton();
      }

      public final String getNegativeButton() {
        return AlertDialogFragment.this.getArguments().getString(AlertDialogFragment.Companion.getNegativeButtonKey());
      }
    }
    this.negativeButtonLazy = LazyKt.lazy((Function0) new NegativeButtonLambda());
    final class PositiveButtonLambda extends Lambda implements Function0 {
      PositiveButtonLambda() {
        super(0);
      }

      @Override public Object invoke() {
        return getPositiveButton();
      }

      public final String getPositiveButton() {
        return AlertDialogFragment.this.getArguments().getString(AlertDialogFragment.Companion.getPositiveButtonKey());
      }
    }
    this.positiveButtonLazy = LazyKt.lazy((Function0) new PositiveButtonLambda());
  }

  /**
   * Checks the cache first; on a miss it searches the current view and stores the result, even a
   * null one. A cached null counts as a miss, so the search repeats next time, and while getView
   * is null nothing is stored and null is returned.
   */
  @Override public View findCachedView(int id) {
    if(this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View result = (View) this.viewCache.get(id);
    if(result == null) {
      View view = this.getView();
      View found;
      if(view != null) {
        found = view.findViewById(id);
        this.viewCache.put(id, found);
      } else {
        found = null;
      }

      result = found;
    }

    return result;
  }

  /**
   * The four getters below return the cached Lazy values; the first call of each triggers the
   * argument lookup in the matching reader class from the constructor.
   */
  public final String getTitle() {
    Lazy lazy = this.titleLazy;
    KProperty property = propertyReferences[0];
    return (String) lazy.getValue();
  }

  public final String getMessage() {
    Lazy lazy = this.messageLazy;
    KProperty property = propertyReferences[1];
    return (String) lazy.getValue();
  }

  public final String getNegativeButton() {
    Lazy lazy = this.negativeButtonLazy;
    KProperty property = propertyReferences[2];
    return (String) lazy.getValue();
  }

  public final String getPositiveButton() {
    Lazy lazy = this.positiveButtonLazy;
    KProperty property = propertyReferences[3];
    return (String) lazy.getValue();
  }

  @Override public void clearViewCache() {
    if(this.viewCache != null) {
      this.viewCache.clear();
    }
  }

  /**
   * Clears the cache after the base class destroys the view, so lookups made for a later view
   * cannot return views from the old hierarchy.
   */
  @Override public void onDestroyView() {
    super.onDestroyView();
    this.clearViewCache();
  }

  static {
    Companion = new Companion(null);
  }

  /**
   * Collects texts and callbacks and turns them into a fragment with build; each setter rejects
   * null and returns the builder for chaining.
   */
  public static final class Builder {
    private String title;
    private String message;
    private String negativeButton;
    private String positiveButton;

    private Function0<Unit> dismissListener;

    private Function0<Unit> positiveListener;
    private Function0<Unit> negativeListener;
    private Function0<Unit> cancelListener;

    public final Builder setTitle(String title) {
      Intrinsics.checkParameterIsNotNull(title, "title");
      this.title = title;
      return this;
    }

    public final Builder setMessage(String message) {
      Intrinsics.checkParameterIsNotNull(message, "message");
      this.message = message;
      return this;
    }

    public final Builder setPositiveButton(String positiveButton) {
      Intrinsics.checkParameterIsNotNull(positiveButton, "positiveButton");
      this.positiveButton = positiveButton;
      return this;
    }

    public final Builder setNegativeButton(String negativeButton) {
      Intrinsics.checkParameterIsNotNull(negativeButton, "negativeButton");
      this.negativeButton = negativeButton;
      return this;
    }

    public final Builder setPositiveListener(Function0<Unit> listener) {
      Intrinsics.checkParameterIsNotNull(listener, "listener");
      this.positiveListener = listener;
      return this;
    }

    public final Builder setNegativeListener(Function0<Unit> listener) {
      Intrinsics.checkParameterIsNotNull(listener, "listener");
      this.negativeListener = listener;
      return this;
    }

    public final Builder setCancelListener(Function0<Unit> listener) {
      Intrinsics.checkParameterIsNotNull(listener, "listener");
      this.cancelListener = listener;
      return this;
    }

    /**
     * newInstance stores the texts in the arguments, then the callbacks are set on the new
     * instance; note that newInstance takes the positive label before the negative one.
     */
    public final AlertDialogFragment build() {
      AlertDialogFragment dialog = AlertDialogFragment.Companion.newInstance(this.title, this.message, this.positiveButton, this.negativeButton);

      AlertDialogFragment.setPositiveListener(dialog, this.positiveListener);
      AlertDialogFragment.setNegativeListener(dialog, this.negativeListener);
      AlertDialogFragment.setCancelListener(dialog, this.cancelListener);
      AlertDialogFragment.setDismissListener(dialog, this.dismissListener);


      return dialog;
    }

    /**
     * Empty-string defaults let build pass the non-null checks in newInstance when a text was
     * never set.
     */
    public Builder() {
      this.title = "";
      this.message = "";
      this.negativeButton = "";
      this.positiveButton = "";
    }
  }

  public static final class Companion {
    public final String getTag() {
      return AlertDialogFragment.getDialogTag();
    }

    public final String getTitleKey() {
      return AlertDialogFragment.getTitleArgKey();
    }

    public final String getMessageKey() {
      return AlertDialogFragment.getMessageArgKey();
    }

    public final String getNegativeButtonKey() {
      return AlertDialogFragment.getNegativeButtonArgKey();
    }

    public final String getPositiveButtonKey() {
      return AlertDialogFragment.getPositiveButtonArgKey();
    }

    /**
     * Takes the positive label before the negative label; each is written under its own key, so
     * the order of the putString calls does not matter. Any null text makes
     * checkParameterIsNotNull throw.
     */
    public final AlertDialogFragment newInstance(String title, String message, String positiveButton, String negativeButton) {
      Intrinsics.checkParameterIsNotNull(title, "title");
      Intrinsics.checkParameterIsNotNull(message, "message");
      Intrinsics.checkParameterIsNotNull(positiveButton, "positiveButton");
      Intrinsics.checkParameterIsNotNull(negativeButton, "negativeButton");
      final AlertDialogFragment dialog = new AlertDialogFragment();
      Bundle args = new Bundle();
      args.putString(AlertDialogFragment.Companion.getTitleKey(), title);
      args.putString(AlertDialogFragment.Companion.getMessageKey(), message);
      args.putString(AlertDialogFragment.Companion.getNegativeButtonKey(), negativeButton);
      args.putString(AlertDialogFragment.Companion.getPositiveButtonKey(), positiveButton);
      dialog.setArguments(args);
      return dialog;
    }

    private Companion() {
    }

    /**
     * Marker constructor called by the static initializer to create the single Companion instance.
     */
    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}

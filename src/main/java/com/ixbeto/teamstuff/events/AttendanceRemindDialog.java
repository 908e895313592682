/*
 * Shows a dialog with a cancel button and a remind button; remind asks the server, through
 * EventService, to remind the players of one game or training. The companion's newInstance builds
 * the dialog and stores the event id and type in the fragment arguments, which the two lazy
 * getters read back on first use. Pressing remind disables the button and sends the game or
 * training request. Its callback sends an analytics hit, re-enables the button and dismisses the
 * dialog. Views are found through a small cache that onDestroyView clears.
 */
package com.ixbeto.teamstuff.events;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbeto.teamstuff.model.data.Event;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.dialogs.BaseDialogFragment;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.resources.EventService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.util.AnalyticsExtensionsKt;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.google.android.gms.analytics.HitBuilders;

import java.util.HashMap;

public final class AttendanceRemindDialog
  extends BaseDialogFragment
{
  /**
   * Property descriptors for the two lazy getters: index 0 is the event id and index 1 is the
   * event type.
   */
  static final KProperty[] properties = { (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AttendanceRemindDialog.class), "eventId", "getEventId()Ljava/lang/String;")), (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AttendanceRemindDialog.class), "eventType", "getEventType()I")) };
  public static final AttendanceRemindCompanion companion = new AttendanceRemindCompanion(null);
  private static String eventIdKey = "EXTRA_EVENT_ID";
  /**
   * Despite the key's wording, this key holds the int event type rather than a boolean.
   */
  private static String trainingKey = "EXTRA_EVENT_TYPE_IS_TRAINING";
  /**
   * Maps view ids to views found under the current root view. It is created on the first lookup.
   */
  private HashMap _$_findViewCache;
  /**
   * Each lazy reads the fragment arguments once, on first access, and returns that same value
   * afterwards.
   */
  private final Lazy eventIdLazy = LazyKt.lazy((Function0)new EventIdReader());
  private final Lazy eventTypeLazy = LazyKt.lazy((Function0)new EventTypeReader());
  
  public static final String readEventIdKey()
  {
    return eventIdKey;
  }
  
  public static final String readTrainingKey()
  {
    return trainingKey;
  }
  
  @Override
  public CharSequence getTitle(TranslationManager lang)
  {
    Intrinsics.checkParameterIsNotNull(lang, "lang");
    return (CharSequence)lang.getString(R.string.availability_reminder, new Object[0]);
  }
  
  @Override
  public View findCachedView(int viewId)
  {
    if (this._$_findViewCache == null) {
      this._$_findViewCache = new HashMap();
    }
    // A stored null and a missing entry both give null here, so an id that was not found is
    // searched again on the next call.
    View view = (View)this._$_findViewCache.get(viewId);
    if (view == null)
    {
      View rootView = getView();
      // Before onCreateView, or after the view is destroyed, there is no root, so this returns
      // null and caches nothing.
      if (rootView == null)
      {
        view = null;
      }
      else
      {
        view = rootView.findViewById(viewId);
        this._$_findViewCache.put(viewId, view);
      }
    }
    return view;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState, TranslationManager lang)
  {
    Intrinsics.checkParameterIsNotNull(lang, "lang");
    View view;
    // Without an inflater no view is made, and the method returns null without wiring any buttons.
    if (inflater != null) {
      view = inflater.inflate(R.layout.dialog_attendance_remind, group, false);
    } else {
      view = null;
    }
    if (view != null)
    {
      TRTextView cancelButton = (TRTextView)view.findViewById(R.id.cancel);
      if (cancelButton != null) {
        cancelButton.setOnClickListener((View.OnClickListener)new View.OnClickListener()
        {
          @Override
          public final void onClick(View clickedView)
          {
            AttendanceRemindDialog.this.dismiss();
          }
        });
      }
    }
    if (view != null)
    {
      TRTextView remindButton = (TRTextView)view.findViewById(R.id.remind);
      if (remindButton != null) {
        remindButton.setOnClickListener((View.OnClickListener)new View.OnClickListener()
        {
          @Override
          public final void onClick(View clickedView)
          {
            // The button is found again through the cache rather than taken from clickedView. The
            // not-null check throws if that lookup returns null.
            TRTextView remindView = (TRTextView)AttendanceRemindDialog.this.findCachedView(R.id.remind);
            Intrinsics.checkExpressionValueIsNotNull(remindView, "remind");
            // Disabling the button blocks a second request while the first one is still pending.
            remindView.setEnabled(false);
            // Only games and trainings send a request. Any other type leaves the button disabled and the
            // dialog open.
            if (AttendanceRemindDialog.this.getEventType() == Event.GAME)
            {
              // The callback's onResponse does not read the response itself. Any reply that
              // reaches it is treated as done.
              EventService.remindGamePlayers((Context)AttendanceRemindDialog.this.getActivity(), AttendanceRemindDialog.this.getEventId(), (TeamstuffCallback)new TeamstuffCallback<Void>()
              {
                @Override
                public void onResponse(ServiceResponse<Void> response)
                {
                  HitBuilders.EventBuilder eventBuilder = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Events").setAction("Remind Unconfirmed");
                  Intrinsics.checkExpressionValueIsNotNull(eventBuilder, "AnalyticsService.buildEv…tions.REMIND_UNCONFIRMED)");
                  Context localContext = AttendanceRemindDialog.this.getContext();
                  // If the dialog has lost its context by the time the reply arrives, the callback
                  // returns before logging, re-enabling or dismissing.
                  if (localContext == null) {
                    return;
                  }
                  Intrinsics.checkExpressionValueIsNotNull(localContext, "context");
                  AnalyticsExtensionsKt.sendHitInContext(eventBuilder, localContext);
                  TRTextView remind = (TRTextView)AttendanceRemindDialog.this.findCachedView(R.id.remind);
                  Intrinsics.checkExpressionValueIsNotNull(remind, "remind");
                  remind.setEnabled(true);
                  AttendanceRemindDialog.this.dismiss();
                }
              });
            }
            else if (AttendanceRemindDialog.this.getEventType() == Event.TRAINING)
            {
              EventService.remindTrainingPlayers((Context)AttendanceRemindDialog.this.getActivity(), AttendanceRemindDialog.this.getEventId(), (TeamstuffCallback)new TeamstuffCallback<Void>()
              {
                @Override
                public void onResponse(ServiceResponse<Void> response)
                {
                  HitBuilders.EventBuilder eventBuilder = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Events").setAction("Remind Unconfirmed");
                  Intrinsics.checkExpressionValueIsNotNull(eventBuilder, "AnalyticsService.buildEv…tions.REMIND_UNCONFIRMED)");
                  Context localContext = AttendanceRemindDialog.this.getContext();
                  if (localContext == null) {
                    return;
                  }
                  Intrinsics.checkExpressionValueIsNotNull(localContext, "context");
                  AnalyticsExtensionsKt.sendHitInContext(eventBuilder, localContext);
                  TRTextView remind = (TRTextView)AttendanceRemindDialog.this.findCachedView(R.id.remind);
                  Intrinsics.checkExpressionValueIsNotNull(remind, "remind");
                  remind.setEnabled(true);
                  AttendanceRemindDialog.this.dismiss();
                }
              });
            }
          }
        });
      }
    }
    return view;
  }
  
  @Override
  public CharSequence getSubtitle(TranslationManager lang)
  {
    Intrinsics.checkParameterIsNotNull(lang, "lang");
    // This dialog shows no subtitle.
    return null;
  }
  
  public final String getEventId()
  {
    // The first call reads the arguments, which must be set, so the dialog has to be created
    // through newInstance.
    Lazy lazy = this.eventIdLazy;
    KProperty property = properties[0];
    return (String)lazy.getValue();
  }
  
  public final int getEventType()
  {
    Lazy lazy = this.eventTypeLazy;
    KProperty property = properties[1];
    // The lazy holds a boxed Integer, which is unboxed here. A missing type reads as 0 from
    // getInt.
    return ((Number)lazy.getValue()).intValue();
  }
  
  @Override
  public void clearViewCache()
  {
    if (this._$_findViewCache != null) {
      this._$_findViewCache.clear();
    }
  }
  
  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // Clearing the cache after the view is destroyed drops references to old views, so a rebuilt
    // view is looked up fresh.
    clearViewCache();
  }
  
  public static final class AttendanceRemindCompanion
  {
    private AttendanceRemindCompanion() {}
    
    public AttendanceRemindCompanion(DefaultConstructorMarker marker)
    {
      this();
    }
    
    public final String getEventIdKey()
    {
      return AttendanceRemindDialog.readEventIdKey();
    }
    
    public final String getTrainingKey()
    {
      return AttendanceRemindDialog.readTrainingKey();
    }
    
    /**
     * Example: newInstance("e1", Event.TRAINING) stores "e1" under the event id key and
     * Event.TRAINING under the type key. The remind button then routes to remindTrainingPlayers.
     */
    public final AttendanceRemindDialog newInstance(String eventId, int eventType)
    {
      Intrinsics.checkParameterIsNotNull(eventId, "eventId");
      AttendanceRemindDialog dialog = new AttendanceRemindDialog();
      Bundle bundle = new Bundle(1);
      bundle.putString(AttendanceRemindDialog.companion.getEventIdKey(), eventId);
      bundle.putInt(AttendanceRemindDialog.companion.getTrainingKey(), eventType);
      dialog.setArguments(bundle);
      return dialog;
    }
  }
  
  final class EventIdReader
    extends Lambda
    implements Function0
  {
    EventIdReader()
    {
      super(0);
    }
    
    @Override
    public Object invoke()
    {
      return read();
    }
    
    public final String read()
    {
      // Returns null if the id key is absent from the arguments.
      return AttendanceRemindDialog.this.getArguments().getString(AttendanceRemindDialog.companion.getEventIdKey());
    }
  }
  
  final class EventTypeReader
    extends Lambda
    implements Function0
  {
    EventTypeReader()
    {
      super(0);
    }
    
    @Override
    public Object invoke()
    {
      return read();
    }
    
    public final int read()
    {
      // getInt returns 0 when the key is absent.
      return AttendanceRemindDialog.this.getArguments().getInt(AttendanceRemindDialog.companion.getTrainingKey());
    }
  }
}

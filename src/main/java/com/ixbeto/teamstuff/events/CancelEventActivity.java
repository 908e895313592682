/*
 * Hosts CancelEventFragment to cancel or restore one game or training and reports the result to
 * the caller. The caller passes the event as a parcelable plus two flags. One flag says whether to
 * cancel, defaulting to true; the other says whether the event is a training, defaulting to false.
 * Three lazy readers fetch these from the intent once each. The flags set the screen title and the
 * analytics screen name and are handed to the fragment. When the fragment calls onCancelled, the
 * event's cancelled state is set, widgets and caches are refreshed, and the event is returned with
 * RESULT_OK before the activity closes.
 */
package com.ixbeto.teamstuff.events;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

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
import com.ixbeto.teamstuff.TeamstuffMenuActivity;
import com.ixbeto.teamstuff.model.data.Event;
import com.ixbeto.teamstuff.model.ui.EventKt;
import com.ixbeto.teamstuff.model.ui.IBaseEvent;
import com.ixbeto.teamstuff.service.HttpCacheService;
import com.ixbeto.teamstuff.util.AnalyticsExtensionsKt;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.ixbeto.teamstuff.widget.TSAdapterWidgetProvider;
import com.google.android.gms.analytics.HitBuilders;

public final class CancelEventActivity
  extends TeamstuffMenuActivity
  implements CancelEventFragment.Listener
{
  /**
   * Property descriptors for the lazy getters: index 0 is the event, 1 is cancel and 2 is
   * isTraining.
   */
  static final KProperty[] properties;
  public static final CancelEventCompanion companion = new CancelEventCompanion(null);
  private static String eventDataKey = "EXTRA_EVENT_DATA";
  private static String eventIdKey = "EXTRA_EVENT_ID";
  /**
   * The same key is also read as the incoming boolean cancel flag.
   */
  private static String cancelEventKey = "EXTRA_CANCEL_EVENT";
  private static String trainingKey = "EXTRA_EVENT_TYPE_IS_TRAINING";
  private final Lazy cancelLazy;
  private final Lazy eventLazy;
  private final Lazy trainingLazy;
  
  static
  {
    properties = new KProperty[] { (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CancelEventActivity.class), "event", "getEvent()Lcom/ixbeto/teamstuff/model/data/Event;")), (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CancelEventActivity.class), "cancel", "getCancel()Z")), (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CancelEventActivity.class), "isTraining", "isTraining()Z")) };
  }
  
  /**
   * Only the readers are captured here. The intent is read on first access, which onCreate
   * triggers when it sets the title.
   */
  public CancelEventActivity()
  {
    this.eventLazy = LazyKt.lazy((Function0)new EventDataReader());
    this.cancelLazy = LazyKt.lazy((Function0)new CancelFlagReader());
    this.trainingLazy = LazyKt.lazy((Function0)new TrainingFlagReader());
  }
  
  public static final String readEventDataKey()
  {
    return eventDataKey;
  }
  
  public static final String readEventIdKey()
  {
    return eventIdKey;
  }
  
  public static final String readCancelEventKey()
  {
    return cancelEventKey;
  }
  
  public static final String readTrainingKey()
  {
    return trainingKey;
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    Intrinsics.checkParameterIsNotNull(outState, "outState");
    super.onSaveInstanceState(outState);
    // Saves the fragment reference under the same tag used when it was added, so onCreate can get
    // it back after recreation.
    Fragment localFragment = getSupportFragmentManager().findFragmentByTag("CancelEventFragment");
    getSupportFragmentManager().putFragment(outState, "CancelEventFragment", localFragment);
  }
  
  @Override
  public void finish()
  {
    super.finish();
    // Called right after super.finish so this closing animation replaces the default one.
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out_to_bottom);
  }
  
  @Override
  public void onCancelled()
  {
    Event event = getEvent();
    Intrinsics.checkExpressionValueIsNotNull(event, "event");
    // A cancel value of true marks the event cancelled, and false restores it. getEvent returns
    // the same lazily held object every time, so this change is carried by the event put into the
    // result.
    event.setCancelled(getCancel());
    // Widgets are refreshed only when the event falls on today.
    if (EventKt.isToday((IBaseEvent)getEvent())) {
      TSAdapterWidgetProvider.updateAllWidgets((Context)this);
    }
    // Example: with cancel false, the action is "Restore Event" and the label is "Restore".
    HitBuilders.EventBuilder eventBuilder = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Events").setAction(getCancel() ? "Cancel Event" : "Restore Event").setLabel(getCancel() ? "Cancel" : "Restore");
    Intrinsics.checkExpressionValueIsNotNull(eventBuilder, "AnalyticsService.buildEv…vice.EventValues.RESTORE)");
    AnalyticsExtensionsKt.sendHitInContext(eventBuilder, (Context)this);
    // Drops cached event and widget responses so the next load sees the new state.
    HttpCacheService.invalidateByTag((Context)this, HttpCacheService.CACHE_TAG_EVENTS);
    HttpCacheService.invalidateByTag((Context)this, HttpCacheService.CACHE_TAG_WIDGET);
    // The updated event goes back to the caller
    Intent intent = new Intent();
    intent.putExtra(cancelEventKey, (Parcelable)getEvent());
    // The caller finds the updated event under the cancel event key.
    setResult(RESULT_OK, intent);
    finish();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    this.menuAvailable = false;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fragment_holder);
    setTitle((CharSequence)EventTextProvider.instance.getActionTitle(getCancel(), isTraining(), this.lang));
    // On first creation the fragment is built and added. After recreation the system restores it,
    // and only the saved reference is fetched.
    if (savedInstanceState == null)
    {
      CancelEventFragment.Factory factory = CancelEventFragment.Factory;
      Event event = getEvent();
      Intrinsics.checkExpressionValueIsNotNull(event, "event");
      String eventId = event.getId();
      // The intent must carry an event with an id, since both are checked for null here.
      Intrinsics.checkExpressionValueIsNotNull(eventId, "event.id");
      CancelEventFragment fragment = factory.newInstance(eventId, getCancel(), isTraining());
      fragment.setListener((CancelEventFragment.Listener)this);
      getSupportFragmentManager().beginTransaction().add(R.id.container, (Fragment)fragment, "CancelEventFragment").commit();
      return;
    }
    getSupportFragmentManager().getFragment(savedInstanceState, "CancelEventFragment");
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    // The screen name follows the same cancel flag as the title.
    AnalyticsTracker.INSTANCE.trackScreen(getCancel() ? "Cancel Event" : "Restore Event", (Context)this);
  }
  
  private final Event getEvent()
  {
    Lazy lazy = this.eventLazy;
    KProperty property = properties[0];
    return (Event)lazy.getValue();
  }
  
  private final boolean getCancel()
  {
    Lazy lazy = this.cancelLazy;
    KProperty property = properties[1];
    return (Boolean)lazy.getValue();
  }
  
  private final boolean isTraining()
  {
    Lazy lazy = this.trainingLazy;
    KProperty property = properties[2];
    return (Boolean)lazy.getValue();
  }
  
  public static final class CancelEventCompanion
  {
    private CancelEventCompanion() {}
    
    public CancelEventCompanion(DefaultConstructorMarker marker)
    {
      this();
    }
    
    public final String getEventDataKey()
    {
      return CancelEventActivity.readEventDataKey();
    }
    
    public final String getEventIdKey()
    {
      return CancelEventActivity.readEventIdKey();
    }
    
    public final String getCancelEventKey()
    {
      return CancelEventActivity.readCancelEventKey();
    }
    
    public final String getTrainingKey()
    {
      return CancelEventActivity.readTrainingKey();
    }
  }
  
  final class CancelFlagReader
    extends Lambda
    implements Function0
  {
    CancelFlagReader()
    {
      super(0);
    }
    
    @Override
    public Object invoke()
    {
      return read();
    }
    
    public final boolean read()
    {
      // A missing flag defaults to true, so the screen cancels unless it is told to restore.
      return CancelEventActivity.this.getIntent().getBooleanExtra(CancelEventActivity.companion.getCancelEventKey(), true);
    }
  }
  
  final class EventDataReader
    extends Lambda
    implements Function0
  {
    EventDataReader()
    {
      super(0);
    }
    
    @Override
    public Object invoke()
    {
      return read();
    }
    
    public final Event read()
    {
      // Returns null if no event was passed, and the not-null checks in onCreate and onCancelled
      // then throw.
      return (Event)CancelEventActivity.this.getIntent().getParcelableExtra(CancelEventActivity.companion.getEventDataKey());
    }
  }
  
  final class TrainingFlagReader
    extends Lambda
    implements Function0
  {
    TrainingFlagReader()
    {
      super(0);
    }
    
    @Override
    public Object invoke()
    {
      return read();
    }
    
    public final boolean read()
    {
      // A missing flag means the event is a game.
      return CancelEventActivity.this.getIntent().getBooleanExtra(CancelEventActivity.companion.getTrainingKey(), false);
    }
  }
}

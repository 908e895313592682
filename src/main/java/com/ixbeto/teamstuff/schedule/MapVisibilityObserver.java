/*
 * Observable property delegate for ScheduleMapFragment. After each change of the property value,
 * it requests the map again through getMapAsync with the fragment as callback, so the fragment's
 * map callback runs again after every change.
 */
package com.ixbeto.teamstuff.schedule;

import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import kotlin.jvm.internal.Intrinsics;

public final class MapVisibilityObserver extends kotlin.properties.ObservableProperty {
   final Object $value;
   final ScheduleMapFragment owner;

   public MapVisibilityObserver(Object $outer, Object $default, ScheduleMapFragment fragment) {
      super($default);
      this.$value = $outer;
      this.owner = fragment;
   }

   @Override
   protected void afterChange(kotlin.reflect.KProperty property, Object oldValue, Object newValue) {
      Intrinsics.checkParameterIsNotNull(property, "property");
      ((Boolean)newValue).booleanValue();
      ((Boolean)oldValue).booleanValue();
      SupportMapFragment mapFragment = owner.getMapFragment();
      // A change made while getMapFragment returns null triggers no map request.
      if (mapFragment != null) {
         mapFragment.getMapAsync((OnMapReadyCallback) owner);
      }
   }
}

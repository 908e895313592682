/*
 * Pairs one alert model with the factory that builds its list row, plus a SparseBooleanArray
 * created with capacity three.
 */
package com.ixbeto.teamstuff.alerts;

import android.util.SparseBooleanArray;

public class AlertItem<T extends Alert> {
	
  public final T alert;
  public final AlertViewFactory<T> factory;
  public final SparseBooleanArray checkedItems;

  public AlertItem(T alert, AlertViewFactory<T> factory) {
    this.alert = alert;
    this.factory = factory;
    this.checkedItems = new SparseBooleanArray(3);
  }
}

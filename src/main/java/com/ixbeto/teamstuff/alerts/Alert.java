/*
 * Marker interface with no members; every model wrapped in an AlertItem implements it.
 */
package com.ixbeto.teamstuff.alerts;

public interface Alert{
  
}

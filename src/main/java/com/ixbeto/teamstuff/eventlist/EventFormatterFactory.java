/*
 * Supplies EventFormatter instances in two ways: directly through create, or as a no-argument
 * Kotlin function whose invoke delegates to create.
 */
package com.ixbeto.teamstuff.eventlist;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Each call builds a new EventFormatter; the shared instance holds no state of its own.
 */
final class EventFormatterFactory
  extends Lambda
  implements Function0
{
  public static final EventFormatterFactory instance = new EventFormatterFactory();
  
  @Override
  public Object invoke()
  {
    return create();
  }
  
  public final EventFormatter create()
  {
    return new EventFormatter();
  }
  
  EventFormatterFactory()
  {
    // Arity 0 matches Function0.
    super(0);
  }
}

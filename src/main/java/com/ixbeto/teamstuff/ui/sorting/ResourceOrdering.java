/*
 * Shares one stateless comparator for team resources: a static initializer stores the title
 * comparator singleton, and getComparator returns that same object on every call.
 */
package com.ixbeto.teamstuff.ui.sorting;

import com.ixbeto.teamstuff.model.TeamResource;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.Comparator;

public final class ResourceOrdering {
  private static final Comparator<TeamResource> comparator;
  public static final ResourceOrdering INSTANCE = new ResourceOrdering();

  // Numeric titles sort before others and by value; the rest sort case-insensitively
  private static final class TitleComparator<T> implements Comparator<T> {
    public static final TitleComparator INSTANCE = new TitleComparator();

    @Override
    public int compare(Object first, Object second) {
      return compareTitles((TeamResource)first, (TeamResource)second);
    }

    public final int compareTitles(TeamResource o1, TeamResource o2) {
      // The starting value is always overwritten, because the four branches cover every pairing of
      // parsed and unparsed titles.
      int result = 1;
      if(StringsKt.toIntOrNull(o1.title) != null && StringsKt.toIntOrNull(o2.title) == null) {
        result = -1;
      }else if(StringsKt.toIntOrNull(o1.title) == null && StringsKt.toIntOrNull(o2.title) != null) {
        result = 1;
      }else if(StringsKt.toIntOrNull(o1.title) != null && StringsKt.toIntOrNull(o2.title) != null) {
        // The titles 10, 9, -3 and abc sort as -3, 9, 10, abc; a digit string too big for an int
        // does not parse, so it sorts as text.
        result = Intrinsics.compare(Integer.parseInt(o1.title), Integer.parseInt(o2.title));
      }else {
        result = StringsKt.compareTo(o1.title, o2.title, true);
      }
      return result;
    }
  }

  private ResourceOrdering() {}

  public final Comparator<TeamResource> getComparator() {
    return comparator;
  }

  static {
    comparator = (Comparator)TitleComparator.INSTANCE;
  }
}

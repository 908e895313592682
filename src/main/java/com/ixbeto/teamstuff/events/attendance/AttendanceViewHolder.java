/*
 * A RecyclerView view holder for the attendance summary row: four groups for coming, unconfirmed,
 * not coming and rostered off, each with a count label. The constructor finds all eight views
 * once. bind then writes the four totals and attaches a click listener to each group that reports
 * back to the AttendanceListener with the adapter. The companion inflates the row from a layout
 * resource the caller chooses, which must contain all eight ids.
 */
package com.ixbeto.teamstuff.events.attendance;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.TRTextView;

public final class AttendanceViewHolder extends RecyclerView.ViewHolder {
  /**
   * Each group is the tappable container and its paired count field shows the total. The two are
   * looked up together and bound together.
   */
  private final LinearLayout comingGroup;
  private final TRTextView comingCount;
  private final LinearLayout unconfirmedGroup;
  private final TRTextView unconfirmedCount;
  private final LinearLayout notComingGroup;
  private final TRTextView notComingCount;
  private final LinearLayout rosteredOffGroup;
  private final TRTextView rosteredOffCount;

  /**
   * Factory holder; rows are created through create with the caller's layout id.
   */
  public static final AttendanceViewHolderCompanion Companion = new AttendanceViewHolderCompanion(null);

  /**
   * Click listeners are created fresh on every bind, so a recycled holder always calls back with
   * the current adapter and listener. The coming group routes to onComingOpened, unconfirmed to
   * onUnconfirmedOpened, not-coming to onNotComingOpened, and rosteredOff to onRosteredOffOpened.
   */
  public final void bind(int comingTotal, int unconfirmedTotal, int notComingTotal, int rosteredOffTotal, AttendanceAdapter adapter, AttendanceListener listener) {
    Intrinsics.checkParameterIsNotNull(adapter, "adapter");
    Intrinsics.checkParameterIsNotNull(listener, "listener");
    this.comingGroup.setOnClickListener((View.OnClickListener)(new ComingClickListener(listener, adapter)));
    this.unconfirmedGroup.setOnClickListener((View.OnClickListener)(new UnconfirmedClickListener(listener, adapter)));
    this.notComingGroup.setOnClickListener((View.OnClickListener)(new NotComingClickListener(listener, adapter)));
    this.rosteredOffGroup.setOnClickListener((View.OnClickListener)(new RosteredOffClickListener(listener, adapter)));
    // Totals are written as plain decimal text, for example 12 shows as "12"; nothing limits
    // negative or large values.
    this.comingCount.setText((CharSequence)String.valueOf(comingTotal));
    this.unconfirmedCount.setText((CharSequence)String.valueOf(unconfirmedTotal));
    this.notComingCount.setText((CharSequence)String.valueOf(notComingTotal));
    this.rosteredOffCount.setText((CharSequence)String.valueOf(rosteredOffTotal));
  }

  public AttendanceViewHolder(View itemView) {
    super(itemView);
    // Every lookup is checked for null before the cast, so a layout that lacks any of the eight
    // ids fails here, when the holder is built, rather than later in bind.
    View view = itemView.findViewById(R.id.comingGroup);
    Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.comingGroup)");
    this.comingGroup = (LinearLayout)view;
    view = itemView.findViewById(R.id.comingCount);
    Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.comingCount)");
    this.comingCount = (TRTextView)view;
    view = itemView.findViewById(R.id.unconfirmedGroup);
    Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.unconfirmedGroup)");
    this.unconfirmedGroup = (LinearLayout)view;
    view = itemView.findViewById(R.id.unconfirmedCount);
    Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.unconfirmedCount)");
    this.unconfirmedCount = (TRTextView)view;
    view = itemView.findViewById(R.id.notComingGroup);
    Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.notComingGroup)");
    this.notComingGroup = (LinearLayout)view;
    view = itemView.findViewById(R.id.notComingCount);
    Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.notComingCount)");
    this.notComingCount = (TRTextView)view;
    view = itemView.findViewById(R.id.rosteredOffGroup);
    Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.rosteredOffGroup)");
    this.rosteredOffGroup = (LinearLayout)view;
    view = itemView.findViewById(R.id.rosteredOffCount);
    Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.rosteredOffCount)");
    this.rosteredOffCount = (TRTextView)view;
  }

  public static final class AttendanceViewHolderCompanion {
    /**
     * Inflates with attachToRoot false, because RecyclerView adds the row view to itself.
     */
    public final AttendanceViewHolder create(ViewGroup parent, int resId) {
      Context context = parent != null ? parent.getContext() : null;
      View view = LayoutInflater.from(context).inflate(resId, parent, false);
      Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(pare…ate(resId, parent, false)");
      return new AttendanceViewHolder(view);
    }

    private AttendanceViewHolderCompanion() {
    }

    /**
     * Takes the marker argument and ignores it, calling the private constructor; the static
     * Companion field is built this way with null.
     */
    public AttendanceViewHolderCompanion(DefaultConstructorMarker constructorMarker) {
      this();
    }
  }
}

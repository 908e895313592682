/*
 * Wires the header TRTextView of a HistoryHeaderViewHolder to its inflated view and releases it
 * again on unbind.
 */
package com.ixbeto.teamstuff.ui.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.TRTextView;

public class HistoricRecyclerAdapter$HistoryHeaderViewHolder_ViewBinding implements Unbinder {
  private HistoricRecyclerAdapter.HistoryHeaderViewHolder target;

  public HistoricRecyclerAdapter$HistoryHeaderViewHolder_ViewBinding(HistoricRecyclerAdapter.HistoryHeaderViewHolder target,
      View source) {
    this.target = target;

    // Throws if source has no R.id.header view of type TRTextView.
    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", TRTextView.class);
  }

  @Override
  public void unbind() {
    HistoricRecyclerAdapter.HistoryHeaderViewHolder target = this.target;
    // target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
  }
}

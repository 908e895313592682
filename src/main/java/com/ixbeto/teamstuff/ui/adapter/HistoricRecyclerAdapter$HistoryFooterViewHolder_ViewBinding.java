/*
 * Wires the footer TRTextView of a HistoryFooterViewHolder to its inflated view and releases it
 * again on unbind.
 */
package com.ixbeto.teamstuff.ui.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.TRTextView;

public class HistoricRecyclerAdapter$HistoryFooterViewHolder_ViewBinding implements Unbinder {
  private HistoricRecyclerAdapter.HistoryFooterViewHolder target;

  public HistoricRecyclerAdapter$HistoryFooterViewHolder_ViewBinding(HistoricRecyclerAdapter.HistoryFooterViewHolder target,
      View source) {
    this.target = target;

    // Throws if source has no R.id.footer view of type TRTextView.
    target.footer = Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", TRTextView.class);
  }

  @Override
  public void unbind() {
    HistoricRecyclerAdapter.HistoryFooterViewHolder target = this.target;
    // target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.footer = null;
  }
}

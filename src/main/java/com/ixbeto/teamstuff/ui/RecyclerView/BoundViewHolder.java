/*
 * Inflates a layout into a parent without attaching it, then wraps the view in a holder whose
 * ButterKnife-annotated fields are bound as soon as it is constructed.
 */
package com.ixbeto.teamstuff.ui.RecyclerView;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

public class BoundViewHolder extends RecyclerView.ViewHolder {
  public BoundViewHolder(View itemView) {
    super(itemView);
    ButterKnife.bind(this, itemView);
  }

  public static BoundViewHolder create(ViewGroup parent, int layout) {
    View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    return new BoundViewHolder(v);
  }
}

/*
 * Holds a header row whose text view is looked up once by id, and creates such holders through one
 * shared factory that inflates a layout without attaching it to the parent.
 */
package com.ixbeto.teamstuff.ui.RecyclerView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.TRTextView;

public final class HeaderViewHolder extends RecyclerView.ViewHolder {
  private TRTextView header;
  public static final Factory FACTORY = new Factory();

  public HeaderViewHolder(View itemView) {
    super(itemView);
    // If the layout has no view with the header id, the field stays null; a view of another type
    // makes the cast throw.
    View findViewById = itemView.findViewById(R.id.header);
    this.header = (TRTextView) findViewById;
  }

  public final TRTextView getHeader() {
    return this.header;
  }

  public static final class Factory {
    private Factory() {
    }

    public final HeaderViewHolder create(ViewGroup parent, int layout) {
      Context obj;
      if(parent!=null) {
        obj = parent.getContext();
      }else {
        obj = null;
      }
      View inflate = LayoutInflater.from(obj).inflate(layout, parent, false);
      return new HeaderViewHolder(inflate);
    }
  }
}

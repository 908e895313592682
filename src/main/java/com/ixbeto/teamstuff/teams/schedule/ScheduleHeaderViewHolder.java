/*
 * Binds one header row of a schedule list: a title on the left and a collapse label on the right,
 * where the right label also takes the click handler. Instances are built only through the shared
 * FACTORY, which inflates the header layout into the given parent without attaching it, leaving
 * attachment to RecyclerView.
 */
package com.ixbeto.teamstuff.teams.schedule;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

public final class ScheduleHeaderViewHolder extends RecyclerView.ViewHolder
{
    public static final ScheduleHeaderViewHolder.Factory FACTORY;
    
    /**
     * Looks up both text views on every call rather than caching them, so rebinding a recycled
     * holder just overwrites the text and listener. Passing a null listener leaves the right label
     * without a click handler.
     */
    public final void bindHeader(final String headerText, final String collapseText, final View.OnClickListener collapseOnClick) {
        final View itemView = this.itemView;
        final TRTextView header = (TRTextView)itemView.findViewById(R.id.header);
        header.setText((CharSequence)headerText);
        final View itemView2 = this.itemView;
        final TRTextView headerRight = (TRTextView)itemView2.findViewById(R.id.headerRight);
        headerRight.setText((CharSequence)collapseText);
        final View itemView3 = this.itemView;
        final TRTextView headerRight2 = (TRTextView)itemView3.findViewById(R.id.headerRight);
        headerRight2.setOnClickListener(collapseOnClick);
    }
    
    public ScheduleHeaderViewHolder(final View itemView) {
        super(itemView);
    }
    
    static {
        FACTORY = new ScheduleHeaderViewHolder.Factory();
    }
    
    public static final class Factory
    {
        /**
         * Inflates with attach set to false because RecyclerView attaches the returned holder's
         * view itself.
         */
        public final ScheduleHeaderViewHolder create(final ViewGroup vg) {
            return new ScheduleHeaderViewHolder(ViewExtensionsKt.inflateView(vg, R.layout.item_team_schedule_header, false));
        }
        
        private Factory() {
        }
    }
}

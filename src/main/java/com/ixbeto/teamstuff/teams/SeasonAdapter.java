/*
 * A RecyclerView adapter that shows seasons as text rows and collapses to one row once a season is
 * chosen. Tapping a row with nothing selected selects that season, and tapping while a selection
 * exists clears it. Each change redraws the list and reports either the season or "no season" to
 * the SeasonSelectionListener. Rows are TRTextViews built in code rather than inflated.
 */
package com.ixbeto.teamstuff.teams;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.Season;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SeasonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Season> seasons;
    /**
     * Null shows the full list; a non-null value collapses the list to this single season.
     */
    private Season selectedSeason;
    private final Context context;
    private boolean selectable;
    private final SeasonSelectionListener listener;

    public final void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public final boolean hasSelection() {
        return this.selectedSeason != null;
    }

    /**
     * Every call, including with null, redraws the list and then notifies the listener of the new
     * state.
     */
    public final void setSelectedSeason(Season season) {
        this.selectedSeason = season;
        this.notifyDataSetChanged();
        this.notifySelection(this.selectedSeason);
    }

    public final void notifySelection(Season season) {
        if(season == null) {
            this.listener.onNoSeasonSelected();
        } else {
            this.listener.onSeasonSelected(season);
        }

    }

    /**
     * invokeIf receives whether a season is selected along with ConstantOneFunction. A non-null
     * result becomes the count; null falls back to the full list size.
     */
    public int getItemCount() {
        Integer count = (Integer)TeamstuffUtilsKt.invokeIf(hasSelection(), (Function0)(ConstantOneFunction.INSTANCE));
        return count != null?count.intValue():this.seasons.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // While a selection exists, every position binds the selected season, which with a count
        // of one is only position 0.
        Season season = this.hasSelection()?this.selectedSeason:this.seasons.get(position);
        if(season != null) {
            if(holder != null && holder.itemView instanceof TRTextView) {
                TRTextView view = (TRTextView)holder.itemView;
                // A null or blank name shows the translated no-season text instead.
                view.setText(season.name == null || StringsKt.isBlank(season.name)?(CharSequence)view.getLang().getString(R.string.no_season, new Object[0]):(CharSequence)season.name);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)(layoutParams instanceof ViewGroup.MarginLayoutParams?layoutParams:null);
                if(marginParams != null) {
                    // Rows get bottom spacing only while more than one is shown, so a lone
                    // selected row has no trailing margin.
                    if(this.getItemCount() > 1) {
                        marginParams.bottomMargin = this.context.getResources().getDimensionPixelSize(R.dimen.list_halfwidth_padding);
                    } else {
                        marginParams.bottomMargin = 0;
                    }
                }
            }

            if(holder != null && holder.itemView != null) {
                View itemView = holder.itemView;
                // The listener is replaced on every bind and reads hasSelection at click time, so
                // the same row alternates between selecting its season and clearing the selection.
                itemView.setOnClickListener((new View.OnClickListener() {
                    public final void onClick(View it) {
                        if(SeasonAdapter.this.hasSelection()) {
                            SeasonAdapter.this.setSelectedSeason((Season)null);
                        } else {
                            SeasonAdapter.this.setSelectedSeason(season);
                        }

                    }
                }));
            }
        }

    }

    /**
     * Builds each row in code: centered text (gravity 17), full width and wrapped height (-1, -2),
     * a minimum touch height, equal padding on all sides and selector-based text color and
     * background.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context viewContext = this.context;
        TRTextView textView = new TRTextView(viewContext);
        textView.setGravity(17);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(-1, -2);
        params.bottomMargin = textView.getResources().getDimensionPixelSize(R.dimen.list_halfwidth_padding);
        textView.setLayoutParams((android.view.ViewGroup.LayoutParams)params);
        textView.setMinHeight(textView.getResources().getDimensionPixelSize(R.dimen.touchable_small));
        int padding = textView.getResources().getDimensionPixelSize(R.dimen.list_halfwidth_padding);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(textView.getResources().getColor(R.color.link_light_selector));
        textView.setBackgroundResource(R.drawable.bg_darkgray_rounded_selector);
        View itemView = (View)textView;
        return new SeasonViewHolder(itemView);
    }

    public SeasonAdapter(List<Season> seasons, Context context, SeasonSelectionListener listener) {
        super();
        Intrinsics.checkParameterIsNotNull(seasons, "seasons");
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.seasons = seasons;
        this.context = context;
        this.listener = listener;
    }

    /**
     * A plain holder; binding reads only its itemView.
     */
    public final class SeasonViewHolder extends RecyclerView.ViewHolder {

        public SeasonViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
        }
    }
}

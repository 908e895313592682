/*
 * Supplies team seasons to a dropdown list, shows each one by its name and filters them as the
 * user types. The Filter fetches the team's seasons from TeamService and keeps those whose name
 * contains the typed text, ignoring case. publishResults swaps the result into the seasons list
 * read by getCount, getSeason and getView. indexOfSeason finds a season's position in whatever
 * list was last published. An empty query or a service error yields no matches, which keeps the
 * previous list and invalidates the view.
 */
package com.ixbeto.teamstuff.events;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.Season;
import com.ixbeto.teamstuff.service.resources.TeamService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SeasonAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private List<Season> seasons = new ArrayList();
    private final String teamId;

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return getSeason(position);
    }

    public SeasonAdapter(Context context, String teamId) {
        this.teamId = teamId;
        this.context = context;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.seasons.size();
    }

    public Season getSeason(int position) {
        return this.seasons.get(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        // Position is used as the id, so ids shift when a new filter result replaces the list.
        return (long) position;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates simple_dropdown_item only when no recycled row is given.
        if (convertView == null) {
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.simple_dropdown_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text1)).setText(getSeason(position).name);
        return convertView;
    }

    /**
     * Linear scan comparing names exactly, case included; returns the first matching index, or -1
     * when no season has that name, which includes the empty list before any filter result
     * arrives.
     */
    public int indexOfSeason(String seasonName) {
        if (this.seasons != null) {
            for (int i = 0; i < this.seasons.size(); i++) {
                if (this.seasons.get(i).name.equals(seasonName)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override // android.widget.Filterable
    public Filter getFilter() {
        return new Filter() {
            @Override // android.widget.Filter
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                ArrayList seasons;
                Filter.FilterResults filterResults = new Filter.FilterResults();
                if (constraint == null || constraint.length() <= 0) {
                    seasons = new ArrayList();
                } else {
                    ServiceResponse response = TeamService.getSeasonsForTeam(SeasonAdapter.this.context, SeasonAdapter.this.teamId, false);
                    if (response.error != null) {
                        seasons = new ArrayList();
                    } else {
                        // Wraps the result array in a modifiable ArrayList so iterator.remove can
                        // drop seasons; e.g. query "20" keeps a season named "2019/20" and drops
                        // one named "Spring".
                        seasons = new ArrayList(Arrays.asList((Object[]) response.result));
                        Iterator iterator = seasons.iterator();
                        while (iterator.hasNext()) {
                            if (!((Season) iterator.next()).name.toLowerCase().contains(constraint.toString().toLowerCase())) {
                                iterator.remove();
                            }
                        }
                    }
                }
                filterResults.values = seasons;
                filterResults.count = seasons.size();
                return filterResults;
            }

            @Override // android.widget.Filter
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // With no matches the old list stays and the view is only invalidated.
                if (results == null || results.count <= 0) {
                    SeasonAdapter.this.notifyDataSetInvalidated();
                    return;
                }
                SeasonAdapter.this.seasons = (List) results.values;
                SeasonAdapter.this.notifyDataSetChanged();
            }
        };
    }
}

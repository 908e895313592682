/*
 * Supplies opposition names to a dropdown list and filters them as the user types. The Filter
 * fetches the team's oppositions from TeamService on the filter's worker thread. It keeps those
 * containing the typed text, ignoring case, and publishResults swaps the result into the
 * oppositions list that getCount, getItem and getView read. An empty query or a service error
 * yields no matches, and then the previous list is kept while the view is told its data is
 * invalid.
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
import com.ixbeto.teamstuff.service.resources.TeamService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class OppositionAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    /**
     * Starts empty and is replaced as a whole by publishResults; it is never changed in place.
     */
    private List<String> oppositions = new ArrayList();
    private final String teamId;

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return getOpposition(position);
    }

    public OppositionAdapter(Context context, String teamId) {
        this.teamId = teamId;
        this.context = context;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.oppositions.size();
    }

    public String getOpposition(int position) {
        return this.oppositions.get(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        // The row position doubles as its id, so ids shift whenever a new filter result replaces
        // the list.
        return (long) position;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given and inflates simple_dropdown_item only
        // otherwise.
        if (convertView == null) {
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.simple_dropdown_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text1)).setText(getOpposition(position));
        return convertView;
    }

    @Override // android.widget.Filterable
    public Filter getFilter() {
        return new Filter() {
            @Override // android.widget.Filter
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                ArrayList oppositions;
                Filter.FilterResults filterResults = new Filter.FilterResults();
                // No typed text means no service lookup and no matches.
                if (constraint == null || constraint.length() <= 0) {
                    oppositions = new ArrayList();
                } else {
                    ServiceResponse response = TeamService.getOppositionsForTeam(OppositionAdapter.this.context, OppositionAdapter.this.teamId, false);
                    if (response.error != null) {
                        oppositions = new ArrayList();
                    } else {
                        // Copies the array into a modifiable ArrayList so non-matching names can
                        // be removed through the iterator; e.g. typing "lio" keeps "Lions" and
                        // drops "Tigers".
                        oppositions = new ArrayList(Arrays.asList((Object[]) response.result));
                        Iterator iterator = oppositions.iterator();
                        while (iterator.hasNext()) {
                            if (!((String) iterator.next()).toLowerCase().contains(constraint.toString().toLowerCase())) {
                                iterator.remove();
                            }
                        }
                    }
                }
                filterResults.values = oppositions;
                filterResults.count = oppositions.size();
                return filterResults;
            }

            @Override // android.widget.Filter
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Zero matches leave the current list in place and only invalidate the view.
                if (results == null || results.count <= 0) {
                    OppositionAdapter.this.notifyDataSetInvalidated();
                    return;
                }
                OppositionAdapter.this.oppositions = (List) results.values;
                OppositionAdapter.this.notifyDataSetChanged();
            }
        };
    }
}

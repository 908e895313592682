/*
 * Feeds a ListView of teams and also serves as a Filterable for search. A copy of all teams is
 * taken at construction, and the items collection holds what the list shows. SearchFilter runs the
 * injected filter function over the full copy with the query. publishResults then replaces items,
 * stores the query and calls notifyDataSetChanged, which also refits the list height. getView
 * shows each team name with the words that start with the query in bold.
 */
package com.ixbeto.teamstuff.clubs.search;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.util.ViewHelpers;

import java.util.Collection;
import java.util.List;

public final class TeamSearchAdapter extends BaseAdapter implements Filterable {

    private final Context context;

    /**
     * Takes the full team list and the query text, and returns the teams to show.
     */
    private final Function2<Collection<Team>, String, Collection<Team>> filterFunction;

    /**
     * The collection that getCount and getView read; publishResults replaces it after each filter
     * pass.
     */
    private Collection<Team> items;

    private final SearchFilter filter;

    /**
     * Filtering always starts from this copy, so a shorter query brings back teams that a longer
     * one hid.
     */
    private final List<Team> allTeams;

    /**
     * The last published query; it stays null until the first filter pass and decides which word
     * starts getView makes bold.
     */
    private CharSequence filterText;

    private final ListView listView;

    public TeamSearchAdapter(Context context, Collection<Team> data, ListView listView, Function2<? super Collection<Team>, ? super String, ? extends Collection<Team>> function2) {
        this.context = context;
        this.items = data;
        this.listView = listView;
        // An unchecked cast that narrows the wildcard-typed function to the exact type of the
        // field.
        this.filterFunction = (Function2<Collection<Team>, String, Collection<Team>>) (Function2) function2;
        // toList makes a new list, so later changes to the data collection passed in do not affect
        // allTeams.
        List teamList = CollectionsKt.toList((Iterable) items);
        this.allTeams = teamList;
        this.filter = new SearchFilter();
    }

    public final void setItems(Collection<Team> collection) {
        this.items = collection;
    }

    public final Function2<Collection<Team>, String, Collection<Team>> getFilterFunction() {
        return this.filterFunction;
    }

    public Team getTeam(int i) {
        // elementAt indexes a List directly and walks other collections from the start; it throws
        // if i is past the end.
        return (Team) CollectionsKt.elementAt((Iterable) this.items, i);
    }

    @Override
    public Object getItem(int i) {
        return this.getTeam(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so a team's id changes whenever a filter pass reorders
        // the items.
        return (long) i;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    public final List<Team> getAllTeams() {
        return this.allTeams;
    }

    public final void setFilterText(CharSequence charSequence) {
        this.filterText = charSequence;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // A row is inflated only when no recycled view is passed in.
            view = LayoutInflater.from(this.context).inflate(R.layout.simple_dropdown_item, viewGroup, false);
        }
        if (view != null) {
            TextView textView = (TextView) view.findViewById(R.id.text1);
            if (textView != null) {
                Team team = this.getTeam(i);
                SpannableString spannableString = new SpannableString((CharSequence) (team != null ? team.name : null));
                // Marks the parts of the name that match the filter text in bold
                int start = 0;
                for (String part : (List<String>) StringsKt.split((CharSequence) spannableString, new char[]{' '}, false, 0)) {
                    CharSequence filterText = this.filterText;
                    // Nothing is bolded when the query is null or blank; otherwise the match
                    // ignores case.
                    if (filterText != null && !StringsKt.isBlank(filterText) && StringsKt.startsWith(part, String.valueOf(this.filterText), true)) {
                        CharSequence currentFilterText = this.filterText;
                        // The bold span covers only the query's length. For "Fc Riverside" with
                        // query "ri", "Riverside" starts at offset 3, so offsets 3 to 5 are bold.
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, (currentFilterText != null ? currentFilterText.length() : 0) + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    start = part.length() + start + 1;
                }
                textView.setText((CharSequence) spannableString);
            }
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Each notify also refits the ListView height through ViewHelpers, so callers do not
        // resize it themselves.
        ViewHelpers.fitListHeightToItems(this.listView, 3);
    }

    @Override
    public Filter getFilter() {
        return (Filter) this.filter;
    }


    public final class SearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            // Always filters the full allTeams copy, never the currently shown items.
            Collection collection = (Collection) TeamSearchAdapter.this.getFilterFunction().invoke(TeamSearchAdapter.this.getAllTeams(), String.valueOf((CharSequence) charSequence));
            filterResults.values = (Object) collection;
            filterResults.count = collection.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {
            TeamSearchAdapter adapter = TeamSearchAdapter.this;
            Object values;
            if (results != null) {
                values = results.values;
            } else {
                values = null;
            }
            // Null results or values that are not a Collection become an empty list, so the list
            // shows no teams.
            boolean isCollection = values instanceof Collection;
            if (!isCollection) {
                values = null;
            }
            Collection collection = (Collection) values;
            Collection newItems;
            if (collection == null) {
                newItems = (Collection) CollectionsKt.emptyList();
            } else {
                newItems = collection;
            }
            adapter.setItems(newItems);
            // The query is stored before notifying so the redrawn rows bold against the new text.
            TeamSearchAdapter.this.setFilterText(charSequence);
            TeamSearchAdapter.this.notifyDataSetChanged();
        }
    }
}

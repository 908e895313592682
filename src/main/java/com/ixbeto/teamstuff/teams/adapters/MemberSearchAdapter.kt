/*
 * Suggestion adapter for a text field: getFilter's performFiltering loads the child names once
 * into childNames, then matches the typed text, and publishResults swaps the matches into
 * suggestions, which getCount, getItem and getView read.
 */
package com.ixbeto.teamstuff.teams.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.service.resources.MemberProfileService

/**
 * Suggests the names of the user's own child profiles while a child's name is typed. The profiles
 * are fetched once, on the filter's worker thread, the first time a filter runs.
 */
class MemberSearchAdapter(private val context: Context, private val userId: String) :
        BaseAdapter(), Filterable {

    /**
     * Null until the first filter run; afterwards the fetched list, even an empty one, is reused
     * and never fetched again.
     */
    private var childNames: List<String>? = null
    private var suggestions: List<String> = emptyList()

    /**
     * Returns the child's name as the completion text.
     */
    override fun getItem(position: Int): Any = suggestions[position]

    override fun getCount(): Int = suggestions.size

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
        val view = convertView
                ?: LayoutInflater.from(context).inflate(R.layout.simple_dropdown_item, viewGroup, false)
        view.findViewById<TextView>(R.id.text1).text = suggestions[position]
        return view
    }

    override fun getFilter(): Filter = object : Filter() {

        override fun performFiltering(sequence: CharSequence?): FilterResults {
            // performFiltering runs on the filter's worker thread, so the blocking profile request
            // does not hold up the UI thread.
            val names = childNames ?: loadChildNames().also { childNames = it }
            // Empty input lists every name; otherwise a case-insensitive substring match, e.g.
            // "ann" matches "Joanna".
            val matches = if (sequence.isNullOrEmpty()) names
            else names.filter { it.contains(sequence.toString(), ignoreCase = true) }
            return FilterResults().apply {
                values = matches
                count = matches.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            suggestions = results?.values as? List<String> ?: emptyList()
            // publishResults runs on the UI thread; an empty list invalidates the data set, any
            // other list notifies a change.
            if (suggestions.isEmpty()) notifyDataSetInvalidated() else notifyDataSetChanged()
        }
    }

    /**
     * Every profile the user manages other than their own, by name (or nickname when unnamed).
     */
    private fun loadChildNames(): List<String> {
        val response = MemberProfileService.getMemberProfiles(context, userId, false)
        // A null response, result or member map gives an empty list.
        val members = response?.result?.members?.values ?: return emptyList()
        // The user's own profile is dropped, then null or blank names and duplicates, and the rest
        // is sorted in natural string order.
        return members.filter { it.id != userId }
                .mapNotNull { it.nameOrNickname }
                .filter { it.isNotBlank() }
                .distinct()
                .sorted()
    }
}

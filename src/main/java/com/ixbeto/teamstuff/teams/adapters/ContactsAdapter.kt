/*
 * Backs a dropdown of contacts shown by email address. The full list lives in contacts.
 * ContactFilter keeps the entries whose email contains the typed text, ignoring case, and
 * publishResults copies those matches into filteredContacts, which getCount, getNameAt and getView
 * all read. Until a filter run publishes at least one match, filteredContacts is empty and the
 * adapter shows no rows.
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
import com.ixbeto.teamstuff.util.ContactEntry

/**
 * contacts is the unfiltered source, and reassigning it changes nothing on screen until the filter
 * runs again.
 */
class ContactsAdapter(private val context: Context, var contacts: List<ContactEntry> = emptyList()) :
        BaseAdapter(), Filterable {

    private val contactFilter = ContactFilter()

    /**
     * Only publishResults assigns this, so every position used by the adapter indexes the filtered
     * list, not contacts.
     */
    private var filteredContacts: List<ContactEntry> = emptyList()
        set(value) {
            field = value
        }

    /**
     * Returns the email string, not the ContactEntry.
     */
    override fun getItem(position: Int): Any? {
        return getNameAt(position)
    }

    override fun getCount(): Int {
        return filteredContacts.size
    }

    /**
     * Can return null for an entry kept without an email, and throws if position is outside
     * filteredContacts.
     */
    fun getNameAt(position: Int): String? {
        return filteredContacts[position].email
    }

    /**
     * Ids are positions, so the same id can name a different contact after each filter run.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getFilter(): Filter {
        return contactFilter
    }

    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
        // Reuses a recycled row when one is given, and otherwise inflates with attachToRoot false
        // so that the parent adds the view itself.
        val view = convertView
                ?: (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                        .inflate(R.layout.simple_dropdown_item, viewGroup, false)


        (view.findViewById(R.id.text1) as TextView).text = getNameAt(position)

        return view
    }

    /**
     * custom filter
     */
    inner class ContactFilter : Filter() {

        override fun performFiltering(sequence: CharSequence?): Filter.FilterResults {
            val result = Filter.FilterResults()

            // entries without an email are kept
            val filtered = when {
                // A null or empty query matches nothing, so clearing the text gives a count of 0.
                sequence.isNullOrEmpty() -> mutableListOf()
                else -> contacts.toMutableList().filter {
                    // For example, the query "ANN" matches an email containing "joanne", and a
                    // null email gives true through the elvis operator.
                    it.email?.contains(sequence.toString(), ignoreCase = true) ?: true
                }
            }

            result.values = filtered
            result.
                    count = filtered.size
            return result
        }

        override fun publishResults(constraint: CharSequence,
                                    results: Filter.FilterResults?
        ) {
            // On zero or null results filteredContacts keeps its previous matches, and only an
            // invalidation is signalled.
            if (results != null && results.count > 0) {
                // This unchecked cast relies on performFiltering always storing a
                // List<ContactEntry> in values.
                filteredContacts = results.values as List<ContactEntry>
                notifyDataSetChanged()
            } else {
                notifyDataSetInvalidated()
            }
        }
    }
}

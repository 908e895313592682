/*
 * Feeds a RecyclerView with the subset of a member list that matches the current filter, showing
 * each member's picture and display name. The list starts empty and fills only when filter is
 * called. filter keeps members with a phone number or an email depending on the keyword mode
 * MemberHelper reports, or keeps all of them, then compares the old and new lists to raise
 * per-item remove and insert notifications before swapping them. Clicks pass the clicked member
 * and the query in force at that moment to the ContactClickListener.
 */
package com.ixbeto.teamstuff.profiles.invitations;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.model.TeamMembership;
import com.ixbeto.teamstuff.ui.image.ProfileDrawee;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class MemberListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds only the item view; views are found through itemView at bind time.
     */
    public final class ContactViewHolder extends RecyclerView.ViewHolder {

        public ContactViewHolder(View view) {
            super(view);
        }
    }

    /**
     * key receives the adapter's query at click time, never null.
     */
    public interface ContactClickListener {
        void onContactClicked(Member contact, String key);
    }

    private final List<Member> contacts;
    private List<Member> filteredContacts;
    private final ContactClickListener clickListener;
    private String query;
    private final List<TeamMembership> teamMemberships;

    public MemberListAdapter(List<? extends Member> contacts, ContactClickListener clickListener, List<TeamMembership> teamMemberships) {
        Intrinsics.checkParameterIsNotNull(contacts, "contacts");
        Intrinsics.checkParameterIsNotNull(clickListener, "clickListener");
        Intrinsics.checkParameterIsNotNull(teamMemberships, "teamMemberships");
        this.clickListener = clickListener;
        this.teamMemberships = teamMemberships;
        // The caller's list is kept as given, not copied, and filter reads it on every call.
        this.contacts = (List<Member>) contacts;
        // Empty until the first filter call, so getItemCount is 0 before that.
        this.filteredContacts = CollectionsKt.emptyList();
        this.query = "";
    }

    public final ContactClickListener getClickListener() {
        return clickListener;
    }

    public final List<Member> getFilteredContacts() {
        return filteredContacts;
    }

    public final String getQuery() {
        return query;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;

        if(viewGroup != null) {
            // Inflated without attaching, since the RecyclerView adds item views itself.
            view = ViewExtensionsKt.inflateView(viewGroup, R.layout.item_profile_dialog_parent, false);
        } else {
            view = null;
        }

        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder != null) {
            View view = holder.itemView;
            if(view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    // The holder's current adapter position is read from the filtered list when the
                    // click happens, and the current query is passed along as the key.
                    @Override public final void onClick(View view) {
                        // Reads the position at click time, because the bound position can be
                        // stale after later insertions or removals; NO_POSITION means the item is
                        // being removed, so the click is ignored.
                        int adapterPosition = holder.getAdapterPosition();
                        if(adapterPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        getClickListener().onContactClicked(getFilteredContacts().get(adapterPosition), getQuery());
                    }
                });

                ((ProfileDrawee)view.findViewById(R.id.parentDrawee)).setImageItem(filteredContacts.get(position));

                // The display name depends on teamMemberships as well as on the member.
                TextView textView = (TextView)view.findViewById(R.id.parentNameText);
                Intrinsics.checkExpressionValueIsNotNull(textView, "view.parentNameText");
                textView.setText(MemberHelper.INSTANCE.getDisplayName(filteredContacts.get(position), teamMemberships));
            }
        }
    }

    @Override
    public int getItemCount() {
        return filteredContacts.size();
    }

    public final void filter(String keyword) {
        // A null keyword is stored as an empty query, but the mode checks below still receive the
        // raw keyword.
        query = (keyword != null) ? keyword : "";

        List<Member> newlist;
        // Phone mode keeps only members whose phoneNumber is neither null nor empty.
        if(MemberHelper.INSTANCE.isPhoneContactMode(keyword)) {
            Iterable<Member> list = contacts;

            Collection destination = (Collection)new ArrayList();
            for(Iterator<Member> iterator = list.iterator(); iterator.hasNext();){
                Member element;
                CharSequence phoneNumber = (CharSequence)(element = iterator.next()).phoneNumber;
                if((((phoneNumber == null || phoneNumber.length() == 0) ? true : false) == false)) {
                    destination.add(element);
                }
            }

            newlist = (List)destination;
        } else if(MemberHelper.INSTANCE.isEmailContactMode(keyword)) {
            // Email mode keeps only members with a non-empty email.
            Iterable<Member> list = contacts;

            Collection destination = (Collection)new ArrayList();
            for(Iterator<Member> iterator = list.iterator(); iterator.hasNext();){
                Member element;
                CharSequence email = (CharSequence)(element = iterator.next()).email;
                if((((email == null || email.length() == 0) ? true : false) == false)) {
                    destination.add(element);
                }
            }

            newlist = (List)destination;
        } else {
            // Any other keyword shows the full contacts list, shared rather than copied.
            newlist = contacts;
        }


        // Removals use positions in the list as it shrinks, insertions positions in the new one.
        // Members found in both lists raise no notification. The contains checks rely on Member
        // equality.
        int i = 0;
        // Example: old [A,B,C], new [A,C]. A keeps i at 1; B is missing, so notifyItemRemoved(1)
        // runs, i drops to 0, then rises to 1; C is found at index 1 of the shrunk list.
        for(Object element : filteredContacts){
            if(!newlist.contains((Member)element)){
                notifyItemRemoved(i--);
            }

            i++;
        }

        i = 0;
        // Example: old [A,C], new [A,D,C]. Only D is missing from the old list, so
        // notifyItemInserted(1) runs, matching D's index in the new list.
        for(Object element : newlist){
            if(!filteredContacts.contains((Member)element)){
                notifyItemInserted(i);
            }

            i++;
        }
        // The swap comes last because both loops compare against the old list.
        filteredContacts = newlist;
    }
}
